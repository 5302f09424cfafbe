/*
 * Binds the input field, next button and toolbar of a FindPwdByEmailActivity from the given source
 * and sends debounced clicks on the next button to onNextButtonClick. The returned InnerUnbinder
 * keeps the button so that unbind can remove its listener while nulling the fields. A second
 * unbind is refused.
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

public class FindPwdByEmailActivity$$ViewBinder<T extends FindPwdByEmailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.forgot_email_input_edittext, "field 'mForgotEmailInputEdittext'");
    target.mForgotEmailInputEdittext = finder.castView(view, R.id.forgot_email_input_edittext, "field 'mForgotEmailInputEdittext'");
    // The next button is needed both as the mForgotEmailNextButton field and as the click target,
    // so one lookup feeds the field, the unbinder's nextView and the listener.
    view = finder.findRequiredView(source, R.id.forgot_email_next_button, "field 'mForgotEmailNextButton' and method 'onNextButtonClick'");
    target.mForgotEmailNextButton = finder.castView(view, R.id.forgot_email_next_button, "field 'mForgotEmailNextButton'");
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

  protected static class InnerUnbinder<T extends FindPwdByEmailActivity> implements Unbinder {
    private T target;

    View nextView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind clears target after its first run, so a repeated call throws here instead of
      // nulling the fields a second time.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mForgotEmailInputEdittext = null;
      nextView.setOnClickListener(null);
      target.mForgotEmailNextButton = null;
      target.mToolbar = null;
    }
  }
}
