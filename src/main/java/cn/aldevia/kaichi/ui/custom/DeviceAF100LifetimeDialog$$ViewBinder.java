/*
 * Copies three views from the lifetime dialog's inflated layout into its used-time text, lifetime
 * progress bar and can-use text fields, and returns an unbinder that clears them. The
 * InnerUnbinder holds the dialog only until its single permitted unbind call.
 */
package cn.aldevia.kaichi.ui.custom;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.legendmohe.fontabletextview.FontableTextView;

public class DeviceAF100LifetimeDialog$$ViewBinder<T extends DeviceAF100LifetimeDialog> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // Each lookup fails with the quoted field description if the id is missing from source;
        // castView then casts the view to the field's declared type.
        view = finder.findRequiredView(source, R.id.filter_used_time, "field 'filterUsedTime'");
        target.filterUsedTime = finder.castView(view, R.id.filter_used_time, "field 'filterUsedTime'");
        view = finder.findRequiredView(source, R.id.filter_lifetime_progress, "field 'filterLifetimeProgress'");
        target.filterLifetimeProgress = finder.castView(view, R.id.filter_lifetime_progress, "field 'filterLifetimeProgress'");
        view = finder.findRequiredView(source, R.id.filter_can_use, "field 'filterCanUse'");
        target.filterCanUse = finder.castView(view, R.id.filter_can_use, "field 'filterCanUse'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    protected static class InnerUnbinder<T extends DeviceAF100LifetimeDialog> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Dropping the reference marks the bindings as cleared, so any later unbind throws
            // instead of nulling the fields twice.
            target = null;
        }

        protected void unbind(T target) {
            target.filterUsedTime = null;
            target.filterLifetimeProgress = null;
            target.filterCanUse = null;
        }
    }
}
