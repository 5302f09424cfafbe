/*
 * Binds the four views of the air-quality simulation card into a DeviceHistorySimulationFragment
 * by id, and returns an unbinder that nulls those fields again. No listeners are attached, so the
 * unbinder keeps no view references of its own.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class DeviceHistorySimulationFragment$$ViewBinder<T extends DeviceHistorySimulationFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup fails with the quoted field name when the id is missing from the inflated
    // layout.
    view = finder.findRequiredView(source, R.id.device_history_simulation_container, "field 'mDeviceHistorySimulationContainer'");
    target.mDeviceHistorySimulationContainer = finder.castView(view, R.id.device_history_simulation_container, "field 'mDeviceHistorySimulationContainer'");
    view = finder.findRequiredView(source, R.id.state_imageview, "field 'mStateImageview'");
    target.mStateImageview = finder.castView(view, R.id.state_imageview, "field 'mStateImageview'");
    view = finder.findRequiredView(source, R.id.title_textview, "field 'mTitleTextview'");
    target.mTitleTextview = finder.castView(view, R.id.title_textview, "field 'mTitleTextview'");
    view = finder.findRequiredView(source, R.id.content_textview, "field 'mContentTextview'");
    target.mContentTextview = finder.castView(view, R.id.content_textview, "field 'mContentTextview'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DeviceHistorySimulationFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because the first call set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Only the fields are cleared. The views themselves are left to the fragment's discarded view
     * hierarchy.
     */
    protected void unbind(T target) {
      target.mDeviceHistorySimulationContainer = null;
      target.mStateImageview = null;
      target.mTitleTextview = null;
      target.mContentTextview = null;
    }
  }
}
