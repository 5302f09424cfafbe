/*
 * Second registration screen. It receives the phone number and verification code checked in step
 * one, collects a nickname, password and purchasing channel, and submits them through
 * PhoneRegisterViewPresenter. onCreate inflates the layout, injects the intent extras into
 * mAccount and mVerifyCode, then binds the views. The channel is picked from a bottom-sheet menu
 * whose selection sets the field's text and stores a key in its tag. The register handler
 * validates every input in a fixed order before calling the presenter, whose RegisterView
 * callbacks either open the result screen or map error codes to prompts.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.PhoneRegisterViewPresenter;
import cn.aldevia.kaichi.mvp.view.RegisterView;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.BottomSheetView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;

public class PhoneRegisterStepTwoActivity extends MvpBaseAppCompatActivity<PhoneRegisterViewPresenter> implements RegisterView {
    private static final String TAG = "RegisterActivity";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.register_nickname_edittext)
    protected EditText mNicknameEditText;

    @BindView(R.id.register_show_password_image)
    protected ImageView mShowPasswordImageView;

    @BindView(R.id.register_password_edittext)
    protected EditText mPasswordEditText;

    @BindView(R.id.register_purchasing_channel_edittext)
    protected EditText mPurchasingChannelEditText;

    /**
     * IntentInjector.inject fills these in onCreate from the extras that step one puts under the
     * same keys.
     */
    @InjectIntent(PhoneRegisterStepOneActivity.EXTRA_PHONE_NUMBER)
    private String mAccount;

    @InjectIntent(PhoneRegisterStepOneActivity.EXTRA_VERIFLY_CODE)
    private String mVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_step_two);
        // Injection runs before setupViews, so mAccount and mVerifyCode are set before any click
        // handler can read them.
        IntentInjector.inject(this);
        setupViews(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setupViews(View rootView) {
        ButterKnife.bind(this);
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
    protected PhoneRegisterViewPresenter createPresenterInstance() {
        return new PhoneRegisterViewPresenter(this);
    }

    @OnClick(R.id.register_purchasing_channel_edittext)
    public void onPurchasingChannelClicked() {
        BottomSheetFragment.newMenuInstance(R.menu.register_purchasing_channel_menu)
                .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
                    @Override
                    public void onBottomSheetItemClicked(int which) {
                        // -1 marks a menu id outside the five handled items; such a selection
                        // leaves the field and its tag unchanged.
                        int strid = -1;
                        switch (which) {
                            case R.id.register_purchasing_channel_tianmao:
                                strid = R.string.register_purchasing_channel_tianmao;
                                break;
                            case R.id.register_purchasing_channel_taobao:
                                strid = R.string.register_purchasing_channel_taobao;
                                break;
                            case R.id.register_purchasing_channel_jingdong:
                                strid = R.string.register_purchasing_channel_jingdong;
                                break;
                            case R.id.register_purchasing_channel_shop:
                                strid = R.string.register_purchasing_channel_shop;
                                break;
                            case R.id.register_purchasing_channel_others:
                                strid = R.string.register_purchasing_channel_others;
                                break;
                        }

                        // The tag holds the channel key sent on registration
                        if (strid != -1) {
                            // The text shows the readable channel name, while the tag from
                            // AppUtils.resolvePurchaseKey is what onRegisterButtonClicked reads.
                            // Until an item is picked, the tag is unset and registration stops at
                            // the channel check.
                            mPurchasingChannelEditText.setText(strid);
                            mPurchasingChannelEditText.setTag(AppUtils.resolvePurchaseKey(which));
                        }
                    }

                    @Override
                    public int colorIntForItem(int which) {
                        // Every menu item gets the same default text color, whatever its id.
                        return ContextCompat.getColor(PhoneRegisterStepTwoActivity.this.getContext(), R.color.karcher_text_default);
                    }
                }).show(getSupportFragmentManager());
    }

    @OnClick(R.id.register_show_password_image)
    public void onShowPasswordImageClicked() {
        LogUtil.d(TAG, "onShowPasswordImageClicked");

        // Masking is detected by the exact PasswordTransformationMethod class. When the field is
        // masked, the mask is removed and the image switches to the show icon; otherwise a new
        // mask is applied. Each tap therefore toggles between the two states.
        if (mPasswordEditText.getTransformationMethod() != null
                && mPasswordEditText.getTransformationMethod().getClass().equals(PasswordTransformationMethod.class)) {
            mPasswordEditText.setTransformationMethod(null);
            mShowPasswordImageView.setSelected(true);
            mShowPasswordImageView.setImageResource(R.mipmap.ic_show_pwd);
        } else {
            mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
            mShowPasswordImageView.setSelected(false);
            mShowPasswordImageView.setImageResource(R.mipmap.ic_hide_pwd);
        }
    }

    @OnClick(R.id.register_next_button)
    public void onRegisterButtonClicked() {
        // Validation runs top to bottom and stops at the first failing rule, showing a single
        // prompt. The nickname must be 1 to 20 characters after trimming. The account may be an
        // email or a phone number. The password is trimmed too and must be 6 to 16 characters, so
        // "abc12" (5 characters) fails. doRegisterPhone is called only when every rule passes.
        String nickname = mNicknameEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        String account = mAccount;
        String verifyCode = mVerifyCode;
        // The channel is read from the tag set by a bottom-sheet selection, not from the visible
        // text. TextUtils.isEmpty treats the null tag as empty.
        String purchasingChannel = (String) mPurchasingChannelEditText.getTag();

        if (TextUtils.isEmpty(nickname)) {
            showPromptDialog(getString(R.string.prompt_empty_nickname));
        } else if (nickname.length() < 1 || nickname.length() > 20) {
            showPromptDialog(getString(R.string.prompt_invaild_length_nickname));
        } else if (TextUtils.isEmpty(account)) {
            showPromptDialog(getString(R.string.prompt_empty_account));
        } else if (!CommonUtil.validateEmail(account) && !CommonUtil.validatePhoneNumber(account)) {
            showPromptDialog(getString(R.string.prompt_invalid_account));
        } else if (TextUtils.isEmpty(password)) {
            showPromptDialog(getString(R.string.prompt_empty_password));
        } else if (password.length() > 16 || password.length() < 6) {
            showPromptDialog(getString(R.string.prompt_invalid_password));
        } else if (TextUtils.isEmpty(verifyCode)) {
            showPromptDialog(getString(R.string.prompt_empty_verify_code));
        } else if (TextUtils.isEmpty(purchasingChannel)) {
            showPromptDialog(getString(R.string.prompt_empty_purchasing_channel));
        } else {
            mPresenter.doRegisterPhone(nickname, account, password, verifyCode, purchasingChannel);
        }
    }

    @Override
    public void showStartSendActivativeCodeIndicator() {

    }

    @Override
    public void showSendActivativeCodeIndicator() {
    }

    @Override
    public void showRegisterSuccessIndicator() {
        // The password is re-read from the field when registration succeeds, trimmed the same way
        // as at submission, and handed to login together with the account.
        String password = mPasswordEditText.getText().toString().trim();
        String account = mAccount;

        // The result screen forwards to login, which signs in with the new account
        Intent phoneRegisterResultIntent = new Intent(this, PhoneRegisterResultActivity.class);
        Intent loginActIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK combined with CLEAR_TASK makes login start a fresh task, which removes the
        // registration screens from the back stack once it launches.
        loginActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginActIntent.putExtra("EXTRA_AUTO_LOGIN_ACCOUNT", account);
        loginActIntent.putExtra("EXTRA_AUTO_LOGIN_PWD", password);
        // The login intent is not started here; it travels as an extra on the result screen's
        // intent.
        phoneRegisterResultIntent.putExtra("EXTRA_NEXT_INTENT", loginActIntent);

        startActivity(phoneRegisterResultIntent);
    }

    @Override
    public void showRegisterErrorIndicator(String msg, int code) {
        // Uses the same fallback as step one: the raw message and code unless the code is listed.
        // For example, code 4001005 shows the same hint as 4001006, and both 4001004 and 4001029
        // show the invalid-code message.
        String errorDesc = msg + " " + code;
        switch (code) {
            case 5031001:
                errorDesc = getString(R.string.register_service_err_hint);
                break;
            case 1001001:
                errorDesc = getString(R.string.register_net_err_hint);
                break;
            case 4001005:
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
            case 4001004:
            case 4001029:
                errorDesc = getString(R.string.error_invalid_verify_code);
                break;
        }

        showPromptDialog(errorDesc);
    }
}
