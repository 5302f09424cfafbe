/*
 * Wires the filter fragment's five view fields to views that are looked up by id in the inflated
 * layout. It also routes clicks on the margin ring view to the fragment's resetFilter. bind fills
 * the fields and returns an InnerUnbinder that keeps the clickable view. A later unbind detaches
 * that listener and nulls every field, and a second unbind call throws.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.ui.custom.CapFilterMarginView;

public class CapFilterFragment$$ViewBinder<T extends CapFilterFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made before any lookup so it can record the clickable view as soon as that
    // view is found. createUnbinder lets a subclass supply its own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.cap_filter_margin_view, "field 'mCapFilterMarginView' and method 'resetFilter'");
    target.mCapFilterMarginView = finder.castView(view, R.id.cap_filter_margin_view, "field 'mCapFilterMarginView'");
    unbinder.capFilterMarginView = view;
    // Butter Knife's debouncing listener ignores repeat clicks that land while an accepted click
    // is still pending, then calls resetFilter on the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetFilter();
      }
    });
    view = finder.findRequiredView(source, R.id.cap_filter_margin, "field 'mCapFilterMargin'");
    target.mCapFilterMargin = finder.castView(view, R.id.cap_filter_margin, "field 'mCapFilterMargin'");
    view = finder.findRequiredView(source, R.id.device_name_textview, "field 'mDeviceName'");
    target.mDeviceName = finder.castView(view, R.id.device_name_textview, "field 'mDeviceName'");
    view = finder.findRequiredView(source, R.id.reset_filter_textview, "field 'mResetFilterHint'");
    target.mResetFilterHint = finder.castView(view, R.id.reset_filter_textview, "field 'mResetFilterHint'");
    view = finder.findRequiredView(source, R.id.filter_margin_textview, "field 'mFilterMarginText'");
    target.mFilterMarginText = finder.castView(view, R.id.filter_margin_textview, "field 'mFilterMarginText'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends CapFilterFragment> implements Unbinder {
    private T target;

    View capFilterMarginView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is cleared after the first call, so a second unbind throws instead of touching the
      // views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // The listener is removed first so the view no longer holds the anonymous listener, which
      // captures the fragment.
      capFilterMarginView.setOnClickListener(null);
      target.mCapFilterMarginView = null;
      target.mCapFilterMargin = null;
      target.mDeviceName = null;
      target.mResetFilterHint = null;
      target.mFilterMarginText = null;
    }
  }
}
