/*
 * Looks up each required view of an EmailRegisterResultActivity in the given source, stores the
 * typed views in the activity's fields and attaches debounced click listeners that call the
 * activity's handlers. bind returns an InnerUnbinder that keeps the two clickable views, so that a
 * later unbind can detach their listeners and null the fields. unbind works once per bind: a
 * second call throws.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class EmailRegisterResultActivity$$ViewBinder<T extends EmailRegisterResultActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.email_account_textview, "field 'mEmailAccountTextview'");
    target.mEmailAccountTextview = finder.castView(view, R.id.email_account_textview, "field 'mEmailAccountTextview'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // The resend text view is both a field and a click target, so the one found view is cast into
    // the field, kept on the unbinder and given a listener.
    view = finder.findRequiredView(source, R.id.resend_activation_textview, "field 'mResendActivationTextview' and method 'onResentTextViewClick'");
    target.mResendActivationTextview = finder.castView(view, R.id.resend_activation_textview, "field 'mResendActivationTextview'");
    unbinder.resendTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResentTextViewClick();
      }
    });
    // The next button has no field on the activity, so the unbinder's nextButton reference is the
    // only place it is kept, and unbind needs it to clear the listener.
    view = finder.findRequiredView(source, R.id.result_next_button, "method 'onNextButtonClicked'");
    unbinder.nextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends EmailRegisterResultActivity> implements Unbinder {
    private T target;

    View resendTextView;

    View nextButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first unbind, so this check makes a repeated call fail at
      // once instead of touching the activity's fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mEmailAccountTextview = null;
      target.mToolbar = null;
      resendTextView.setOnClickListener(null);
      target.mResendActivationTextview = null;
      nextButton.setOnClickListener(null);
    }
  }
}
