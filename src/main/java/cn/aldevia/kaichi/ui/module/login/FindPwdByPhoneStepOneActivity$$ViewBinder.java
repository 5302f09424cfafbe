/*
 * Binds the phone number field, verify code field, send-code button, next button and toolbar of a
 * FindPwdByPhoneStepOneActivity. Debounced clicks on the two buttons go to
 * onSendVerifyCodeButtonClicked and onNextButtonClick. The InnerUnbinder remembers both clickable
 * views so that unbind can take off their listeners while it nulls every bound field, and a second
 * unbind throws.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class FindPwdByPhoneStepOneActivity$$ViewBinder<T extends FindPwdByPhoneStepOneActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.forgot_phone_number_edittext, "field 'mForgotPhoneNumberEdittext'");
    target.mForgotPhoneNumberEdittext = finder.castView(view, R.id.forgot_phone_number_edittext, "field 'mForgotPhoneNumberEdittext'");
    view = finder.findRequiredView(source, R.id.forgot_phone_verify_code_edittext, "field 'mForgotPhoneVerifyCodeEdittext'");
    target.mForgotPhoneVerifyCodeEdittext = finder.castView(view, R.id.forgot_phone_verify_code_edittext, "field 'mForgotPhoneVerifyCodeEdittext'");
    // findRequiredView fails when the id is absent; the description string names the field and
    // method, so that failure points at the binding that broke.
    view = finder.findRequiredView(source, R.id.forgot_phone_send_verify_code_button, "field 'mForgotPhoneSendVerifyCodeButton' and method 'onSendVerifyCodeButtonClicked'");
    target.mForgotPhoneSendVerifyCodeButton = finder.castView(view, R.id.forgot_phone_send_verify_code_button, "field 'mForgotPhoneSendVerifyCodeButton'");
    unbinder.sendVerifyCodeView = view;
    // The debouncing listener drops a click that comes right after another, so a quick double tap
    // does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendVerifyCodeButtonClicked();
      }
    });
    // One lookup of forgot_phone_next_button fills mForgotPhoneBindButton, the unbinder's nextView
    // and the click listener.
    view = finder.findRequiredView(source, R.id.forgot_phone_next_button, "field 'mForgotPhoneBindButton' and method 'onNextButtonClick'");
    target.mForgotPhoneBindButton = finder.castView(view, R.id.forgot_phone_next_button, "field 'mForgotPhoneBindButton'");
    unbinder.nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FindPwdByPhoneStepOneActivity> implements Unbinder {
    private T target;

    View sendVerifyCodeView;

    View nextView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target becomes null after the first unbind, so a repeated call stops here with an
      // exception.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mForgotPhoneNumberEdittext = null;
      target.mForgotPhoneVerifyCodeEdittext = null;
      // Listeners are removed through the unbinder's own view references, because the target's
      // fields are nulled in the same pass.
      sendVerifyCodeView.setOnClickListener(null);
      target.mForgotPhoneSendVerifyCodeButton = null;
      nextView.setOnClickListener(null);
      target.mForgotPhoneBindButton = null;
      target.mToolbar = null;
    }
  }
}
