/*
 * Second step of resetting a password by phone: the phone number and verification code arrive as
 * intent extras, the user types a new password, and the presenter is asked to reset it.
 * onNextButtonClick validates the inputs in a fixed order and shows a prompt for the first failure
 * only. The showStartVerifying, showErrorVerifying and showSuccessVerifying callbacks open and
 * close the loading dialog. On success, a result screen is started with an intent that leads back
 * to login in a fresh task, and this screen finishes.
 */
package cn.aldevia.kaichi.ui.module.login;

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
import cn.aldevia.kaichi.mvp.presenter.FindPasswordPhoneViewPresenter;
import cn.aldevia.kaichi.mvp.view.FindPasswordPhoneView;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.util.CommonUtil;

public class FindPwdByPhoneStepTwoActivity extends MvpBaseAppCompatActivity<FindPasswordPhoneViewPresenter> implements FindPasswordPhoneView {
    private static final String TAG = FindPwdByPhoneStepTwoActivity.class.getSimpleName();

    private static final int REQUEST_CODE_FINISH_RESET_PASSWORD = 1;
    @BindView(R.id.forgot_phone_password_textview)
    EditText mForgotPhonePasswordTextview;
    @BindView(R.id.forgot_phone_show_password_image)
    ImageView mForgotPhoneShowPasswordImage;
    @BindView(R.id.forgot_phone_next_button)
    Button mForgotPhoneBindButton;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @InjectIntent("EXTRA_PHONE_NUMBER")
    private String mPhoneNumber;

    @InjectIntent("EXTRA_VERIFY_CODE")
    private String mVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_by_phone_step_two);
        ButterKnife.bind(this);
        setupViews(null);
        // Fills mPhoneNumber and mVerifyCode from the extras named in their annotations, so the
        // fields must not be read before this call.
        IntentInjector.inject(this);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar set just above, so these calls must stay after
        // setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected FindPasswordPhoneViewPresenter createPresenterInstance() {
        return new FindPasswordPhoneViewPresenter(this);
    }

    @Override
    public void showStartVerifying(String email) {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showErrorVerifying(String email, int errno) {
        dismissLoadingDialog();
        // Fallback text for codes the switch does not list: the email argument and the code joined
        // by a space, for example "user 7".
        String errMsg = email + " " + errno;
        switch (errno) {
            case 1001001:
                errMsg = getString(R.string.register_net_err_hint);
                break;
            case 4041011:
                errMsg = getString(R.string.register_user_not_exist_hint);
                break;
            // These two codes share one message by falling through.
            case 4001004:
            case 4001029:
                errMsg = getString(R.string.error_invalid_verify_code);
                break;
            case 5031001:
                errMsg = getString(R.string.register_service_err_hint);
                break;
            default:
                break;
        }
        showPromptDialog(errMsg);
    }

    @Override
    public void showSuccessVerifying(String email) {
        dismissLoadingDialog();

        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("EXTRA_IMAGE_RESID", R.mipmap.ic_success);
        intent.putExtra("EXTRA_TITLE_TEXT", getString(R.string.forgot_sent_reset_phone_title));
        intent.putExtra("EXTRA_DETAIL_TEXT", getString(R.string.forgot_sent_reset_phone_detail));
        intent.putExtra("EXTRA_BUTTON_TITLE", getString(R.string.dialog_done));
        // Not started here but handed to the result screen as an extra; if it is started, NEW_TASK
        // with CLEAR_TASK replaces the existing task with login, so back cannot return to the
        // reset steps.
        Intent nextIntent = new Intent(this, LoginActivity.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXTRA_NEXT_INTENT", nextIntent);
        startActivity(intent);
        // Finishing removes the password form from the back stack once the reset succeeds.
        finish();
    }

    @Override
    public void setupViews(View view) {
        ButterKnife.bind(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @OnClick(R.id.forgot_phone_show_password_image)
    public void onShowPasswordImageClick() {
        // Only the exact PasswordTransformationMethod class counts as masked. null, a subclass or
        // any other method takes the else branch and gets masked.
        if (mForgotPhonePasswordTextview.getTransformationMethod() != null
                && mForgotPhonePasswordTextview.getTransformationMethod().getClass().equals(PasswordTransformationMethod.class)) {
            // A null transformation shows plain text; the selected state and icon are switched
            // together so the image matches the visibility.
            mForgotPhonePasswordTextview.setTransformationMethod(null);
            mForgotPhoneShowPasswordImage.setSelected(true);
            mForgotPhoneShowPasswordImage.setImageResource(R.mipmap.ic_show_pwd);
        } else {
            mForgotPhonePasswordTextview.setTransformationMethod(new PasswordTransformationMethod());
            mForgotPhoneShowPasswordImage.setSelected(false);
            mForgotPhoneShowPasswordImage.setImageResource(R.mipmap.ic_hide_pwd);
        }
    }

    @OnClick(R.id.forgot_phone_next_button)
    public void onNextButtonClick() {
        String phoneNumber = mPhoneNumber;
        // Trimmed, so leading and trailing spaces neither count toward the length limit nor get
        // sent.
        String password = mForgotPhonePasswordTextview.getText().toString().trim();
        String code = mVerifyCode;

        // Checks run in this order and only the first failure is shown; the phone and code prompts
        // can only appear when those extras were missing or malformed.
        if (TextUtils.isEmpty(phoneNumber)) {
            showPromptDialog(getString(R.string.register_verifiy_code_Empty_phone));
        } else if (!CommonUtil.validatePhoneNumber(phoneNumber)) {
            showPromptDialog(getString(R.string.prompt_invalid_account));
        } else if (TextUtils.isEmpty(code)) {
            showPromptDialog(getString(R.string.prompt_empty_verify_code));
        } else if (TextUtils.isEmpty(password)) {
            showPromptDialog(getString(R.string.prompt_empty_password));
        } else if (password.length() > 16 || password.length() < 6) {
            showPromptDialog(getString(R.string.prompt_invalid_password));
        } else {
            mPresenter.doResetPassword(phoneNumber, code, password);
        }
    }
}
