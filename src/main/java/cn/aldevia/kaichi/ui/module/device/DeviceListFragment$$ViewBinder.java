/*
 * Binds the device list fragment's annotated views and its add-device click handler using
 * ButterKnife. bind() looks up each required view by id, casts it into the matching fragment
 * field, and returns an InnerUnbinder that keeps the button reference so unbind() can later null
 * the fields and detach the listener.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class DeviceListFragment$$ViewBinder<T extends DeviceListFragment> implements ViewBinder<T> {
  /**
   * findRequiredView fails on a missing id, using the quoted field or method description in its
   * message, so a layout without these ids breaks here rather than later.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.device_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.device_recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.device_empty_list_containner, "field 'mEmptyListContainner'");
    target.mEmptyListContainner = finder.castView(view, R.id.device_empty_list_containner, "field 'mEmptyListContainner'");
    view = finder.findRequiredView(source, R.id.device_loading_progressBar, "field 'mLoadingProgressBar'");
    target.mLoadingProgressBar = finder.castView(view, R.id.device_loading_progressBar, "field 'mLoadingProgressBar'");
    view = finder.findRequiredView(source, R.id.add_device_button, "method 'onAddDeviceButtonClick'");
    // The button is kept on the unbinder because no fragment field holds it, and unbind() must
    // still reach it to remove the listener.
    unbinder.addDeviceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddDeviceButtonClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends DeviceListFragment> implements Unbinder {
    private T target;

    View addDeviceButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Only one unbind is allowed; clearing target makes a second call throw instead of touching a
     * released fragment.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mRecyclerView = null;
      target.mEmptyListContainner = null;
      target.mLoadingProgressBar = null;

      addDeviceButton.setOnClickListener(null);
    }
  }
}
