/*
 * Binds the fragment layout's required data_chart view to the target's mDataChart field as a
 * BarChart, and returns an unbinder that clears that field again. unbind works once; a second call
 * throws IllegalStateException because the target is already null.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.github.mikephil.charting.charts.BarChart;

public class DeviceHistoryChartFragment$$ViewBinder<T extends DeviceHistoryChartFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = (View) finder.findRequiredView(source, R.id.data_chart, "field 'mDataChart'");
        target.mDataChart = (BarChart) finder.castView(view, R.id.data_chart, "field 'mDataChart'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends DeviceHistoryChartFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Guards against double unbinding: the target is nulled after the first call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.mDataChart = null;
        }
    }
}
