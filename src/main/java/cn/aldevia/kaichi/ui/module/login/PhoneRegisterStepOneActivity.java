/*
 * First registration screen: the user enters a phone number, requests a verification code, then
 * submits the code for checking. The button handlers validate trimmed input locally and pass only
 * valid input to PhoneRegisterStepOnePresenter. The presenter reports back through the
 * VerifyPhoneVerifyCodeView callbacks implemented here. Countdown callbacks toggle the send
 * button, error callbacks turn server codes into prompts, and a successful check forwards the
 * phone and code as extras to PhoneRegisterStepTwoActivity.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.PhoneRegisterStepOnePresenter;
import cn.aldevia.kaichi.mvp.view.VerifyPhoneVerifyCodeView;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.util.CommonUtil;

public class PhoneRegisterStepOneActivity extends MvpBaseAppCompatActivity<PhoneRegisterStepOnePresenter> implements VerifyPhoneVerifyCodeView {
    private static final String TAG = "PhoneRegisterStepOne";

    /**
     * These extra keys are shared with PhoneRegisterStepTwoActivity, which injects its account and
     * code fields from them; changing a key breaks that hand-off.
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
        setContentView(R.layout.activity_phone_register_step_one);
        // Views are bound only after setContentView, because ButterKnife.bind looks the ids up in
        // the inflated layout.
        setupViews(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stops the presenter's verification countdown whenever the screen stops being visible,
        // before the superclass handles onStop.
        mPresenter.stopCounting();
        super.onStop();
    }

    @Override
    public void setupViews(View rootView) {
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar installed just above; it shows an up arrow and
        // hides the title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected PhoneRegisterStepOnePresenter createPresenterInstance() {
        return new PhoneRegisterStepOnePresenter(this);
    }

    @OnClick(R.id.register_send_verify_code_button)
    public void onSendVerifyCodeButtonClicked() {
        // The checks run in order and stop at the first failure: an empty field, then the format
        // test in CommonUtil.validatePhoneNumber. For example, "  " trims to empty and shows the
        // empty-phone prompt. Only a number that passes both checks starts the presenter's code
        // request.
        String account = mAccountEditText.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            showPromptDialog(getString(R.string.register_verifiy_code_Empty_phone));
        } else if (!CommonUtil.validatePhoneNumber(account)) {
            showPromptDialog(getString(R.string.prompt_invalid_phone));
        } else {
            mPresenter.setupVerifyCodeProcess(account);
        }
    }

    @OnClick(R.id.register_next_button)
    public void onRegisterNextButtonClicked() {
        // These are the same phone checks as the send handler, plus a non-empty code. The code's
        // content is left for the presenter to verify.
        String account = mAccountEditText.getText().toString().trim();
        String verifyCode = mVerificationEditText.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            showPromptDialog(getString(R.string.prompt_empty_phone));
        } else if (!CommonUtil.validatePhoneNumber(account)) {
            showPromptDialog(getString(R.string.prompt_invalid_phone));
        } else if (TextUtils.isEmpty(verifyCode)) {
            showPromptDialog(getString(R.string.prompt_empty_verify_code));
        } else {
            mPresenter.doCheckVerifyCode(account, verifyCode);
        }
    }

    @Override
    public void resetVerifyCodeCountdown(int verifyCodeCountDownSec) {
        // Puts the send button back to enabled with its idle label.
        mSendVerifyCodeButton.setEnabled(true);
        mSendVerifyCodeButton.setText(getString(R.string.register_verifiy_code_button));
    }

    @Override
    public void showVerifyCodeCountDownIndicator(int countdown) {
        // While counting, the button stays disabled and its label is formatted with the value
        // passed in. For example, a countdown of 42 fills the counting string's placeholder with
        // 42.
        mSendVerifyCodeButton.setEnabled(false);
        mSendVerifyCodeButton.setText(getString(R.string.register_verifiy_code_button_counting, countdown));
    }

    @Override
    public void showSendVerifyCodeErrorIndicator(String msg, int code) {
        // Unknown codes fall back to the raw message and code
        String errorDesc = msg + " " + code;
        // Only the listed codes are replaced with a localized hint, and 4001007 and 4001008 share
        // one message. For example, msg "timeout" with code 999 is shown as "timeout 999".
        switch (code) {
            case 5031001:
                errorDesc = getString(R.string.register_service_err_hint);
                break;
            case 1001001:
                errorDesc = getString(R.string.register_net_err_hint);
                break;
            case 4001001:
                errorDesc = getString(R.string.prompt_invalid_phone);
                break;
            case 4001006:
                errorDesc = getString(R.string.register_email_exist_err_hint);
                break;
            case 4001007:
            case 4001008:
                errorDesc = getString(R.string.register_account_or_pwd_invalid_hint);
                break;
            case 4041011:
                errorDesc = getString(R.string.register_user_not_exist_hint);
                break;

        }
        showPromptDialog(errorDesc);
    }

    @Override
    public void onSendVerifyCodeSuccess(String phone) {
        showShortToast(getString(R.string.register_send_verify_code_success));
    }

    @Override
    public void onSendVerifyCodeBegin(String phone) {
        // Disables the send button as soon as the presenter reports that a request has begun,
        // blocking repeat taps until resetVerifyCodeCountdown enables it again.
        mSendVerifyCodeButton.setEnabled(false);
    }

    @Override
    public void showStartVerifyingVerifyCode() {
        showLoadingDialog();
    }

    @Override
    public void showErrorVerifyingVerifyCode(String msg, int code) {
        // Closes the loading dialog opened by showStartVerifyingVerifyCode before showing the
        // prompt. 4001003 and 4001004 map to the invalid-code message; the other codes handled in
        // the send-code errors, such as 4001001, fall back to the raw text here.
        dismissLoadingDialog();
        String errorDesc = msg + " " + code;
        switch (code) {
            case 5031001:
                errorDesc = getString(R.string.register_service_err_hint);
                break;
            case 1001001:
                errorDesc = getString(R.string.register_net_err_hint);
                break;
            case 4001003:
            case 4001004:
                errorDesc = getString(R.string.error_invalid_verify_code);
                break;

        }

        showPromptDialog(errorDesc);
    }

    @Override
    public void showSuccessVerifyingVerifyCode(String phone, String verifycode) {
        dismissLoadingDialog();
        // The phone and code travel to step two under the shared extra keys, where they are
        // injected into mAccount and mVerifyCode.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE_NUMBER, phone);
        bundle.putString(EXTRA_VERIFLY_CODE, verifycode);
        startActivity(PhoneRegisterStepTwoActivity.class, bundle);
    }
}
