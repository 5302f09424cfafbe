/*
 * Copies three views from a dialog's inflated layout into the dialog's title, message and
 * confirm-button fields, and returns an unbinder that later clears those fields. bind finds each
 * view by resource id and casts it to the field's type. The InnerUnbinder keeps the dialog only
 * until unbind, which may run just once.
 */
package cn.aldevia.kaichi.ui.custom;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class CustomPromptDialog$$ViewBinder<T extends CustomPromptDialog> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from
        // source, so a layout missing any of the three ids breaks binding.
        view = finder.findRequiredView(source, R.id.title_textview, "field 'mTitleTextview'");
        target.mTitleTextview = finder.castView(view, R.id.title_textview, "field 'mTitleTextview'");
        view = finder.findRequiredView(source, R.id.msg_textview, "field 'mMsgTextview'");
        target.mMsgTextview = finder.castView(view, R.id.msg_textview, "field 'mMsgTextview'");
        view = finder.findRequiredView(source, R.id.comfirm_button, "field 'mComfirmButton'");
        target.mComfirmButton = finder.castView(view, R.id.comfirm_button, "field 'mComfirmButton'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    protected static class InnerUnbinder<T extends CustomPromptDialog> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws, because the first one set target to null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.mTitleTextview = null;
            target.mMsgTextview = null;
            target.mComfirmButton = null;
        }
    }
}
