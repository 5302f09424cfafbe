/*
 * Lets a user ask for a password reset link by email. The typed address may be prefilled from
 * EXTRA_EMAIL, and an input filter forces it to lower case. It is checked on the device and then
 * handed to the presenter, which answers through the FindPasswordEmailView callbacks: a loading
 * dialog while the request runs, a prompt on error, and on success a move to
 * FindPwdByEmailResultActivity. That screen gets the address and a login intent to open next.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.FindPasswordEmailViewPresenter;
import cn.aldevia.kaichi.mvp.view.FindPasswordEmailView;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.ui.AllLowerCaseInputFilter;
import com.legendmohe.rappid.util.CommonUtil;

public class FindPwdByEmailActivity extends MvpBaseAppCompatActivity<FindPasswordEmailViewPresenter>
        implements FindPasswordEmailView {
    private static final String TAG = "FindPwdByEmailActivity";

    @BindView(R.id.forgot_email_input_edittext)
    EditText mForgotEmailInputEdittext;
    @BindView(R.id.forgot_email_next_button)
    Button mForgotEmailNextButton;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_by_email);
        ButterKnife.bind(this);
        setupViews(null);
        // Runs after ButterKnife.bind so that injectEmail can write into the bound input field.
        IntentInjector.inject(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @InjectIntent(EXTRA_EMAIL)
    public void injectEmail(String email) {
        mForgotEmailInputEdittext.setText(email);
    }

    @Override
    protected FindPasswordEmailViewPresenter createPresenterInstance() {
        return new FindPasswordEmailViewPresenter(this);
    }

    @Override
    public void setupViews(View view) {
        ButterKnife.bind(this);
        // setFilters replaces the field's filter array, so the lower-casing filter is the only
        // input filter left on it.
        mForgotEmailInputEdittext.setFilters(new InputFilter[]{new AllLowerCaseInputFilter()});
    }

    @Override
    public Context getContext() {
        return this;
    }

    @OnClick(R.id.forgot_email_next_button)
    public void onNextButtonClick() {
        // trim drops surrounding spaces, so input made only of spaces counts as empty and gets the
        // empty-email prompt, not the invalid-format one.
        String email = mForgotEmailInputEdittext.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            showPromptDialog(getString(R.string.prompt_empty_email));
            return;
        } else if (!CommonUtil.validateEmail(email)) {
            showPromptDialog(getString(R.string.error_invalid_email));
            return;
        }

        mPresenter.doSendResetPasswordLink(email);
    }

    @Override
    public void showStartSendingEmail(String email) {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showSuccessSendingEmail(String email) {
        dismissLoadingDialog();

        // The extra keys "EXTRA_EMAIL_ACCOUNT" and "EXTRA_NEXT_INTENT" are written as literals
        // here; they match the constants of the same names on EmailRegisterResultActivity.
        Intent nextIntent = new Intent(this, FindPwdByEmailResultActivity.class);
        nextIntent.putExtra("EXTRA_EMAIL_ACCOUNT", email);
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the login screen start in a fresh task and
        // clears the activities that were in it.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        nextIntent.putExtra("EXTRA_NEXT_INTENT", loginIntent);
        startActivity(nextIntent);
        // This screen finishes right away, so going back from the result screen does not return to
        // the email form.
        finish();
    }

    @Override
    public void showErrorSendingEmail(String msg, int code) {
        dismissLoadingDialog();
        // Unmatched codes fall back to the raw message and code, so msg "error" with code 7 gives
        // "error 7". Matched codes show a string resource instead.
        String displayMSg = msg + " " + code;
        switch (code) {
            case 4041011:
                displayMSg = getString(R.string.register_email_not_exist_hint);
                break;
            case 5031001:
                displayMSg = getString(R.string.register_service_err_hint);
                break;
            case 1001001:
                displayMSg = getString(R.string.register_net_err_hint);
                break;
            case 4001032:
                displayMSg = getString(R.string.error_user_email_not_vaild);
                break;
        }
        showPromptDialog(displayMSg);
    }
}
