/*
 * Runs the first step of password recovery by phone: the user enters a number, asks for a verify
 * code and then submits that code for checking. Both buttons check the number on the device before
 * calling the presenter. The presenter reports back through the VerifyPhoneVerifyCodeView
 * callbacks, which drive the send button's countdown, the loading dialog and the error prompts. A
 * successful check opens FindPwdByPhoneStepTwoActivity with the number and the code. onCreate
 * binds the views before injection, so injectPhoneNumber can fill the number field from the
 * launching intent.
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
import cn.aldevia.kaichi.mvp.presenter.ForgotVerifyCodeViewPresenter;
import cn.aldevia.kaichi.mvp.view.VerifyPhoneVerifyCodeView;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.util.CommonUtil;

public class FindPwdByPhoneStepOneActivity extends
        MvpBaseAppCompatActivity<ForgotVerifyCodeViewPresenter> implements VerifyPhoneVerifyCodeView {
    private static final String TAG = "FindPwdByPhoneStepOneActivity";
    @BindView(R.id.forgot_phone_number_edittext)
    EditText mForgotPhoneNumberEdittext;
    @BindView(R.id.forgot_phone_verify_code_edittext)
    EditText mForgotPhoneVerifyCodeEdittext;
    @BindView(R.id.forgot_phone_send_verify_code_button)
    Button mForgotPhoneSendVerifyCodeButton;
    @BindView(R.id.forgot_phone_next_button)
    Button mForgotPhoneBindButton;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    public static final String EXTRA_VERIFY_CODE = "EXTRA_VERIFY_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_pwd_by_phone_step_one);
        ButterKnife.bind(this);
        setupViews(null);
        IntentInjector.inject(this);
    }

    @InjectIntent(EXTRA_PHONE_NUMBER)
    public void injectPhoneNumber(String phoneNumber) {
        mForgotPhoneNumberEdittext.setText(phoneNumber);
    }

    @Override
    protected ForgotVerifyCodeViewPresenter createPresenterInstance() {
        return new ForgotVerifyCodeViewPresenter(this);
    }

    @Override
    public void setupViews(View view) {
        // Needs mToolbar, so it runs only after ButterKnife.bind in onCreate. It shows the up
        // arrow and hides the title.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @OnClick(R.id.forgot_phone_next_button)
    public void onNextButtonClick() {
        // Both values are trimmed, so input made only of whitespace counts as empty.
        String account = mForgotPhoneNumberEdittext.getText().toString().trim();
        String vCode = mForgotPhoneVerifyCodeEdittext.getText().toString().trim();

        // Checks run in order and stop at the first failure: empty number, malformed number, then
        // empty code. For example, a valid number with an empty code shows only the empty-code
        // prompt. The code's format is not checked here; only the presenter's check judges it.
        if (TextUtils.isEmpty(account)) {
            showPromptDialog(getString(R.string.register_verifiy_code_Empty_phone));
            return;
        } else if (!CommonUtil.validatePhoneNumber(account)) {
            showPromptDialog(getString(R.string.prompt_invalid_phone));
            return;
        } else if (TextUtils.isEmpty(vCode)) {
            showPromptDialog(getString(R.string.prompt_empty_verify_code));
            return;
        }

        mPresenter.doCheckVerifyCode(account, vCode);
    }

    @OnClick(R.id.forgot_phone_send_verify_code_button)
    public void onSendVerifyCodeButtonClicked() {
        String account = mForgotPhoneNumberEdittext.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showPromptDialog(getString(R.string.register_verifiy_code_Empty_phone));
            return;
        } else if (!CommonUtil.validatePhoneNumber(account)) {
            showPromptDialog(getString(R.string.prompt_invalid_phone));
            return;
        }
        // Only the number is needed to ask for a code; the presenter takes over from here, and the
        // callbacks below update the send button as it reports.
        mPresenter.setupVerifyCodeProcess(account);
    }

    @Override
    public void resetVerifyCodeCountdown(int verifyCodeCountDownSec) {
        // Re-enables the send button and restores its default label so that a new code can be
        // requested.
        mForgotPhoneSendVerifyCodeButton.setEnabled(true);
        mForgotPhoneSendVerifyCodeButton.setText(getString(R.string.register_verifiy_code_button));
    }

    @Override
    public void showVerifyCodeCountDownIndicator(int verifyCodeCountDownSec) {
        mForgotPhoneSendVerifyCodeButton.setEnabled(false);
        // The label is a format string filled with the remaining seconds, so a value of 30 puts 30
        // into the counting text. The button stays disabled while the countdown shows.
        mForgotPhoneSendVerifyCodeButton.setText(getString(R.string.register_verifiy_code_button_counting, verifyCodeCountDownSec));
    }

    @Override
    public void showSendVerifyCodeErrorIndicator(String msg, int code) {
        // Unmatched codes fall back to the message plus the code, so "busy" with 500 gives "busy
        // 500". Matched codes show a resource; 4001007 and 4001008 share one, as do 4001003 and
        // 4001004.
        String displayMSg = msg + " " + code;
        switch (code) {
            case 4001006:
                displayMSg = getString(R.string.register_email_exist_err_hint);
                break;
            case 4001007:
            case 4001008:
                displayMSg = getString(R.string.register_account_or_pwd_invalid_hint);
                break;
            case 4041011:
                displayMSg = getString(R.string.register_user_not_exist_hint);
                break;
            case 5031001:
                displayMSg = getString(R.string.register_service_err_hint);
                break;
            case 1001001:
                displayMSg = getString(R.string.register_net_err_hint);
                break;
            case 4001003:
            case 4001004:
                displayMSg = getString(R.string.error_invalid_verify_code);
                break;
        }

        showPromptDialog(displayMSg);
    }

    @Override
    public void onSendVerifyCodeSuccess(String account) {
        showShortToast(getString(R.string.register_send_verify_code_success));
    }

    @Override
    public void onSendVerifyCodeBegin(String account) {
        // Disables the button at once, before any countdown text is shown, so a second request
        // cannot start while this one is starting.
        mForgotPhoneSendVerifyCodeButton.setEnabled(false);
    }

    @Override
    public void showStartVerifyingVerifyCode() {
        showLoadingDialog();
    }

    @Override
    public void showErrorVerifyingVerifyCode(String msg, int code) {
        dismissLoadingDialog();
        // Verification errors reuse the send-code error mapping, so both flows show the same
        // message for the same code.
        showSendVerifyCodeErrorIndicator(msg, code);
    }

    @Override
    public void showSuccessVerifyingVerifyCode(String account, String vCode) {
        dismissLoadingDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_PHONE_NUMBER, account);
        args.putString(EXTRA_VERIFY_CODE, vCode);
        // This screen is not finished, so going back from step two returns here.
        startActivity(FindPwdByPhoneStepTwoActivity.class, args);
    }
}
