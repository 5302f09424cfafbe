/*
 * Wires a ChooserBottomSheetFragment to its layout. bind looks up the three title text views and
 * stores them in the fragment's fields. It then attaches click listeners to the two item
 * containers, and those listeners forward to onItemClick. The returned InnerUnbinder keeps both
 * containers, so a later unbind can null the fields and detach the listeners; it can be used once
 * per bind.
 */
package cn.aldevia.kaichi.ui.custom;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class ChooserBottomSheetFragment$$ViewBinder<T extends ChooserBottomSheetFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that each click view can be recorded in it as soon as it is
    // found.
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // The quoted text only names this binding in the error raised when the id is absent or the
    // view has the wrong type.
    view = finder.findRequiredView(source, R.id.title_textview, "field 'mTitleTextview'");
    target.mTitleTextview = finder.castView(view, R.id.title_textview, "field 'mTitleTextview'");
    view = finder.findRequiredView(source, R.id.left_title_textview, "field 'mLeftTitleTextview'");
    target.mLeftTitleTextview = finder.castView(view, R.id.left_title_textview, "field 'mLeftTitleTextview'");
    view = finder.findRequiredView(source, R.id.right_title_textview, "field 'mRightTitleTextview'");
    target.mRightTitleTextview = finder.castView(view, R.id.right_title_textview, "field 'mRightTitleTextview'");
    // The containers are not stored on the fragment; only the unbinder keeps them, because unbind
    // needs them to clear the listeners.
    view = finder.findRequiredView(source, R.id.chooser_left_item_container, "method 'onItemClick'");
    unbinder.leftItemContainer = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a double tap
    // reaches onItemClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chooser_right_item_container, "method 'onItemClick'");
    unbinder.rightItemContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected hook so that a subclass binder can return its own InnerUnbinder subtype.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ChooserBottomSheetFragment> implements Unbinder {
    private T target;

    View leftItemContainer;

    View rightItemContainer;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws, so callers must unbind exactly once
      // per bind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Reached only through unbind(), while the target is still set; clears the three fields and
     * removes both container listeners.
     */
    protected void unbind(T target) {
      target.mTitleTextview = null;
      target.mLeftTitleTextview = null;
      target.mRightTitleTextview = null;

      leftItemContainer.setOnClickListener(null);
      rightItemContainer.setOnClickListener(null);
    }
  }
}
