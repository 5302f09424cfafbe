/*
 * Runs the email sign-up screen. The user enters a nickname, email and password, picks a
 * purchasing channel from a bottom sheet, and can toggle password visibility.
 * onRegisterButtonClicked validates the inputs in a fixed order. When all checks pass, it records
 * them in an EmailRegisterRequest and asks EmailRegisterViewPresenter to register. The presenter's
 * RegisterView callbacks show or dismiss the loading dialog, then either show a mapped error
 * message or open EmailRegisterResultActivity with the request and a follow-on login intent.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.EmailRegisterViewPresenter;
import cn.aldevia.kaichi.mvp.view.RegisterView;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.BottomSheetView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.ui.AllLowerCaseInputFilter;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.UIUtil;

import java.io.Serializable;

public class EmailRegisterActivity extends MvpBaseAppCompatActivity<EmailRegisterViewPresenter> implements RegisterView {
    private static final String TAG = "RegisterActivity";

    @BindView(R.id.register_nickname_edittext)
    protected EditText mNicknameEditText;

    @BindView(R.id.register_account_edittext)
    protected EditText mAccountEditText;

    @BindView(R.id.register_password_edittext)
    protected EditText mPasswordEditText;

    @BindView(R.id.register_show_password_image)
    protected ImageView mShowPasswordImageView;

    @BindView(R.id.register_purchasing_channel_edittext)
    protected TextView mPurchasingChannelEditText;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Set only when registration passes validation and null until then; it is later serialized
     * into the result screen's intent.
     */
    private EmailRegisterRequest mEmailRegisterRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setupViews, because binding looks views up in the content view and
        // fails on any missing required id.
        setContentView(R.layout.activity_email_register);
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
        // Fills the @BindView fields and click handlers; the lines below use mToolbar and
        // mAccountEditText, so binding must come first.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar shows only an up arrow, without the activity title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // setFilters replaces any filters set in the layout, such as a maximum length, with
        // AllLowerCaseInputFilter alone.
        mAccountEditText.setFilters(new InputFilter[]{new AllLowerCaseInputFilter()});
    }

    @Override
    public Context getContext() {
        // Lets the presenter and the color lookups use the activity as their Context.
        return this;
    }

    @Override
    protected EmailRegisterViewPresenter createPresenterInstance() {
        return new EmailRegisterViewPresenter(this);
    }

    @OnClick(R.id.register_purchasing_channel_edittext)
    public void onPurchasingChannelClicked() {
        // Hides the keyboard before the bottom sheet opens.
        UIUtil.hideSoftKeyboard(getWindow());
        BottomSheetFragment.newMenuInstance(R.menu.register_purchasing_channel_menu)
                .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
                    @Override
                    public int colorIntForItem(int id) {
                        return ContextCompat.getColor(getContext(), R.color.karcher_text_default);
                    }

                    @Override
                    public void onBottomSheetItemClicked(int id) {
                        // -1 marks an id outside the five channel items, so an unknown selection
                        // leaves the field as it was.
                        int result = -1;
                        switch (id) {
                            case R.id.register_purchasing_channel_tianmao:
                                result = R.string.register_purchasing_channel_tianmao;
                                break;
                            case R.id.register_purchasing_channel_taobao:
                                result = R.string.register_purchasing_channel_taobao;
                                break;
                            case R.id.register_purchasing_channel_jingdong:
                                result = R.string.register_purchasing_channel_jingdong;
                                break;
                            case R.id.register_purchasing_channel_shop:
                                result = R.string.register_purchasing_channel_shop;
                                break;

                            case R.id.register_purchasing_channel_others:
                                result = R.string.register_purchasing_channel_others;
                                break;
                        }

                        if (result != -1) {
                            // The field shows the channel's display string, while its tag holds
                            // the key from AppUtils.resolvePurchaseKey, and registration reads the
                            // tag, not the text. Picking the others item, for example, shows
                            // register_purchasing_channel_others and tags the field with
                            // resolvePurchaseKey of that item's id.
                            mPurchasingChannelEditText.setText(result);
                            mPurchasingChannelEditText.setTag(AppUtils.resolvePurchaseKey(id));
                        }
                    }
                })
                .show(getSupportFragmentManager());
    }

    //@formatter:off
    @OnClick(R.id.register_show_password_image)
    public void onShowPasswordImageClicked() {
        LogUtil.d(TAG, "onShowPasswordImageClicked");
        // Compares the exact class, so a subclass of PasswordTransformationMethod, or no
        // transformation at all, counts as unmasked and the click masks the field.
        if (mPasswordEditText.getTransformationMethod() != null
                && mPasswordEditText.getTransformationMethod().getClass().equals(PasswordTransformationMethod.class)) {
            // A null transformation shows the password as plain text; the image becomes selected
            // and switches to the shown-password icon.
            mPasswordEditText.setTransformationMethod(null);
            mShowPasswordImageView.setSelected(true);
            mShowPasswordImageView.setImageResource(R.mipmap.ic_show_pwd);
        } else {
            mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
            mShowPasswordImageView.setSelected(false);
            mShowPasswordImageView.setImageResource(R.mipmap.ic_hide_pwd);
        }
    }

    @OnClick(R.id.register_register_button)
    public void onRegisterButtonClicked() {
        // Nickname and password are trimmed, so surrounding spaces count neither toward their
        // lengths nor in the request. For example, "  abc12  " becomes abc12, five characters,
        // which fails the 6 to 16 password rule.
        String nickname = mNicknameEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        String email = mAccountEditText.getText().toString().trim();
        // Null until a channel is picked, since only the bottom sheet sets the tag; the tag must
        // be a String or this cast throws.
        String purchasingChannel = (String) mPurchasingChannelEditText.getTag();
        // Checks run in order and only the first failure is shown, so each click produces at most
        // one dialog.
        if (TextUtils.isEmpty(nickname)) {
            showPromptDialog(getString(R.string.prompt_empty_nickname));
        } else if (nickname.length() < 1 || nickname.length() > 20) {
            showPromptDialog(getString(R.string.prompt_invaild_length_nickname));
        } else if (TextUtils.isEmpty(email)) {
            showPromptDialog(getString(R.string.prompt_empty_email));
        } else if (!CommonUtil.validateEmail(email)) {
            showPromptDialog(getString(R.string.prompt_invaild_email));
        } else if (TextUtils.isEmpty(password)) {
            showPromptDialog(getString(R.string.prompt_empty_password));
        } else if (password.length() > 16 || password.length() < 6) {
            showPromptDialog(getString(R.string.prompt_invalid_password));
        } else if (TextUtils.isEmpty(purchasingChannel)) {
            showPromptDialog(getString(R.string.prompt_empty_purchasing_channel));
        } else {
            // Kept so showSendActivativeCodeIndicator can pass the same values on to the result
            // screen.
            mEmailRegisterRequest = new EmailRegisterRequest();
            mEmailRegisterRequest.account = email;
            mEmailRegisterRequest.nickname = nickname;
            mEmailRegisterRequest.password = password;
            mEmailRegisterRequest.purchasingChannel = purchasingChannel;
            mPresenter.doRegister(nickname, email, password, purchasingChannel);
        }
    }
    //@formatter:on

    @Override
    public void showRegisterSuccessIndicator() {
        dismissLoadingDialog();
    }

    @Override
    public void showRegisterErrorIndicator(String errorMessage, int errorCode) {
        dismissLoadingDialog();
        // Fallback for unlisted codes: message "Bad request" with code 400 gives "Bad request
        // 400". Listed codes replace it with a localized string, and 4001007 and 4001008 share
        // one.
        String err = errorMessage + " " + errorCode;
        switch (errorCode) {
            case 1001001:
                err = getString(R.string.register_net_err_hint);
                break;
            case 4001001:
                err = getString(R.string.prompt_invaild_email);
                break;
            case 4001006:
                err = getString(R.string.register_email_exist_err_hint);
                break;
            case 4001007:
            case 4001008:
                err = getString(R.string.register_account_or_pwd_invalid_hint);
                break;
            case 4041011:
                err = getString(R.string.register_user_not_exist_hint);
                break;
            case 5031001:
                err = getString(R.string.register_service_err_hint);
                break;
        }
        showPromptDialog(err);
    }

    @Override
    public void showStartSendActivativeCodeIndicator() {
        // The register success, error and code-sent callbacks each dismiss this dialog.
        showLoadingDialog();
    }

    @Override
    public void showSendActivativeCodeIndicator() {
        dismissLoadingDialog();

        Intent successIntent = new Intent(this, EmailRegisterResultActivity.class);
        // Passes the raw field text, which is not trimmed, unlike the account stored in the
        // request.
        successIntent.putExtra("EXTRA_EMAIL_ACCOUNT", mAccountEditText.getText().toString());
        Intent nextIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the login screen start a fresh task whenever
        // this intent is launched, dropping this and earlier screens from the back stack.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        successIntent.putExtra("EXTRA_NEXT_INTENT", nextIntent);
        // Null if registration never passed validation in this activity instance.
        successIntent.putExtra("EXTRA_DATA", mEmailRegisterRequest);
        startActivity(successIntent);
    }

    /**
     * Serializable so it can travel as an intent extra; its fields hold the same values that were
     * sent to the presenter.
     */
    public static class EmailRegisterRequest implements Serializable {
        public String account;
        public String nickname;
        public String password;
        public String purchasingChannel;
    }
}
