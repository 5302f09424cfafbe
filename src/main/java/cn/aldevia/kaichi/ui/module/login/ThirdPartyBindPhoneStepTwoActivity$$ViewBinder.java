/*
 * Wires the views of ThirdPartyBindPhoneStepTwoActivity into its fields and click handlers, and
 * returns an object that undoes that wiring. bind looks up each view in source by resource id
 * through the Finder, casts it to the field's type and stores it on the target. For each clickable
 * view it also keeps the view in the unbinder and attaches a debouncing listener that calls the
 * target's handler. InnerUnbinder holds the target and those views so that unbind can detach the
 * listeners and null the fields; a second unbind throws.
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

public class ThirdPartyBindPhoneStepTwoActivity$$ViewBinder<T extends ThirdPartyBindPhoneStepTwoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names both the field and the handler, so a lookup or cast failure can
    // be reported against what was being bound.
    view = finder.findRequiredView(source, R.id.register_show_password_image, "field 'mShowPasswordImageView' and method 'onShowPasswordImageClicked'");
    target.mShowPasswordImageView = finder.castView(view, R.id.register_show_password_image, "field 'mShowPasswordImageView'");
    // The view is kept on the unbinder because unbind has to clear this listener and must not
    // depend on the target's field.
    unbinder.view2131755257 = view;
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
    unbinder.view2131755259 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPurchasingChannelClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // The register button has only a handler and no field, so the reference kept on the unbinder
    // is the only handle to it.
    view = finder.findRequiredView(source, R.id.register_register_button, "method 'onRegisterButtonClicked'");
    unbinder.view2131755260 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterButtonClicked();
      }
    });
    return unbinder;
  }

  /**
   * Overridable hook so a subclass binder can supply its own InnerUnbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ThirdPartyBindPhoneStepTwoActivity> implements Unbinder {
    private T target;

    View view2131755257;

    View view2131755259;

    View view2131755260;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran; calling it twice is rejected instead of touching
      // views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the target releases the activity and marks this unbinder as spent.
      target = null;
    }

    /**
     * Reverses bind in the same order: listeners are set to null on the three kept views and every
     * bound field is nulled.
     */
    protected void unbind(T target) {
      view2131755257.setOnClickListener(null);
      target.mShowPasswordImageView = null;
      target.mPasswordEditText = null;
      view2131755259.setOnClickListener(null);
      target.mPurchasingChannelEditText = null;
      target.mToolbar = null;
      view2131755260.setOnClickListener(null);
    }
  }
}
