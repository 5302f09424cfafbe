/*
 * Binds the footer holder's add-device image view from its layout and clears it again later. bind
 * looks the view up by id, casts it into the holder's field, and returns an unbinder that keeps
 * the holder until unbind nulls that field.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class DeviceListRecyclerViewAdapter$FooterViewHolder$$ViewBinder<T extends DeviceListRecyclerViewAdapter.FooterViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The lookup fails when the id is absent from the footer layout. The quoted text only names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.add_device_button, "field 'mAddDeviceButton'");
    target.mAddDeviceButton = finder.castView(view, R.id.add_device_button, "field 'mAddDeviceButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DeviceListRecyclerViewAdapter.FooterViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws here, because target is set to null after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mAddDeviceButton = null;
    }
  }
}
