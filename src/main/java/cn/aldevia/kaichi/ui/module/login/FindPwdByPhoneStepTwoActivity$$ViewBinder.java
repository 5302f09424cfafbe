/*
 * Wires the step-two password-reset screen's views into the activity's fields and click handlers,
 * and later undoes that wiring. bind looks up each required view in source by id and casts it into
 * the matching target field. For the show-password image and the next button, it also installs
 * debouncing listeners that call the activity's handlers. The unbinder keeps those two views so
 * that unbind can detach their listeners. unbind works once per binding and only after bind has
 * run.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class FindPwdByPhoneStepTwoActivity$$ViewBinder<T extends FindPwdByPhoneStepTwoActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before any lookup so that the clickable views can be recorded on it as they are
    // found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.forgot_phone_password_textview, "field 'mForgotPhonePasswordTextview'");
    target.mForgotPhonePasswordTextview = finder.castView(view, R.id.forgot_phone_password_textview, "field 'mForgotPhonePasswordTextview'");
    // The lookup is required, so a missing id makes the finder fail, and this text names the field
    // and handler that need the view.
    view = finder.findRequiredView(source, R.id.forgot_phone_show_password_image, "field 'mForgotPhoneShowPasswordImage' and method 'onShowPasswordImageClick'");
    target.mForgotPhoneShowPasswordImage = finder.castView(view, R.id.forgot_phone_show_password_image, "field 'mForgotPhoneShowPasswordImage'");
    // Kept here because unbind nulls the activity field, and without this reference it could not
    // clear the listener.
    unbinder.showPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPasswordImageClick();
      }
    });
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
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FindPwdByPhoneStepTwoActivity> implements Unbinder {
    private T target;

    View showPasswordView;

    View nextView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first call, so a second unbind fails here instead of touching
      // cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mForgotPhonePasswordTextview = null;

      // The anonymous listeners capture target, so they are removed here; if they stayed attached,
      // the views would keep the activity reachable.
      showPasswordView.setOnClickListener(null);
      target.mForgotPhoneShowPasswordImage = null;

      nextView.setOnClickListener(null);
      target.mForgotPhoneBindButton = null;

      target.mToolbar = null;
    }
  }
}
