/*
 * Connects the splash activity's views and click handling. bind looks up the image view and the
 * countdown view by id, casts them into the target's fields, and gives the countdown view a
 * debounced click listener that calls onSkipButtonPressed. The returned InnerUnbinder keeps the
 * target and the countdown view so unbind can remove that listener and null both fields. A second
 * unbind throws, because the target is cleared after the first.
 */
package cn.aldevia.kaichi.ui.module.splash;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.splash_content_imageview, "field 'mContentImageView'");
    target.mContentImageView = finder.castView(view, R.id.splash_content_imageview, "field 'mContentImageView'");
    view = finder.findRequiredView(source, R.id.splash_countdown_textview, "field 'mCountdownTextView' and method 'onSkipButtonPressed'");
    target.mCountdownTextView = finder.castView(view, R.id.splash_countdown_textview, "field 'mCountdownTextView'");
    // Kept on the unbinder so unbind can detach the click listener from this exact view.
    unbinder.countdownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipButtonPressed(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends SplashActivity> implements Unbinder {
    private T target;

    View countdownView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing the target drops the activity reference and makes a repeated unbind hit the
      // exception above.
      target = null;
    }

    protected void unbind(T target) {
      target.mContentImageView = null;
      countdownView.setOnClickListener(null);
      target.mCountdownTextView = null;
    }
  }
}
