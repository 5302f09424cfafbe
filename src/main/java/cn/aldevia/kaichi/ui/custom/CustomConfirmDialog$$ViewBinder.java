/*
 * Connects a CustomConfirmDialog to its inflated view. bind fills the title text view and the two
 * button fields, and gives each button a click listener that forwards to the dialog's onClick. The
 * InnerUnbinder remembers the buttons so that unbind can remove their listeners and clear all
 * three fields; it may be used only once.
 */
package cn.aldevia.kaichi.ui.custom;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class CustomConfirmDialog$$ViewBinder<T extends CustomConfirmDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title_textview, "field 'mTitleTextview'");
    target.mTitleTextview = finder.castView(view, R.id.title_textview, "field 'mTitleTextview'");
    // One lookup serves both the field and the click handler, so the description names both for
    // the error message.
    view = finder.findRequiredView(source, R.id.left_button, "field 'mLeftButton' and method 'onClick'");
    target.mLeftButton = finder.castView(view, R.id.left_button, "field 'mLeftButton'");
    // The unbinder keeps its own reference to this view so that unbind can detach the listener.
    unbinder.leftButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_button, "field 'mRightButton' and method 'onClick'");
    target.mRightButton = finder.castView(view, R.id.right_button, "field 'mRightButton'");
    unbinder.rightButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends CustomConfirmDialog> implements Unbinder {
    private T target;

    View leftButton;

    View rightButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Throws on a second call, because target is cleared after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTitleTextview = null;

      // Each button's listener is removed before the matching field is nulled.
      leftButton.setOnClickListener(null);
      target.mLeftButton = null;
      rightButton.setOnClickListener(null);
      target.mRightButton = null;
    }
  }
}
