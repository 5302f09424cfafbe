/*
 * Binds the phone and code inputs, the send-code button and the toolbar of
 * ThirdPartyBindPhoneStepOneActivity by resource id. It also wires debounced clicks on the
 * send-code and next buttons to the activity's two click methods. The returned InnerUnbinder keeps
 * both clicked views so unbind can remove their listeners and null the fields. Any id missing from
 * the layout makes findRequiredView fail during bind.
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

public class ThirdPartyBindPhoneStepOneActivity$$ViewBinder<T extends ThirdPartyBindPhoneStepOneActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.register_account_edittext, "field 'mAccountEditText'");
    target.mAccountEditText = finder.castView(view, R.id.register_account_edittext, "field 'mAccountEditText'");
    view = finder.findRequiredView(source, R.id.register_verifiy_code_edittext, "field 'mVerificationEditText'");
    target.mVerificationEditText = finder.castView(view, R.id.register_verifiy_code_edittext, "field 'mVerificationEditText'");
    view = finder.findRequiredView(source, R.id.register_send_verify_code_button, "field 'mSendVerifyCodeButton' and method 'onSendVerifyCodeButtonClicked'");
    target.mSendVerifyCodeButton = finder.castView(view, R.id.register_send_verify_code_button, "field 'mSendVerifyCodeButton'");
    unbinder.sendVerifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendVerifyCodeButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // The next button has no field on the activity, so after bind this view is reachable only
    // through unbinder.nextButtonView.
    view = finder.findRequiredView(source, R.id.register_next_button, "method 'onRegisterNextButtonClicked'");
    unbinder.nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterNextButtonClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until the first unbind; unbind(T) is a protected hook a subclass can extend,
   * while unbind() makes sure the hook runs at most once.
   */
  protected static class InnerUnbinder<T extends ThirdPartyBindPhoneStepOneActivity> implements Unbinder {
    private T target;

    View sendVerifyCodeView;

    View nextButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mAccountEditText = null;
      target.mVerificationEditText = null;
      // Listeners are cleared through the kept views because the activity has no field for the
      // next button, and its send-code field is nulled right after.
      sendVerifyCodeView.setOnClickListener(null);
      target.mSendVerifyCodeButton = null;
      target.mToolbar = null;
      nextButtonView.setOnClickListener(null);
    }
  }
}
