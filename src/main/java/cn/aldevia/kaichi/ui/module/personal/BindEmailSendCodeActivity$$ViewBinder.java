/*
 * Connects the email-send-code screen's views and clicks to the activity. It finds the email input
 * and the toolbar by resource id, casts them, and stores them in the target's fields. It also sets
 * debounced click listeners on the send and have-received buttons, and each listener calls the
 * matching target method. bind returns an InnerUnbinder that holds both button views, so a single
 * later unbind can detach their listeners and clear the target's fields.
 */
package cn.aldevia.kaichi.ui.module.personal;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class BindEmailSendCodeActivity$$ViewBinder<T extends BindEmailSendCodeActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder is created before any lookup so that each button view can be stored in it
        // as soon as the view is found.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.bind_email_input_edittext, "field 'mBindEmailInputEdittext'");
        target.mBindEmailInputEdittext = finder.castView(view, R.id.bind_email_input_edittext, "field 'mBindEmailInputEdittext'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        // The activity has no field for this button, so the unbinder's reference is the only one
        // kept for removing the listener later.
        view = finder.findRequiredView(source, R.id.send_code_button, "method 'onNextButtonClick'");
        unbinder.sendCodeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onNextButtonClick();
            }
        });
        view = finder.findRequiredView(source, R.id.have_received_button, "method 'onHaveReceivedButtonClick'");
        unbinder.haveReceivedButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onHaveReceivedButtonClick();
            }
        });
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends BindEmailSendCodeActivity> implements Unbinder {
        private T target;

        View sendCodeButton;
        View haveReceivedButton;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // The target is set to null after the first unbind, so a second call fails here
            // instead of touching cleared views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * This method is protected, so an unbinder that a subclass returns from createUnbinder can
         * override it to clear more bindings.
         */
        protected void unbind(T target) {
            target.mBindEmailInputEdittext = null;
            target.mToolbar = null;
            sendCodeButton.setOnClickListener(null);
            haveReceivedButton.setOnClickListener(null);
        }
    }
}
