/*
 * Takes an email address or phone number and asks the presenter to share the device from the
 * launching intent with that account. onShareButtonClick checks the trimmed input locally before
 * calling the presenter, which answers through showStartSharing, showErrorSharing or
 * showSuccessSharing. After success the user is told the request awaits approval, and the screen
 * closes when that dialog is dismissed.
 */
package cn.aldevia.kaichi.ui.module.device;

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

import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.presenter.DeviceShareTargetViewPresenter;
import cn.aldevia.kaichi.mvp.view.DeviceShareTargetView;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.ui.AllLowerCaseInputFilter;
import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.util.CommonUtil;

public class DeviceShareTargetActivity extends MvpBaseAppCompatActivity<DeviceShareTargetViewPresenter> implements DeviceShareTargetView {

    @BindView(R.id.account_editText)
    EditText mAccountEditText;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_device_share_target);
        ButterKnife.bind(this);
        // setupViews here does not use mDevice, so it can run before the intent is read.
        setupViews(null);
        if (getIntent() == null) {
            throw new NullPointerException("device is not passed here");
        }
        mDevice = (Device) getIntent().getSerializableExtra("EXTRA_DATA");
        mPresenter.setDevice(mDevice);
    }

    @Override
    public void setupViews(View rootView) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // setFilters replaces any filters set in the layout, so AllLowerCaseInputFilter is the
        // field's only filter.
        mAccountEditText.setFilters(new InputFilter[] { new AllLowerCaseInputFilter() });
    }

    @Override
    protected DeviceShareTargetViewPresenter createPresenterInstance() {
        return new DeviceShareTargetViewPresenter(this);
    }

    @OnClick(R.id.share_button)
    public void onShareButtonClick() {
        String account = mAccountEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showPromptDialog(getString(R.string.device_share_target_have_fun_together));
        } else {
            // The account is accepted if either the email check or the phone check passes.
            if (!CommonUtil.validateEmail(account) && !CommonUtil.validatePhoneNumber(account)) {
                showPromptDialog(getString(R.string.prompt_invalid_account));
            } else if (account.equalsIgnoreCase(UserManager.getInstance().getPhone()) ||
                account.equalsIgnoreCase(UserManager.getInstance().getEmail()) ||
                    account.equalsIgnoreCase(UserManager.getInstance().getAccount())) {
                showPromptDialog(getString(R.string.share_request_error_share_to_yourself));
            } else {
                mPresenter.doShareDevice(account);
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showStartSharing() {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showErrorSharing(String msg) {
        showPromptDialog(getString(R.string.register_user_not_exist_hint));
    }

    @Override
    public void showSuccessSharing() {
        String msg = getString(R.string.device_share_waiting_for_approval);
        // The activity closes only when the dialog is dismissed, not when the share succeeds.
        getDialogProvider().createPromptDialogFragment(msg).setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
            @Override
            public void onDialogDismiss(DialogInterface dialog) {
                // The field is cleared before finish, so no typed account remains on screen while
                // it closes.
                mAccountEditText.setText("");
                DeviceShareTargetActivity.this.finish();
            }
        }).show(getSupportFragmentManager());
    }
}
