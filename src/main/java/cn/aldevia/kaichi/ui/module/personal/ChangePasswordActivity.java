package cn.aldevia.kaichi.ui.module.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.ChangePasswordViewPresenter;
import cn.aldevia.kaichi.mvp.view.ChangePasswordView;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.ui.BaseDialogFragment;

/**
 * Changes the password of a user who has one: current password, new password twice (6 to 16
 * characters, as InitPasswordActivity checks). Closes after the success prompt.
 */
public class ChangePasswordActivity extends MvpBaseAppCompatActivity<ChangePasswordViewPresenter> implements ChangePasswordView {
    private static final String TAG = "ChangePasswordActivity";

    private EditText mCurrentPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mConfirmPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Must run after setContentView, or every findViewById here returns null. Views are looked
        // up on the activity, so no root view is passed.
        setupViews(null);
    }

    @Override
    protected ChangePasswordViewPresenter createPresenterInstance() {
        return new ChangePasswordViewPresenter(this);
    }

    @Override
    public void setupViews(View rootView) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is only non-null after setSupportActionBar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.person_info_item_passowrd);
        mCurrentPasswordEditText = (EditText) findViewById(R.id.change_password_current_edittext);
        mNewPasswordEditText = (EditText) findViewById(R.id.change_password_new_edittext);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.change_password_confirm_edittext);
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptChangePassword();
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void attemptChangePassword() {
        // Fields are trimmed, so a field of only spaces counts as empty, and outer spaces never
        // reach the presenter or count toward the length.
        String curPwd = mCurrentPasswordEditText.getText().toString().trim();
        String newPwd = mNewPasswordEditText.getText().toString().trim();
        String confirmPwd = mConfirmPasswordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(curPwd)) {
            showPromptDialog(getString(R.string.person_change_password_empty_curpwd));
        } else if (TextUtils.isEmpty(newPwd)) {
            showPromptDialog(getString(R.string.prompt_password));
        } else if (newPwd.length() > 16 || newPwd.length() < 6) {
            showPromptDialog(getString(R.string.prompt_invalid_password));
        } else if (!newPwd.equals(confirmPwd)) {
            showPromptDialog(getString(R.string.person_change_password_not_confirm));
        } else {
            // A request is made only when every check above passes. The result comes back through
            // the three callbacks below.
            mPresenter.doChangePassword(curPwd, newPwd);
        }
    }

    @Override
    public void onStartChangePassowrd() {
        showLoadingDialog();
    }

    @Override
    public void onSuccessChangePassword() {
        dismissLoadingDialog();
        showPromptDialog(getString(R.string.change_password_success))
                .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialog) {
                        // The screen closes only once the success prompt is dismissed, so the user
                        // sees it first.
                        finish();
                    }
                });
    }

    @Override
    public void onErrorChangePassword(String message, int errorCode) {
        dismissLoadingDialog();
        // The code follows the message after a space: message "x" with code 5 shows "x 5". The
        // screen stays open for another try.
        showPromptDialog(message + " " + errorCode);
    }
}
