/*
 * Connects the phone-binding screen to its activity. It finds the phone, code and password inputs,
 * the send-code button, the toolbar and the show-password image by id, and casts each into the
 * target's fields. Debounced click listeners forward clicks to the target's three click methods.
 * The send-code button and the image are both fields and click sources, so the same found view
 * goes into the target field and into the unbinder. The bind button only receives clicks and is
 * kept only in the unbinder. unbind detaches the listeners and nulls the fields, and it can run
 * once.
 */
package cn.aldevia.kaichi.ui.module.personal;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class BindPhoneActivity$$ViewBinder<T extends BindPhoneActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.bind_phone_number_edittext, "field 'mPhoneNumberEdittext'");
        target.mPhoneNumberEdittext = finder.castView(view, R.id.bind_phone_number_edittext, "field 'mPhoneNumberEdittext'");
        view = finder.findRequiredView(source, R.id.bind_phone_verify_code_edittext, "field 'mVerifyCodeEdittext'");
        target.mVerifyCodeEdittext = finder.castView(view, R.id.bind_phone_verify_code_edittext, "field 'mVerifyCodeEdittext'");
        // The description names both the field and the method, so an error for a missing id
        // reports both uses of this view.
        view = finder.findRequiredView(source, R.id.bind_phone_send_verify_code_button, "field 'mVerifyCodeButton' and method 'onSendVerifyCodeButtonClicked'");
        target.mVerifyCodeButton = finder.castView(view, R.id.bind_phone_send_verify_code_button, "field 'mVerifyCodeButton'");
        // The unbinder keeps its own reference to the view, so it can still detach the listener
        // whatever happens to the target's field.
        unbinder.sendVerifyCodeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSendVerifyCodeButtonClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.bind_phone_password_edittext, "field 'mBindPhonePasswordEdittext'");
        target.mBindPhonePasswordEdittext = finder.castView(view, R.id.bind_phone_password_edittext, "field 'mBindPhonePasswordEdittext'");
        view = finder.findRequiredView(source, R.id.show_password_image, "field 'mShowPasswordImage' and method 'onShowPasswordImageClicked'");
        target.mShowPasswordImage = finder.castView(view, R.id.show_password_image, "field 'mShowPasswordImage'");
        unbinder.showPasswordImage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onShowPasswordImageClicked();
            }
        });
        // This view has no field in the activity, so the unbinder's reference is the only handle
        // for removing its listener.
        view = finder.findRequiredView(source, R.id.bind_phone_bind_button, "method 'onPhoneBindButtonClicked'");
        unbinder.bindButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPhoneBindButtonClicked();
            }
        });
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends BindPhoneActivity> implements Unbinder {
        private T target;

        View sendVerifyCodeButton;
        View showPasswordImage;
        View bindButton;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // The target is set to null after the first unbind, so a second call throws instead of
            // repeating the cleanup.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Listeners are removed through the unbinder's own view references, so the order relative
         * to nulling the target's fields does not matter.
         */
        protected void unbind(T target) {
            target.mPhoneNumberEdittext = null;
            target.mVerifyCodeEdittext = null;
            sendVerifyCodeButton.setOnClickListener(null);
            target.mVerifyCodeButton = null;
            target.mToolbar = null;
            target.mBindPhonePasswordEdittext = null;
            showPasswordImage.setOnClickListener(null);
            target.mShowPasswordImage = null;
            bindButton.setOnClickListener(null);
        }
    }
}
