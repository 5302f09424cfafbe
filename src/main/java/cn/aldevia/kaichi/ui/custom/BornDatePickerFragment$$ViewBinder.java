/*
 * Wires BornDatePickerFragment to its views. bind looks up the title text view and the two wheel
 * views by id into the fragment's fields, and routes done-button clicks to onDoneClick. The
 * returned unbinder keeps the button, so unbind can detach its click listener and null the fields.
 */
package cn.aldevia.kaichi.ui.custom;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.bigkoo.pickerview.lib.WheelView;

public class BornDatePickerFragment$$ViewBinder<T extends cn.aldevia.kaichi.ui.custom.BornDatePickerFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws, naming the field, when the id is absent from the source, so a
    // layout lacking any of these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.title_textview, "field 'mTitleTextview'");
    target.mTitleTextview = finder.castView(view, R.id.title_textview, "field 'mTitleTextview'");
    view = finder.findRequiredView(source, R.id.born_date_year_wheelview, "field 'mBornDateYearWheelview'");
    target.mBornDateYearWheelview = finder.castView(view, R.id.born_date_year_wheelview, "field 'mBornDateYearWheelview'");
    view = finder.findRequiredView(source, R.id.born_date_month_wheelview, "field 'mBornDateMonthWheelview'");
    target.mBornDateMonthWheelview = finder.castView(view, R.id.born_date_month_wheelview, "field 'mBornDateMonthWheelview'");
    view = finder.findRequiredView(source, R.id.done_button, "method 'onDoneClick'");
    unbinder.doneButton = view;
    // DebouncingOnClickListener drops clicks arriving right after one already handled, so a quick
    // double tap calls onDoneClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends cn.aldevia.kaichi.ui.custom.BornDatePickerFragment> implements Unbinder {
    private T target;

    View doneButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target is cleared to null after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTitleTextview = null;
      target.mBornDateYearWheelview = null;
      target.mBornDateMonthWheelview = null;
      doneButton.setOnClickListener(null);
    }
  }
}
