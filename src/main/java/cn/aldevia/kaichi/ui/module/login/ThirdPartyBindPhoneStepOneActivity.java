/*
 * Collects a phone number and a verification code. Tapping send-code validates the number, then
 * hands it to BindPhoneVerifyCodePresenter. The presenter reports back through the VerifyCodeView
 * callbacks, which disable and relabel the send-code button during the countdown or show error
 * prompts. The next button validates both inputs locally and passes them as extras to
 * ThirdPartyBindPhoneStepTwoActivity. Leaving through the toolbar's up arrow or the error dialog
 * restarts LoginActivity on a cleared task.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.BindPhoneVerifyCodePresenter;
import cn.aldevia.kaichi.mvp.view.VerifyCodeView;
import cn.aldevia.kaichi.ui.custom.CustomConfirmDialog;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.util.CommonUtil;

public class ThirdPartyBindPhoneStepOneActivity
        extends MvpBaseAppCompatActivity<BindPhoneVerifyCodePresenter>
        implements VerifyCodeView {

    private static final String TAG = ThirdPartyBindPhoneStepOneActivity.class.getSimpleName();

    /**
     * Extra keys under which onRegisterNextButtonClicked passes the trimmed number and code to the
     * step-two screen.
     */
    public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    public static final String EXTRA_VERIFLY_CODE = "EXTRA_VERIFLY_CODE";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.register_account_edittext)
    protected EditText mAccountEditText;

    @BindView(R.id.register_verifiy_code_edittext)
    protected EditText mVerificationEditText;

    @BindView(R.id.register_send_verify_code_button)
    protected Button mSendVerifyCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdparty_bind_phone_step_one);
        setupViews(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // The presenter's countdown is stopped each time the screen stops, before the superclass
        // handles onStop.
        mPresenter.stopCounting();
        super.onStop();
    }

    /**
     * Called from onCreate with null after setContentView, so the views exist when ButterKnife
     * binds them; rootView is not used.
     */
    @Override
    public void setupViews(View rootView) {
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The up arrow enabled in setupViews does not step back but returns to the login screen.
        if (item.getItemId() == android.R.id.home) {
            gobackToSignIn();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Finishes this screen and starts LoginActivity with NEW_TASK and CLEAR_TASK, which clears the
     * task so login is left as its only activity.
     */
    private void gobackToSignIn() {
        supportFinishAfterTransition();
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected BindPhoneVerifyCodePresenter createPresenterInstance() {
        return new BindPhoneVerifyCodePresenter(this);
    }

    @OnClick(R.id.register_send_verify_code_button)
    public void onSendVerifyCodeButtonClicked() {
        // Empty input is checked first, then phone format; only a non-empty valid number reaches
        // the presenter, which then drives the countdown callbacks below.
        final String account = mAccountEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showPromptDialog(getString(R.string.register_verifiy_code_Empty_phone));
            return;
        }

        if (!CommonUtil.validatePhoneNumber(account)) {
            showPromptDialog(getString(R.string.prompt_invalid_account));
            return;
        }

        mPresenter.setupVerifyCodeProcess(account);
    }

    @OnClick(R.id.register_next_button)
    public void onRegisterNextButtonClicked() {
        // Checks run in the order empty account, account format, empty code, and the first failure
        // shows its prompt and stops; the code itself is only checked for being non-empty here.
        final String account = mAccountEditText.getText().toString().trim();
        final String verifycode = mVerificationEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showPromptDialog(getString(R.string.prompt_empty_account));
            return;
        }

        if (!CommonUtil.validatePhoneNumber(account)) {
            showPromptDialog(getString(R.string.prompt_invalid_account));
            return;
        }

        if (TextUtils.isEmpty(verifycode)) {
            showPromptDialog(getString(R.string.prompt_empty_verify_code));
            return;
        }

        Bundle extra = new Bundle();
        extra.putString(EXTRA_PHONE_NUMBER, account);
        extra.putString(EXTRA_VERIFLY_CODE, verifycode);
        startActivity(ThirdPartyBindPhoneStepTwoActivity.class, extra);
    }

    /**
     * Restores the send button when the countdown ends; the seconds argument is not used.
     */
    @Override
    public void resetVerifyCodeCountdown(int verifyCodeCountDownSec) {
        mSendVerifyCodeButton.setEnabled(true);
        mSendVerifyCodeButton.setText(getString(R.string.register_verifiy_code_button));
    }

    @Override
    public void showVerifyCodeCountDownIndicator(int countdownSec) {
        mSendVerifyCodeButton.setEnabled(false);
        // The button stays disabled while counting, and the remaining seconds fill the label's
        // placeholder, e.g. countdownSec 42 is formatted into the counting string.
        mSendVerifyCodeButton.setText(getString(R.string.register_verifiy_code_button_counting, countdownSec));
    }

    @Override
    public void showSendVerifyCodeErrorIndicator(String message, int code) {
        // phone number already registered: offer another number or going back to login
        if (code == 4001094) {
            CustomConfirmDialog
                    .newInstance(getString(R.string.bind_phone_has_been_registered),
                            getString(R.string.bind_phone_try_another_number),
                            getString(R.string.bind_phone_goto_login))
                    .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which 0 clears and refocuses the phone field so another number can
                            // be typed, which 1 leaves for login, and any other value does
                            // nothing.
                            switch (which) {
                                case 0:
                                    mAccountEditText.setText("");
                                    mAccountEditText.requestFocus();
                                    break;
                                case 1:
                                    gobackToSignIn();
                                    break;
                            }
                        }
                    })
                    .show(getSupportFragmentManager());
        } else {
            // The default hint is the server message followed by the code, e.g. message "fail"
            // with code 123 gives "fail 123"; each listed code replaces it with a resource string.
            String hint = message + " " + code;
            switch (code) {
                case 4041011: {
                    hint = getString(R.string.register_user_not_exist_hint);
                }
                break;
                case 1001001: {
                    hint = getString(R.string.register_net_err_hint);
                }
                break;
                case 4001006: {
                    hint = getString(R.string.register_email_exist_err_hint);
                }
                break;
                case 4001007:
                case 4001008: {
                    hint = getString(R.string.register_account_or_pwd_invalid_hint);
                }
                break;
                case 5031001: {
                    hint = getString(R.string.register_service_err_hint);
                }
                break;
            }
            showPromptDialog(hint);
        }
    }

    @Override
    public void onSendVerifyCodeSuccess(String phoneNumber) {
        // Only a toast here; within this class, only resetVerifyCodeCountdown re-enables the
        // button.
        showShortToast(getString(R.string.register_send_verify_code_success));
    }

    @Override
    public void onSendVerifyCodeBegin(String phoneNumber) {
        // Disabling at once blocks further taps while the request is pending.
        mSendVerifyCodeButton.setEnabled(false);
    }
}
