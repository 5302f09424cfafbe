/*
 * Binds the account EditText and the toolbar into DeviceShareTargetActivity and makes the share
 * button call onShareButtonClick through a debouncing listener. The button view is stored only in
 * the returned InnerUnbinder, whose unbind nulls both fields and detaches that listener. A second
 * unbind on the same unbinder throws.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class DeviceShareTargetActivity$$ViewBinder<T extends DeviceShareTargetActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.account_editText, "field 'mAccountEditText'");
    target.mAccountEditText = finder.castView(view, R.id.account_editText, "field 'mAccountEditText'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // The share button has only a method binding and no activity field, so this view is kept only
    // by the unbinder.
    view = finder.findRequiredView(source, R.id.share_button, "method 'onShareButtonClick'");
    unbinder.shareButtonView = view;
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

  protected static class InnerUnbinder<T extends DeviceShareTargetActivity> implements Unbinder {
    private T target;

    View shareButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mAccountEditText = null;
      target.mToolbar = null;
      // The stored view is the only remaining reference to the button, so the listener is removed
      // through it.
      shareButtonView.setOnClickListener(null);
    }
  }
}
