/*
 * Binds ShareDeviceConfirmDialog's title, name and two button views through ButterKnife, and
 * routes clicks on both buttons to target.onClick. Each button gets a DebouncingOnClickListener,
 * which ignores rapid repeat clicks. The InnerUnbinder keeps the raw button views, because
 * unbinding must detach their listeners as well as clear the four fields. Unbinding twice throws
 * IllegalStateException.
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

public class ShareDeviceConfirmDialog$$ViewBinder<T extends ShareDeviceConfirmDialog> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.title_textview, "field 'mTitleTextview'");
        target.mTitleTextview = finder.<TextView>castView(view, R.id.title_textview, "field 'mTitleTextview'");
        // The error text names both the field and onClick, since this one view serves both
        // bindings.
        view = finder.findRequiredView(source, R.id.left_button, "field 'mLeftButton' and method 'onClick'");
        target.mLeftButton = finder.<Button>castView(view, R.id.left_button, "field 'mLeftButton'");
        // Kept on the unbinder so the listener can be removed without relying on the target's
        // field.
        unbinder.leftButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Clicks from both buttons reach the same method, which tells them apart by view
                // id.
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.right_button, "field 'mRightButton' and method 'onClick'");
        target.mRightButton = finder.<Button>castView(view, R.id.right_button, "field 'mRightButton'");
        unbinder.rightButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.name_textview, "field 'mNameTextview'");
        target.mNameTextview = finder.<TextView>castView(view, R.id.name_textview, "field 'mNameTextview'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends ShareDeviceConfirmDialog> implements Unbinder {
        private T target;
        View leftButtonView;
        View rightButtonView;

        protected InnerUnbinder(T target ) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Removes both click listeners, which capture the target, then nulls each bound field.
         */
        protected void unbind(T target) {
            target.mTitleTextview = null;
            leftButtonView.setOnClickListener(null);
            target.mLeftButton = null;
            rightButtonView.setOnClickListener(null);
            target.mRightButton = null;
            target.mNameTextview = null;
        }
    }
}
