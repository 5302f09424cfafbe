/*
 * Binds and releases the type list view of DeviceTypeChoseDialog through ButterKnife. bind finds
 * the view with id type_recyclerview in the source, casts it to RecyclerView and stores it in
 * mRecyclerview. It then returns an InnerUnbinder that holds the target. Calling unbind on that
 * clears the field and drops the target, so a second call throws IllegalStateException.
 */
package cn.aldevia.kaichi.ui.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class DeviceTypeChoseDialog$$ViewBinder<T extends DeviceTypeChoseDialog> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // This fails when the id is absent, so the dialog layout must contain type_recyclerview.
        view = finder.findRequiredView(source, R.id.type_recyclerview, "field 'mRecyclerview'");
        target.mRecyclerview = finder.<RecyclerView>castView(view, R.id.type_recyclerview, "field 'mRecyclerview'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends DeviceTypeChoseDialog> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target ) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.mRecyclerview = null;
        }
    }
}
