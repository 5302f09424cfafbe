/*
 * Lets the user enter an email address to bind, checks it, and asks the presenter to send a
 * verification code after the user confirms in a dialog. The presenter reports back through the
 * BindEmailView callbacks: a loading dialog, a success prompt, or an error prompt whose code is
 * mapped to a local string. A second button skips sending and opens BindEmailActivity with the
 * typed address under "EXTRA_DATA". Views must be bound before setupViews runs, because setupViews
 * uses both bound fields.
 */
package cn.aldevia.kaichi.ui.module.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.BindEmailVerifyCodePresenter;
import cn.aldevia.kaichi.mvp.view.BindEmailView;
import cn.aldevia.kaichi.ui.custom.CustomConfirmDialog;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.ui.AllLowerCaseInputFilter;
import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.util.CommonUtil;

public class BindEmailSendCodeActivity extends MvpBaseAppCompatActivity<BindEmailVerifyCodePresenter> implements BindEmailView {
    private static final String TAG = "BindEmailActivity";

    @BindView(R.id.bind_email_input_edittext)
    EditText mBindEmailInputEdittext;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email_send_code);
        // This must run before setupViews, which dereferences mToolbar and the email input.
        ButterKnife.bind(this);
        setupViews(null);
    }

    @Override
    protected BindEmailVerifyCodePresenter createPresenterInstance() {
        return new BindEmailVerifyCodePresenter(this);
    }


    @Override
    public void setupViews(View rootView) {
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar just installed, so it is non-null at this point.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // setFilters replaces the field's whole filter array, so this filter is the only one left
        // on the input.
        mBindEmailInputEdittext.setFilters(new InputFilter[]{
                new AllLowerCaseInputFilter()
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @OnClick(R.id.send_code_button)
    public void onNextButtonClick() {
        final String email = mBindEmailInputEdittext.getText().toString().trim();
        // The empty case is tested first so it gets its own prompt instead of the invalid-email
        // one.
        if (TextUtils.isEmpty(email)) {
            showPromptDialog(getString(R.string.prompt_empty_email));
            return;
        } else if (!CommonUtil.validateEmail(email)) {
            showPromptDialog(getString(R.string.error_invalid_email));
            return;
        }
        //确认注册邮箱
        CustomConfirmDialog.newInstance(getString(R.string.bind_email_confirm_email, email)).setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Only a which value of 1 sends the code, and any other value does nothing here.
                switch (which) {
                    case 1:
                        //发送验证码
                        mPresenter.doSendVerifyCode(email);
                        break;
                }
            }
        }).show(getSupportFragmentManager(), "PromptDialogFragment");
    }


    @Override
    public void showStartBindingEmail(final String email) {
        // The email argument is not used, and the method only shows a loading dialog.
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showSuccessBindingEmail(String email) {
        // On success the method only shows a prompt, and the have-received button is how the user
        // moves on.
        showPromptDialog(getString(R.string.bind_email_verify_code_sent));
    }

    @Override
    public void showErrorBindingEmail(int code, String message) {
        // Known result codes are replaced by local strings. Any other code appends to the incoming
        // message: message "Bad" with code 7 becomes "Bad 7".
        switch (code) {
            case 4041011:
                message = getString(R.string.register_user_not_exist_hint);
                break;
            case 4001005:
            case 4001006:
            case 4001094:
            case 4001096:
                message = getString(R.string.register_email_exist_err_hint);
                break;
            case 5031001:
                message = getString(R.string.register_service_err_hint);
                break;
            case 4001007:
            case 4001008:
                message = getString(R.string.register_account_or_pwd_invalid_hint);
                break;
            case 1001001:
                message = getString(R.string.register_net_err_hint);
                break;
            case 4001004:
                message = getString(R.string.bind_phone_invaild_verify_code);
                break;
            default:
                message += " " + code;
                break;
        }
        showPromptDialog(message);
    }

    @OnClick(R.id.have_received_button)
    public void onHaveReceivedButtonClick() {
        // This text is not trimmed, so the address is passed on exactly as typed.
        final String email = mBindEmailInputEdittext.getText().toString();
        // An empty address and a malformed address both show the same invalid-email prompt.
        if (!TextUtils.isEmpty(email) && CommonUtil.validateEmail(email)) {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_DATA", email);
            startActivity(BindEmailActivity.class, bundle);
        } else {
            showPromptDialog(getString(R.string.error_invalid_email));
        }
    }
}
