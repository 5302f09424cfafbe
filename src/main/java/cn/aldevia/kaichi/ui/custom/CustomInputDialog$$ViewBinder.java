/*
 * Binds a CustomInputDialog to its view. bind stores the title text view, the edit text and the
 * cancel and done buttons in the dialog's fields. It also gives both buttons a click listener that
 * forwards to the dialog's onClick. The InnerUnbinder keeps the two buttons so unbind can detach
 * those listeners before clearing the fields; a second unbind throws.
 */
package cn.aldevia.kaichi.ui.custom;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.legendmohe.fontabletextview.FontableButton;

public class CustomInputDialog$$ViewBinder<T extends CustomInputDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title_textview, "field 'mTitleTextview'");
    target.mTitleTextview = finder.castView(view, R.id.title_textview, "field 'mTitleTextview'");
    // The edit text gets no listener; the dialog reads it through getInputString.
    view = finder.findRequiredView(source, R.id.content_edittext, "field 'mContentEdittext'");
    target.mContentEdittext = finder.castView(view, R.id.content_edittext, "field 'mContentEdittext'");
    // Found once and used both as a field and as a click source, hence the combined description.
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'mCancelButton' and method 'onClick'");
    target.mCancelButton = finder.castView(view, R.id.cancel_button, "field 'mCancelButton'");
    unbinder.cancelButton = view;
    // The debouncing listener lets a quick double tap reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.done_button, "field 'mDoneButton' and method 'onClick'");
    target.mDoneButton = finder.castView(view, R.id.done_button, "field 'mDoneButton'");
    unbinder.doneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Overridable so that a subclass binder can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends CustomInputDialog> implements Unbinder {
    private T target;

    View cancelButton;

    View doneButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first call, which is how a repeated call is detected.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTitleTextview = null;
      target.mContentEdittext = null;

      // Each listener is detached before its field is cleared, using the unbinder's own button
      // references.
      cancelButton.setOnClickListener(null);
      target.mCancelButton = null;
      doneButton.setOnClickListener(null);
      target.mDoneButton = null;
    }
  }
}
