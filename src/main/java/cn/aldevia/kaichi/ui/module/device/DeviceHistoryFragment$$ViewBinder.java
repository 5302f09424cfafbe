/*
 * Binds the history fragment's pager, main layout and dot indicator fields, and its share-button
 * click, to views looked up by id in the source. The returned unbinder reverses this. bind finds,
 * casts and assigns each required view in turn. It keeps the share button on the unbinder so that
 * unbind can later detach its click listener. The unbinder can clear the bindings only once.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.UnswipableViewPager;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;

public class DeviceHistoryFragment$$ViewBinder<T extends DeviceHistoryFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If no view with this id exists, the lookup raises an error that includes the description
    // string, naming the field that could not be bound.
    view = finder.findRequiredView(source, R.id.device_history_viewpager, "field 'mDeviceHistoryViewpager'");
    target.mDeviceHistoryViewpager = finder.castView(view, R.id.device_history_viewpager, "field 'mDeviceHistoryViewpager'");
    view = finder.findRequiredView(source, R.id.main_content, "field 'mMainContent'");
    target.mMainContent = finder.castView(view, R.id.main_content, "field 'mMainContent'");
    view = finder.findRequiredView(source, R.id.dot_indicator, "field 'mDotIndicator'");
    target.mDotIndicator = finder.castView(view, R.id.dot_indicator, "field 'mDotIndicator'");
    view = finder.findRequiredView(source, R.id.share_button, "method 'onShareButtonClick'");
    // The button is kept on the unbinder because unbind must reach it again to remove the listener
    // set just below.
    unbinder.shareButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap starts a single share.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClick();
      }
    });
    return unbinder;
  }

  /**
   * Subclasses can override this factory to return their own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound fragment until unbind; a null target marks the bindings as already cleared.
   */
  protected static class InnerUnbinder<T extends DeviceHistoryFragment> implements Unbinder {
    private T target;

    View shareButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first unbind, so a second call ends up here and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mDeviceHistoryViewpager = null;
      target.mMainContent = null;
      target.mDotIndicator = null;

      // Removing the listener stops the button's anonymous listener from keeping the fragment
      // reachable.
      shareButtonView.setOnClickListener(null);
    }
  }
}
