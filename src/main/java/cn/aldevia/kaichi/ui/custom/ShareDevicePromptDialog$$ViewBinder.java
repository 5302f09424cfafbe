/*
 * Binds ShareDevicePromptDialog's message text view and confirm button through ButterKnife, and
 * returns an InnerUnbinder holding the target. No click listener is attached here; the dialog sets
 * its own after binding. unbind clears both fields and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package cn.aldevia.kaichi.ui.custom;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class ShareDevicePromptDialog$$ViewBinder<T extends ShareDevicePromptDialog> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.msg_textview, "field 'mMsgTextview'");
        target.mMsgTextview = finder.<TextView>castView(view, R.id.msg_textview, "field 'mMsgTextview'");
        // Looked up under the id comfirm_button as spelled in the layout; renaming either side
        // breaks the lookup at bind time.
        view = finder.findRequiredView(source, R.id.comfirm_button, "field 'mComfirmButton'");
        target.mComfirmButton = finder.<Button>castView(view, R.id.comfirm_button, "field 'mComfirmButton'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends ShareDevicePromptDialog> implements Unbinder {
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
            target.mMsgTextview = null;
            target.mComfirmButton = null;
        }
    }
}
