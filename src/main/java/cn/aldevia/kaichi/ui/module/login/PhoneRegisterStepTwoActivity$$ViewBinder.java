/*
 * Binds PhoneRegisterStepTwoActivity's nickname, password and purchasing-channel inputs, its
 * show-password image and its toolbar by id, casting each view into the activity's field. Three
 * views receive debouncing click listeners, which call the activity's show-password,
 * channel-picker and register handlers. The InnerUnbinder returned by bind holds those three
 * clickable views. Its single allowed unbind uses them to remove the listeners and then nulls the
 * activity's fields.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

@SuppressWarnings("ALL")
public class PhoneRegisterStepTwoActivity$$ViewBinder<T extends PhoneRegisterStepTwoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.register_nickname_edittext, "field 'mNicknameEditText'");
    target.mNicknameEditText = finder.castView(view, R.id.register_nickname_edittext, "field 'mNicknameEditText'");
    // The show-password image is both a field and a click target, so it is also stored on the
    // unbinder for later listener removal.
    view = finder.findRequiredView(source, R.id.register_show_password_image, "field 'mShowPasswordImageView' and method 'onShowPasswordImageClicked'");
    target.mShowPasswordImageView = finder.castView(view, R.id.register_show_password_image, "field 'mShowPasswordImageView'");
    unbinder.showPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPasswordImageClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.register_password_edittext, "field 'mPasswordEditText'");
    target.mPasswordEditText = finder.castView(view, R.id.register_password_edittext, "field 'mPasswordEditText'");
    // Clicks on the channel EditText open the picker in onPurchasingChannelClicked. Its view is
    // kept on the unbinder so that unbind can detach that listener.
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
    // The register button binds only a listener and no field, so the unbinder's nextView is the
    // only reference used to clear it.
    view = finder.findRequiredView(source, R.id.register_next_button, "method 'onRegisterButtonClicked'");
    unbinder.nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterButtonClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    // Protected so that a subclass binder can return a different InnerUnbinder.
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PhoneRegisterStepTwoActivity> implements Unbinder {
    private T target;

    View showPasswordView;

    View purchasingChannelView;

    View nextView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an unbinder that has already been used, so a second unbind throws
      // instead of calling setOnClickListener on stale views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mNicknameEditText = null;
      // Listeners are removed through the unbinder's stored views, because the activity fields are
      // nulled in the same pass and the register button has no field at all.
      showPasswordView.setOnClickListener(null);
      target.mShowPasswordImageView = null;
      target.mPasswordEditText = null;
      purchasingChannelView.setOnClickListener(null);
      target.mPurchasingChannelEditText = null;
      target.mToolbar = null;
      nextView.setOnClickListener(null);
    }
  }
}
