/*
 * Wires EmailRegisterActivity to its layout. bind finds each required view by id in the source and
 * casts it into the activity's matching field. It attaches debouncing click listeners to the
 * show-password image, the purchasing-channel field and the register button. Those three clickable
 * views are also stored in the returned InnerUnbinder, whose unbind clears the six view fields and
 * the three listeners and may run only once.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class EmailRegisterActivity$$ViewBinder<T extends EmailRegisterActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.register_nickname_edittext, "field 'mNicknameEditText'");
    // castView throws if the view is not of the field's declared type, for example a non-EditText
    // under this id.
    target.mNicknameEditText = finder.castView(view, R.id.register_nickname_edittext, "field 'mNicknameEditText'");
    view = finder.findRequiredView(source, R.id.register_account_edittext, "field 'mAccountEditText'");
    target.mAccountEditText = finder.castView(view, R.id.register_account_edittext, "field 'mAccountEditText'");
    // This view backs both a field and a click method, so one lookup feeds both, and the error
    // text names both.
    view = finder.findRequiredView(source, R.id.register_show_password_image, "field 'mShowPasswordImageView' and method 'onShowPasswordImageClicked'");
    target.mShowPasswordImageView = finder.castView(view, R.id.register_show_password_image, "field 'mShowPasswordImageView'");
    // Stored on the unbinder because the listener must still be removed after the activity field
    // is nulled.
    unbinder.showPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPasswordImageClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.register_password_edittext, "field 'mPasswordEditText'");
    target.mPasswordEditText = finder.castView(view, R.id.register_password_edittext, "field 'mPasswordEditText'");
    view = finder.findRequiredView(source, R.id.register_purchasing_channel_edittext, "field 'mPurchasingChannelEditText' and method 'onPurchasingChannelClicked'");
    target.mPurchasingChannelEditText = finder.castView(view, R.id.register_purchasing_channel_edittext, "field 'mPurchasingChannelEditText'");
    unbinder.purchasingChannelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPurchasingChannelClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // The register button has no field, so the unbinder's reference is the only one kept.
    view = finder.findRequiredView(source, R.id.register_register_button, "method 'onRegisterButtonClicked'");
    unbinder.registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterButtonClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends EmailRegisterActivity> implements Unbinder {
    private T target;

    View showPasswordView;

    View purchasingChannelView;

    View registerButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws; clearing target after the first call is what marks the bindings as
      // done.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Nulls each bound field and detaches each listener, dropping this activity's references to
      // the layout's views.
      target.mNicknameEditText = null;
      target.mAccountEditText = null;
      showPasswordView.setOnClickListener(null);
      target.mShowPasswordImageView = null;
      target.mPasswordEditText = null;
      purchasingChannelView.setOnClickListener(null);
      target.mPurchasingChannelEditText = null;
      target.mToolbar = null;
      registerButtonView.setOnClickListener(null);
    }
  }
}
