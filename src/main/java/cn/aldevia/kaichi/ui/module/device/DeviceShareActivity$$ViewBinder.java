/*
 * Looks up each view of DeviceShareActivity by resource id in the given source, casts it into the
 * matching field of the target, and makes the add-share button call onShareAddButtonClick through
 * a debouncing click listener. bind returns an InnerUnbinder that remembers the button view.
 * Calling unbind on it nulls every bound field again and detaches that listener. findRequiredView
 * fails when an id is absent, so the layout must contain all seven ids before bind runs.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class DeviceShareActivity$$ViewBinder<T extends DeviceShareActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so the add button view can be stored in it while the views are
    // bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.device_share_recyclerview, "field 'mDeviceShareRecyclerview'");
    target.mDeviceShareRecyclerview = finder.castView(view, R.id.device_share_recyclerview, "field 'mDeviceShareRecyclerview'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.device_share_empty_container, "field 'mDeviceShareEmptyContainer'");
    target.mDeviceShareEmptyContainer = finder.castView(view, R.id.device_share_empty_container, "field 'mDeviceShareEmptyContainer'");
    view = finder.findRequiredView(source, R.id.device_share_list_container, "field 'mDeviceShareListContainer'");
    target.mDeviceShareListContainer = finder.castView(view, R.id.device_share_list_container, "field 'mDeviceShareListContainer'");
    // The description names both the field and the click method because one view serves both
    // bindings; it only appears in the failure message when the id is missing.
    view = finder.findRequiredView(source, R.id.device_share_add_button, "field 'mAddShareDeviceButton' and method 'onShareAddButtonClick'");
    target.mAddShareDeviceButton = finder.castView(view, R.id.device_share_add_button, "field 'mAddShareDeviceButton'");
    // Kept here rather than read back from the target, so unbind can still reach the button to
    // detach its listener.
    unbinder.addShareButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap starts
    // DeviceShareTargetActivity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareAddButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.device_share_name_textview, "field 'mDeviceShareNameTextview'");
    target.mDeviceShareNameTextview = finder.castView(view, R.id.device_share_name_textview, "field 'mDeviceShareNameTextview'");
    view = finder.findRequiredView(source, R.id.device_share_imageview, "field 'mDeviceShareImageview'");
    target.mDeviceShareImageview = finder.castView(view, R.id.device_share_imageview, "field 'mDeviceShareImageview'");
    return unbinder;
  }

  /**
   * Protected hook, so a subclass binder can return its own InnerUnbinder subclass with extra
   * cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DeviceShareActivity> implements Unbinder {
    /**
     * Set to null after the first unbind, which marks the bindings as cleared.
     */
    private T target;

    View addShareButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws instead of clearing fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mDeviceShareRecyclerview = null;
      target.mToolbar = null;
      target.mDeviceShareEmptyContainer = null;
      target.mDeviceShareListContainer = null;
      // The listener is removed through the stored view, so the button can no longer call into the
      // activity after its fields are cleared.
      addShareButtonView.setOnClickListener(null);
      target.mAddShareDeviceButton = null;
      target.mDeviceShareNameTextview = null;
      target.mDeviceShareImageview = null;
    }
  }
}
