/*
 * Binds a phone number to the account. The user enters a number, requests an SMS code, types the
 * code and a password, then submits. Two presenters share the work. The base-class
 * BindPhoneViewPresenter performs the bind and answers through the BindPhoneView callbacks. A
 * BindPhoneVerifyCodePresenter created in onCreate sends codes and runs the countdown, which
 * drives the send button through the VerifyCodeView callbacks. On success the screen opens
 * ResultActivity with a follow-up MainActivity intent and then finishes. The countdown is stopped
 * in onStop.
 */
package cn.aldevia.kaichi.ui.module.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.BindPhoneVerifyCodePresenter;
import cn.aldevia.kaichi.mvp.presenter.BindPhoneViewPresenter;
import cn.aldevia.kaichi.mvp.view.BindPhoneView;
import cn.aldevia.kaichi.mvp.view.VerifyCodeView;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.login.ResultActivity;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;

public class BindPhoneActivity extends MvpBaseAppCompatActivity<BindPhoneViewPresenter>
        implements VerifyCodeView, BindPhoneView {
    private static final String TAG = "BindPhoneActivity";

    @BindView(R.id.bind_phone_number_edittext)
    EditText mPhoneNumberEdittext;
    @BindView(R.id.bind_phone_verify_code_edittext)
    EditText mVerifyCodeEdittext;
    @BindView(R.id.bind_phone_send_verify_code_button)
    Button mVerifyCodeButton;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.bind_phone_password_edittext)
    EditText mBindPhonePasswordEdittext;
    @BindView(R.id.show_password_image)
    ImageView mShowPasswordImage;


    /**
     * Set only in onCreate, not by the base class, and onStop relies on it being non-null.
     */
    private BindPhoneVerifyCodePresenter mVerifyCodeViewPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ButterKnife.bind(this);

        setupViews(null);

        //验证码相关
        mVerifyCodeViewPresenter = new BindPhoneVerifyCodePresenter(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here keeps the countdown from running while the screen is not visible.
        mVerifyCodeViewPresenter.stopCounting();
    }

    @Override
    protected BindPhoneViewPresenter createPresenterInstance() {
        return new BindPhoneViewPresenter(this);
    }

    @Override
    public void resetVerifyCodeCountdown(int verifyCodeCountDownSec) {
        mVerifyCodeButton.setEnabled(true);
        mVerifyCodeButton.setText(getString(R.string.register_verifiy_code_button));
    }

    @Override
    public void showVerifyCodeCountDownIndicator(int curCountDown) {
        mVerifyCodeButton.setEnabled(false);
        // The current seconds fill the counting string's format argument, so 42 shows the label
        // with 42 in it.
        mVerifyCodeButton.setText(getString(R.string.register_verifiy_code_button_counting, curCountDown));
    }

    @Override
    public void showSendVerifyCodeErrorIndicator(String error, int code) {
        // Codes without a case keep this default: error "fail" with code 7 shows "fail 7".
        String errorHint = error + " " + code;
        switch (code) {
            case 5031001:
                errorHint = getString(R.string.register_service_err_hint);
                break;
            case 4001005:
            case 4001006:
            case 4001094:
                errorHint = getString(R.string.register_email_exist_err_hint);
                break;
            case 4001007:
            case 4001008:
                errorHint = getString(R.string.register_account_or_pwd_invalid_hint);
                break;
            case 4041011:
                errorHint = getString(R.string.register_user_not_exist_hint);
                break;
            case 4001004:
                errorHint = getString(R.string.bind_phone_invaild_verify_code);
                break;
            case 1001001:
                errorHint = getString(R.string.register_net_err_hint);
                break;
        }
        showPromptDialog(errorHint);
    }

    @Override
    public void onSendVerifyCodeSuccess(String phone) {
        showShortToast(getString(R.string.register_send_verify_code_success));
    }

    @Override
    public void onSendVerifyCodeBegin(String phone) {
        // Disabling the button at once stops a second request from starting before the countdown
        // callbacks take over the button.
        mVerifyCodeButton.setEnabled(false);
    }


    @Override
    public void setupViews(View rootView) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showStartBindIndicator(String phone) {
        showLoadingDialog();
    }

    @Override
    public void showBindSuccessIndicator(String phone) {
        // ResultActivity receives an image, a title, a button label and, under
        // "EXTRA_NEXT_INTENT", a ready-made intent for the next screen.
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("EXTRA_IMAGE_RESID", R.mipmap.ic_success);
        intent.putExtra("EXTRA_TITLE_TEXT", getString(R.string.bind_phone_success));
        intent.putExtra("EXTRA_BUTTON_TITLE", getString(R.string.dialog_finish));

        Intent nextIntent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task when the nested intent is
        // started, so MainActivity becomes the task's only activity.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        nextIntent.putExtra("intent_tag", "personal_info");
        intent.putExtra("EXTRA_NEXT_INTENT", nextIntent);
        startActivity(intent);
        // Finishing removes this screen, so Back from the result screen does not return to the
        // bind form.
        finish();
    }

    @Override
    public void showBindErrorIndicator(String phone, String error, int code) {
        String errorHint = error + " " + code;
        // This mapping differs from the send-code mapping. It also covers 4001001, 4001096 and
        // 4001028, and it maps 4001007/4001008 to the incorrect-password string.
        switch (code) {
            case 4041011:
                errorHint = getString(R.string.register_user_not_exist_hint);
                break;
            case 5031001:
                errorHint = getString(R.string.register_service_err_hint);
                break;
            case 4001001:
            case 4001005:
            case 4001006:
            case 4001094:
            case 4001096:
                errorHint = getString(R.string.register_email_exist_err_hint);
                break;
            case 4001007:
            case 4001008:
                errorHint = getString(R.string.error_bind_phone_incorrect_password);
                break;
            case 4001028:
                errorHint = getString(R.string.error_invalid_verify_code);
                break;
            case 1001001:
                errorHint = getString(R.string.register_net_err_hint);
                break;
            case 4001004:
                errorHint = getString(R.string.bind_phone_invaild_verify_code);
                break;
        }
        showPromptDialog(errorHint);
    }

    @OnClick(R.id.bind_phone_bind_button)
    public void onPhoneBindButtonClicked() {
        LogUtil.d(TAG, "onPhoneBindButtonClicked");
        String phone = mPhoneNumberEdittext.getText().toString().trim();
        String verifyCode = mVerifyCodeEdittext.getText().toString().trim();
        String password = mBindPhonePasswordEdittext.getText().toString().trim();
        // Checks run in order, and the first failure prompts and returns. An empty or malformed
        // phone gets the same message. The code must be non-empty and exactly 6 characters, so
        // "12345" fails. The password must be non-empty and 6 to 16 characters inclusive, so 17
        // characters fails.
        if (TextUtils.isEmpty(phone)) {
            showPromptDialog(getString(R.string.register_verifiy_code_Empty_phone));
            return;
        } else if (!CommonUtil.validatePhoneNumber(phone)) {
            showPromptDialog(getString(R.string.register_verifiy_code_Empty_phone));
            return;
        } else if (TextUtils.isEmpty(verifyCode)) {
            showPromptDialog(getString(R.string.register_bind_empty_verfycode));
            return;
        } else if (verifyCode.length() != 6) {
            showPromptDialog(getString(R.string.error_invalid_verify_code));
            return;
        } else if (TextUtils.isEmpty(password)) {
            showPromptDialog(getString(R.string.person_change_password_empty_curpwd));
            return;
        } else if (password.length() > 16 || password.length() < 6) {
            showPromptDialog(getString(R.string.error_bind_phone_incorrect_password));
            return;
        }
        // Only input that passed every check reaches the presenter, and all three values are
        // trimmed.
        mPresenter.doBind(phone, verifyCode, password);
    }

    @OnClick(R.id.bind_phone_send_verify_code_button)
    public void onSendVerifyCodeButtonClicked() {
        String account = mPhoneNumberEdittext.getText().toString().trim();
        // An empty number and a malformed number get different prompts here, unlike in
        // onPhoneBindButtonClicked.
        if (TextUtils.isEmpty(account)) {
            showPromptDialog(getString(R.string.register_verifiy_code_Empty_phone));
        } else if (!CommonUtil.validatePhoneNumber(account)) {
            showPromptDialog(getString(R.string.register_phone_hint));
        } else {
            // The presenter receives only a non-empty number that passed validatePhoneNumber.
            mVerifyCodeViewPresenter.setupVerifyCodeProcess(account);
        }
    }

    @OnClick(R.id.show_password_image)
    public void onShowPasswordImageClicked() {
        // A null transformation, or any transformation that is not exactly
        // PasswordTransformationMethod, counts as visible. In that case the click masks the text
        // and shows the hide icon; otherwise it unmasks the text and shows the show icon.
        if (mBindPhonePasswordEdittext.getTransformationMethod() == null ||
                !mBindPhonePasswordEdittext.getTransformationMethod().getClass().equals(PasswordTransformationMethod.class)) {
            mBindPhonePasswordEdittext.setTransformationMethod(new PasswordTransformationMethod());
            mShowPasswordImage.setSelected(false);
            mShowPasswordImage.setImageResource(R.mipmap.ic_hide_pwd);
        } else {
            mBindPhonePasswordEdittext.setTransformationMethod(null);
            mShowPasswordImage.setSelected(true);
            mShowPasswordImage.setImageResource(R.mipmap.ic_show_pwd);
        }
    }
}
