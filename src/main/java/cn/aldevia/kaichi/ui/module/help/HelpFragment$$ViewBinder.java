/*
 * Connects the help screen's three list rows to HelpFragment. bind looks up each row by id in the
 * source, attaches a debouncing click listener that calls the matching fragment method, and
 * records the row in an InnerUnbinder. That unbinder is returned to the fragment, and one later
 * unbind clears the three listeners so the rows stop calling into it.
 */
package cn.aldevia.kaichi.ui.module.help;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class HelpFragment$$ViewBinder<T extends HelpFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is absent from source; the quoted text only names the
    // missing binding in that error.
    view = finder.findRequiredView(source, R.id.help_after_sale_item, "method 'onAfterSaleButtonClicked'");
    // Kept so unbind can detach the listener later, because the local view variable is reused for
    // the next row.
    unbinder.afterSaleItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAfterSaleButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.help_feed_back_item, "method 'onFeedbackButtonClicked'");
    unbinder.feedbackItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.help_policy_item, "method 'onPolicyButtonClicked'");
    unbinder.policyItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPolicyButtonClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends HelpFragment> implements Unbinder {
    private T target;

    View afterSaleItemView;

    View feedbackItemView;

    View policyItemView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding twice throws; nulling target after the first call is what marks the bindings as
      // cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      afterSaleItemView.setOnClickListener(null);
      feedbackItemView.setOnClickListener(null);
      policyItemView.setOnClickListener(null);
    }
  }
}
