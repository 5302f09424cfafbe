/*
 * Connects LoginActivity's layout to its fields and click handlers. bind finds each required view
 * in the source by resource id, casts it into the matching field of the target, and attaches
 * debouncing click listeners that call the matching activity method. Every view given a listener
 * is also recorded on an InnerUnbinder, which bind returns. Calling that unbinder's unbind once
 * clears the target's view fields and detaches those listeners, and calling it a second time
 * throws.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class LoginActivity$$ViewBinder<T extends cn.aldevia.kaichi.ui.module.login.LoginActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each clickable view can be recorded on it
    // the moment it is bound.
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // If the id is absent from the layout, findRequiredView fails with an error that quotes the
    // description string, so every id here must exist in the inflated layout. castView then casts
    // the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.login_account_textview, "field 'mAccountTextView'");
    target.mAccountTextView = finder.castView(view, R.id.login_account_textview, "field 'mAccountTextView'");
    view = finder.findRequiredView(source, R.id.login_password_textview, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.login_password_textview, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.login_show_password_image, "field 'mShowPasswordImageView' and method 'onShowPasswordImageClicked'");
    target.mShowPasswordImageView = finder.castView(view, R.id.login_show_password_image, "field 'mShowPasswordImageView'");
    // The view is stored so that unbind can remove its listener later. Views bound only to fields,
    // such as the account and password views, are not kept.
    unbinder.showPasswordImageView = view;
    // The debouncing listener drops a click that arrives before it re-arms, so a quick double tap
    // calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPasswordImageClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.login_thrid_party_button_contianner, "field 'mLoginThridPartyButtonContianner'");
    target.mLoginThridPartyButtonContianner = finder.castView(view, R.id.login_thrid_party_button_contianner, "field 'mLoginThridPartyButtonContianner'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitle'");
    target.mToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
    // The sign-in button has no field, only a handler, and its handler is the only one here that
    // receives the clicked view.
    view = finder.findRequiredView(source, R.id.login_sign_in_button, "method 'onSignInButtonPressed'");
    unbinder.signInButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInButtonPressed(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_forgot_password_textview, "method 'onForgotPasswordClicked'");
    unbinder.forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPasswordClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.login_register_textview, "method 'onRegisterClicked'");
    unbinder.registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked();
      }
    });
    // All five third-party buttons share target.onClick, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.login_weibo_button, "method 'onClick'");
    unbinder.weiboButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_weixin_button, "method 'onClick'");
    unbinder.weixinButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_qq_button, "method 'onClick'");
    unbinder.qqButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_facebook_button, "method 'onClick'");
    unbinder.facebookButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_twitter_button, "method 'onClick'");
    unbinder.twitterButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * This protected factory is the hook a subclass can override to return its own InnerUnbinder
   * with extra state to clear.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Keeps the target and every clickable view, so that listeners can be detached from the views
   * themselves even though the target's fields are nulled.
   */
  protected static class InnerUnbinder<T extends cn.aldevia.kaichi.ui.module.login.LoginActivity> implements Unbinder {
    private T target;

    View showPasswordImageView;

    View signInButtonView;

    View forgotPasswordView;

    View registerView;

    View weiboButtonView;

    View weixinButtonView;

    View qqButtonView;

    View facebookButtonView;

    View twitterButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks the bindings as already cleared, which makes unbind single-use: the
      // first call clears the bindings and nulls target, and the second throws
      // IllegalStateException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Subclasses may override this to clear further bindings. It relies on bind having set every
     * stored view, because each one is dereferenced without a check.
     */
    protected void unbind(T target) {
      target.mAccountTextView = null;
      target.mPasswordView = null;
      showPasswordImageView.setOnClickListener(null);
      target.mShowPasswordImageView = null;
      target.mLoginThridPartyButtonContianner = null;
      target.mToolbar = null;
      target.mToolbarTitle = null;
      signInButtonView.setOnClickListener(null);
      forgotPasswordView.setOnClickListener(null);
      registerView.setOnClickListener(null);
      weiboButtonView.setOnClickListener(null);
      weixinButtonView.setOnClickListener(null);
      qqButtonView.setOnClickListener(null);
      facebookButtonView.setOnClickListener(null);
      twitterButtonView.setOnClickListener(null);
    }
  }
}
