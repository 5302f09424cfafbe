/*
 * Connects the password-setup activity to its layout: bind finds each required view by id, stores
 * it in the matching activity field, and attaches click listeners that call the activity's
 * handlers. The returned InnerUnbinder keeps the clickable views so that it can later detach their
 * listeners and clear the activity's fields. The status text, the container and the icon all call
 * onPurchasingClick, while the done button calls onDoneClick. Unbinding works only once.
 */
package cn.aldevia.kaichi.ui.module.personal;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.legendmohe.fontabletextview.ClearableFontableEditText;
import com.legendmohe.fontabletextview.FontableButton;

public class InitPasswordActivity$$ViewBinder<T extends InitPasswordActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder comes from an overridable factory, so a subclass can supply its own unbind(T)
    // behaviour.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is missing from source; the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.person_password_new_edittext, "field 'mNewPasswordEditText'");
    target.mNewPasswordEditText = finder.castView(view, R.id.person_password_new_edittext, "field 'mNewPasswordEditText'");
    view = finder.findRequiredView(source, R.id.person_password_confirm_edittext, "field 'mConfirmPasswordEditText'");
    target.mConfirmPasswordEditText = finder.castView(view, R.id.person_password_confirm_edittext, "field 'mConfirmPasswordEditText'");
    view = finder.findRequiredView(source, R.id.done_button, "field 'mDoneButton' and method 'onDoneClick'");
    target.mDoneButton = finder.castView(view, R.id.done_button, "field 'mDoneButton'");
    // The view is kept here because unbind must remove this exact view's listener after the
    // activity field is set to null.
    unbinder.doneView = view;
    // DebouncingOnClickListener turns rapid repeated taps into a single doClick, so onDoneClick is
    // not started twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
    view = finder.findRequiredView(source, R.id.person_purchasing_status_textview, "field 'mPurchasingStatusTextview' and method 'onPurchasingClick'");
    target.mPurchasingStatusTextview = finder.castView(view, R.id.person_purchasing_status_textview, "field 'mPurchasingStatusTextview'");
    unbinder.purchasingStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPurchasingClick();
      }
    });
    // No field is bound for this id; the view only carries a click listener, so only the unbinder
    // keeps a reference to it.
    view = finder.findRequiredView(source, R.id.person_purchasing_container, "method 'onPurchasingClick'");
    unbinder.purchasingContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPurchasingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.image_ic, "method 'onPurchasingClick'");
    unbinder.imageIcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPurchasingClick();
      }
    });
    return unbinder;
  }

  /**
   * bind calls this before any view lookups, so every view reference lands in the instance that
   * bind returns.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Clears the bindings once. Subclasses define unbinding behavior in
   * {@link #unbind(T)}.
   */
  protected static class InnerUnbinder<T extends InitPasswordActivity> implements Unbinder {
    View doneView;

    View purchasingStatusView;

    View purchasingContainerView;

    View imageIcView;

    private T target;

    /**
     * target is held until unbind, which uses its null state to tell whether unbinding has already
     * happened.
     */
    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws because target was set to null by the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // The fields are cleared before target is dropped, so unbind(T) always receives a live
      // activity.
      target = null;
    }

    /**
     * The container and icon have only their listeners removed, since they have no activity
     * fields; calling this before bind completes would fail on null views.
     */
    protected void unbind(T target) {
      target.mToolbar = null;
      target.mNewPasswordEditText = null;
      target.mConfirmPasswordEditText = null;
      doneView.setOnClickListener(null);
      target.mDoneButton = null;
      purchasingStatusView.setOnClickListener(null);
      target.mPurchasingStatusTextview = null;
      purchasingContainerView.setOnClickListener(null);
      imageIcView.setOnClickListener(null);
    }
  }
}
