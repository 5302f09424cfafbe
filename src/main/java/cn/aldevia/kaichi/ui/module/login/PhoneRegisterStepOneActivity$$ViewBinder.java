/*
 * Connects PhoneRegisterStepOneActivity to its layout through ButterKnife. bind looks up each
 * required view by id in the source, casts it into the activity's field, and attaches debouncing
 * click listeners that call the activity's send-code and next handlers. The InnerUnbinder it
 * returns keeps the two clickable views, so that unbind can later detach their listeners and null
 * the activity's view fields. An unbinder can be used only once; a second unbind call throws.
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

@SuppressWarnings("ALL")
public class PhoneRegisterStepOneActivity$$ViewBinder<T extends PhoneRegisterStepOneActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so that each clickable view can be stored on it as it is
    // bound; unbind calls setOnClickListener on those stored references.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.register_account_edittext, "field 'mAccountEditText'");
    target.mAccountEditText = finder.castView(view, R.id.register_account_edittext, "field 'mAccountEditText'");
    view = finder.findRequiredView(source, R.id.register_verifiy_code_edittext, "field 'mVerificationEditText'");
    target.mVerificationEditText = finder.castView(view, R.id.register_verifiy_code_edittext, "field 'mVerificationEditText'");
    // A single lookup serves both the field and the click handler, so the description names both
    // for the error raised when the view is missing.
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
    // The next button has no field on the activity and only its listener is bound, so the
    // unbinder's reference is the only handle for clearing it.
    view = finder.findRequiredView(source, R.id.register_next_button, "method 'onRegisterNextButtonClicked'");
    unbinder.nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterNextButtonClicked();
      }
    });
    return unbinder;
  }

  /**
   * Kept as a separate protected step so that a subclass binder can supply its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PhoneRegisterStepOneActivity> implements Unbinder {
    private T target;

    View sendVerifyCodeView;

    View nextView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it is set to null after the first unbind, so a repeat
      // call fails here instead of touching cleared views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mAccountEditText = null;
      target.mVerificationEditText = null;
      sendVerifyCodeView.setOnClickListener(null);
      target.mSendVerifyCodeButton = null;
      target.mToolbar = null;
      nextView.setOnClickListener(null);
    }
  }
}
