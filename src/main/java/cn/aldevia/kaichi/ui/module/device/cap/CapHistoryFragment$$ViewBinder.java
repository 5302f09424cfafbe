/*
 * Binds the fragment's three view fields and its share-button click handler from an inflated
 * layout, and returns an unbinder that undoes both. bind looks up each id with findRequiredView,
 * casts it with castView, and stores the share button's view in the unbinder so that unbind can
 * later detach its listener.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.UnswipableViewPager;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;

public class CapHistoryFragment$$ViewBinder<T extends CapHistoryFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so the share button view can be recorded in it;
    // createUnbinder is protected so a subclass can supply its own InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.device_history_viewpager, "field 'mDeviceHistoryViewpager'");
    target.mDeviceHistoryViewpager = (UnswipableViewPager) finder.castView(view, R.id.device_history_viewpager, "field 'mDeviceHistoryViewpager'");
    view = finder.findRequiredView(source, R.id.main_content, "field 'mMainContent'");
    target.mMainContent = (CoordinatorLayout) finder.castView(view, R.id.main_content, "field 'mMainContent'");
    view = finder.findRequiredView(source, R.id.dot_indicator, "field 'mDotIndicator'");
    target.mDotIndicator = (DotIndicator) finder.castView(view, R.id.dot_indicator, "field 'mDotIndicator'");
    view = finder.findRequiredView(source, R.id.share_button, "method 'onShareButtonClick'");
    unbinder.shareButtonView = view;
    // The target is captured as a final parameter, so a click always calls back into the fragment
    // instance that was bound.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends CapHistoryFragment> implements Unbinder {
    private T target;

    View shareButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: after the first unbind it is null, so a second call
      // throws instead of clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the view fields and removes the click listener, so the fragment holds no views and
     * the button no longer calls into it.
     */
    protected void unbind(T target) {
      target.mDeviceHistoryViewpager = null;
      target.mMainContent = null;
      target.mDotIndicator = null;

      shareButtonView.setOnClickListener(null);
    }
  }
}
