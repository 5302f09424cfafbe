/*
 * Checks a verification code and a password typed on this screen, then asks BindEmailViewPresenter
 * to bind the email address passed in the launching Intent's EXTRA_DATA extra. onCreate binds the
 * views, injects the extra into mBindEmail and then runs setupViews, which configures the toolbar
 * and forces the code field to lower case. The presenter drives the rest through three callbacks.
 * One shows a loading dialog at start. On success another dismisses it, opens ResultActivity with
 * a MainActivity follow-up Intent and finishes this screen, and on failure the third maps the
 * error code to a prompt.
 */
package cn.aldevia.kaichi.ui.module.personal;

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
import cn.aldevia.kaichi.mvp.presenter.BindEmailViewPresenter;
import cn.aldevia.kaichi.mvp.view.BindEmailView;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.login.ResultActivity;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.ui.AllLowerCaseInputFilter;

public class BindEmailActivity extends MvpBaseAppCompatActivity<BindEmailViewPresenter> implements BindEmailView {

    private final static String TAG = "BindEmailActivity";
    @BindView(R.id.bind_email_verify_code_edittext)
    EditText mBindEmailInputEdittext;
    @BindView(R.id.done_button)
    Button mBindEmailNextButton;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.bind_email_password_edittext)
    EditText mBindEmailPasswordEdittext;

    @InjectIntent("EXTRA_DATA")
    private String mBindEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        // Views must be bound before setupViews, which uses mToolbar and mBindEmailInputEdittext.
        ButterKnife.bind(this);
        IntentInjector.inject(this);
        setupViews(null);
    }

    @Override
    protected BindEmailViewPresenter createPresenterInstance() {
        return new BindEmailViewPresenter(this);
    }

    @Override
    public void setupViews(View rootView) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setFilters replaces any filters already on the field with the lower-casing one, so the
        // code is entered in lower case.
        mBindEmailInputEdittext.setFilters(new InputFilter[]{new AllLowerCaseInputFilter()});
    }

    @Override
    public Context getContext() {
        return this;
    }

    @OnClick(R.id.done_button)
    public void onNextButtonClick() {
        // Both values are trimmed, so surrounding spaces neither count toward the length checks
        // nor get sent.
        String pwd = mBindEmailPasswordEdittext.getText().toString().trim();
        String code = mBindEmailInputEdittext.getText().toString().trim();

        if (TextUtils.isEmpty(code)) {
            showPromptDialog(getString(R.string.register_bind_empty_verfycode));
        } else if (code.length() != 6) {
            showPromptDialog(getString(R.string.error_invalid_verify_code));
        } else if (TextUtils.isEmpty(pwd)) {
            showPromptDialog(getString(R.string.person_change_password_empty_curpwd));
        } else if (pwd.length() > 16 || pwd.length() < 6) {
            showPromptDialog(getString(R.string.error_bind_phone_incorrect_password));
        } else {
            // The email is the one from the Intent extra, not anything typed on this screen.
            mPresenter.doBindEmail(mBindEmail, code, pwd);
        }
    }

    @Override
    public void showStartBindingEmail(String email) {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showSuccessBindingEmail(String email) {
        dismissLoadingDialog();
        // ResultActivity receives an image, a title and a button label, plus the Intent to start
        // next.
        Intent resultIntent = new Intent(this, ResultActivity.class);
        resultIntent.putExtra("EXTRA_IMAGE_RESID", R.mipmap.ic_success);
        resultIntent.putExtra("EXTRA_TITLE_TEXT", getString(R.string.bind_email_success));
        resultIntent.putExtra("EXTRA_BUTTON_TITLE", getString(R.string.dialog_finish));

        Intent nextIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK make MainActivity the root of a fresh task, and intent_tag
        // "personal_info" is passed along to it.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        nextIntent.putExtra("intent_tag", "personal_info");
        resultIntent.putExtra("EXTRA_NEXT_INTENT", nextIntent);
        startActivity(resultIntent);
        // Finishing removes this screen, so it is not left behind the result screen.
        finish();
    }

    @Override
    public void showErrorBindingEmail(int code, String email) {
        // Fallback for unlisted codes, for example email "a@b" with code 999 shows "a@b 999".
        // Several listed codes share one message, such as the five mapped to
        // register_email_exist_err_hint.
        String tips = email + " " + code;
        switch (code) {
            case 1001001:
                tips = getString(R.string.register_net_err_hint);
                break;

            case 4001001:
            case 4001005:
            case 4001006:
            case 4001094:
            case 4001096:
                tips = getString(R.string.register_email_exist_err_hint);
                break;

            case 4001004:
                tips = getString(R.string.bind_phone_invaild_verify_code);
                break;

            case 4001007:
            case 4001008:
                tips = getString(R.string.error_bind_phone_incorrect_password);
                break;

            case 4001028:
            case 4001029:
                tips = getString(R.string.error_invalid_verify_code);
                break;

            case 4041011:
                tips = getString(R.string.register_user_not_exist_hint);
                break;
            case 5031001:
                tips = getString(R.string.register_service_err_hint);
                break;
        }
        showPromptDialog(tips);
    }
}
