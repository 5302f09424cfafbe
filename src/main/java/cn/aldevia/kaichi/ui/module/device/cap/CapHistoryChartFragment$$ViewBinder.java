/*
 * Binds the history fragment's one chart field, mDataChart, to the view with id data_chart, and
 * returns an unbinder whose unbind nulls that field. The unbinder clears its target after the
 * first unbind, so a second call throws IllegalStateException.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.github.mikephil.charting.charts.LineChart;

public class CapHistoryChartFragment$$ViewBinder<T extends CapHistoryChartFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the given description if the layout has no data_chart view, so
    // the field is never left silently null.
    view = finder.findRequiredView(source, R.id.data_chart, "field 'mDataChart'");
    target.mDataChart = finder.castView(view, R.id.data_chart, "field 'mDataChart'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends CapHistoryChartFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mDataChart = null;
    }
  }
}
