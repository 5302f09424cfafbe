/*
 * Wires the views of BindEmailActivity into its four fields and the done button's clicks into
 * onNextButtonClick, and returns an object that undoes this. bind finds each view by resource id
 * through the Finder and casts it to the field's type. Only the done button gets a debouncing
 * listener, so it is the only view the unbinder keeps. InnerUnbinder clears that listener and
 * nulls all four fields, and throws if unbind is called a second time.
 */
package cn.aldevia.kaichi.ui.module.personal;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class BindEmailActivity$$ViewBinder<T extends BindEmailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The verify-code input is the view stored in mBindEmailInputEdittext.
    view = finder.findRequiredView(source, R.id.bind_email_verify_code_edittext, "field 'mBindEmailInputEdittext'");
    target.mBindEmailInputEdittext = finder.castView(view, R.id.bind_email_verify_code_edittext, "field 'mBindEmailInputEdittext'");
    view = finder.findRequiredView(source, R.id.done_button, "field 'mBindEmailNextButton' and method 'onNextButtonClick'");
    target.mBindEmailNextButton = finder.castView(view, R.id.done_button, "field 'mBindEmailNextButton'");
    // The button is kept on the unbinder so its listener can be cleared in unbind independently of
    // the target's field.
    unbinder.view2131755152 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.bind_email_password_edittext, "field 'mBindEmailPasswordEdittext'");
    target.mBindEmailPasswordEdittext = finder.castView(view, R.id.bind_email_password_edittext, "field 'mBindEmailPasswordEdittext'");
    return unbinder;
  }

  /**
   * Overridable hook so a subclass binder can return its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BindEmailActivity> implements Unbinder {
    private T target;

    View view2131755152;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran, so a repeat call throws instead of acting on
      // released views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Mirrors bind: the single kept listener is cleared and each bound field is set to null.
     */
    protected void unbind(T target) {
      target.mBindEmailInputEdittext = null;
      view2131755152.setOnClickListener(null);
      target.mBindEmailNextButton = null;
      target.mToolbar = null;
      target.mBindEmailPasswordEdittext = null;
    }
  }
}
