/*
 * Runs the login screen. It binds its views, reads optional auto-login credentials from the
 * launching intent, and validates the typed account and password before handing them to
 * LoginViewPresenter. The presenter's outcomes are then shown as loading or prompt dialogs.
 * Password recovery and registration either go straight to email or offer a phone/email chooser,
 * depending on KaichiApplication.useChineseLanguage. Third-party buttons, except weibo, check that
 * the matching client is installed before delegating to the presenter, and every activity result
 * is forwarded back to it.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.LoginViewPresenter;
import cn.aldevia.kaichi.mvp.view.LoginView;
import cn.aldevia.kaichi.ui.custom.ChooserBottomSheetFragment;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.ui.AllLowerCaseInputFilter;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.ThirdPartyUtil;
import com.legendmohe.rappid.util.UIUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginActivity extends MvpBaseAppCompatActivity<LoginViewPresenter> implements LoginView {
    private static final String TAG = "LoginActivity";

    /**
     * Bound fields must not be private, because LoginActivity$$ViewBinder assigns them directly.
     * They are null until setupViews binds them.
     */
    @BindView(R.id.login_account_textview)
    public TextView mAccountTextView;
    @BindView(R.id.login_password_textview)
    public EditText mPasswordView;
    @BindView(R.id.login_show_password_image)
    public ImageView mShowPasswordImageView;
    @BindView(R.id.login_thrid_party_button_contianner)
    LinearLayout mLoginThridPartyButtonContianner;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    /**
     * IntentInjector.inject in onCreate fills this from the intent extra of this name. It stays
     * null when the extra is absent, and together with mAutoLoginPwd it decides what
     * shouldDoAutoLogin does.
     */
    @InjectIntent("EXTRA_AUTO_LOGIN_ACCOUNT")
    String mAutoLoginAccount;

    @InjectIntent("EXTRA_AUTO_LOGIN_PWD")
    String mAutoLoginPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews runs, because ButterKnife.bind looks the views
        // up in it and fails on any missing required id.
        setContentView(R.layout.activity_login);

        IntentInjector.inject(this);

        // No root view is passed because binding targets the activity itself.
        setupViews(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When an account is already filled in, for example by loadPreviousAccount, focus goes
        // straight to the password field.
        if (!TextUtils.isEmpty(mAccountTextView.getText().toString())) {
            mPasswordView.requestFocus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The account is saved on every pause so the presenter can restore it later. It is saved
        // untrimmed.
        mPresenter.savePreviousAccount(mAccountTextView.getText().toString());
    }

    @Override
    protected LoginViewPresenter createPresenterInstance() {
        return new LoginViewPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the presenter whatever its request code, leaving the presenter
        // to pick out third-party login results.
        mPresenter.onThirdPartyLoginResult(requestCode, resultCode, data);
    }

    private void attemptLogin() {
        LogUtil.d(TAG, "attemptLogin");
        UIUtil.hideSoftKeyboard(getWindow());

        // Both values are trimmed, so input that is only whitespace counts as empty and
        // surrounding spaces never reach the presenter.
        String account = mAccountTextView.getText().toString().trim();
        String pwd = mPasswordView.getText().toString().trim();

        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(pwd)) {
            showPromptDialog(getString(R.string.prompt_empty_account_and_password));
        } else if (TextUtils.isEmpty(account)) {
            showPromptDialog(getString(R.string.prompt_empty_account));
        } else if (TextUtils.isEmpty(pwd)) {
            showPromptDialog(getString(R.string.prompt_empty_password));
        } else if (CommonUtil.validateEmail(account) || CommonUtil.validatePhoneNumber(account)) {
            // 密码长度需在 6 到 16 位之间
            if (pwd.length() > 16 || pwd.length() < 6) {
                showPromptDialog(getString(R.string.register_account_or_pwd_invalid_hint));
            } else {
                mPresenter.doLogin(account, pwd);
            }
        } else {
            showPromptDialog(getString(R.string.register_account_or_pwd_invalid_hint));
        }
    }

    @Override
    public void setupViews(View rootView) {
        // Binding must come before any field is used below, since every view field is null until
        // ButterKnife.bind runs.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar set on the line above. Its home, up and title
        // displays are all turned off.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard starts a login only for the login action id or IME_NULL, and only
                // when a key event comes with it and that event is the release. Returning true
                // consumes the action, and every other case returns false so default editor
                // handling goes on.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    if (keyEvent != null) {
                        if (keyEvent.getAction() == MotionEvent.ACTION_UP) {
                            attemptLogin();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        mLoginThridPartyButtonContianner.setVisibility(View.VISIBLE); // 是否隐藏第三方登录入口

        mAccountTextView.setFilters(new InputFilter[]{new AllLowerCaseInputFilter()}); // 设置邮箱自动转化为小写
    }

    @OnClick(R.id.login_sign_in_button)
    public void onSignInButtonPressed(View button) {
        attemptLogin();
    }

    @OnClick(R.id.login_forgot_password_textview)
    public void onForgotPasswordClicked() {
        LogUtil.d(TAG, "onForgotPasswordClicked");
        UIUtil.hideSoftKeyboard(getWindow());

        // Outside Chinese language mode only email recovery is offered, prefilled with whatever is
        // in the account field.
        if (!KaichiApplication.useChineseLanguage()) {
            Intent newIntent = new Intent(this, FindPwdByEmailActivity.class);
            newIntent.putExtra("EXTRA_EMAIL", mAccountTextView.getText().toString());
            startActivity(newIntent);
        } else {
            final ChooserBottomSheetFragment chooserBottomSheetFragment =
                    ChooserBottomSheetFragment.newInstance(
                            getString(R.string.chooser_title_forget_password),
                            getString(R.string.find_pwd_method_phone),
                            getString(R.string.find_pwd_method_email));
            chooserBottomSheetFragment.setChooserBottomSheetListener(new ChooserBottomSheetFragment.ChooserBottomSheetListener() {
                @Override
                public void onItemClick(int index) {
                    Intent newIntent = null;
                    // Index 0 is the phone option and index 1 the email option, in the order
                    // passed to newInstance. Any other index starts nothing but still dismisses
                    // the sheet.
                    switch (index) {
                        case 0: {
                            newIntent = new Intent(LoginActivity.this, FindPwdByPhoneStepOneActivity.class);
                            // The raw account text is passed untrimmed as the prefill.
                            newIntent.putExtra("EXTRA_PHONE_NUMBER", mAccountTextView.getText().toString());
                            break;
                        }
                        case 1: {
                            newIntent = new Intent(LoginActivity.this, FindPwdByEmailActivity.class);
                            newIntent.putExtra("EXTRA_EMAIL", mAccountTextView.getText().toString());
                            break;
                        }
                    }
                    if (newIntent != null) {
                        startActivity(newIntent);
                    }
                    chooserBottomSheetFragment.dismiss();
                }
            });
            chooserBottomSheetFragment.show(getSupportFragmentManager());
        }
    }

    @OnClick(R.id.login_register_textview)
    public void onRegisterClicked() {
        LogUtil.d(TAG, "onRegisterClicked");
        UIUtil.hideSoftKeyboard(getWindow());

        // Outside Chinese language mode the presenter registers by email directly. Otherwise the
        // user picks phone (index 0) or email (index 1) from the sheet, and any other index only
        // dismisses it.
        if (!KaichiApplication.useChineseLanguage()) {
            mPresenter.doRegister(RegisterType.EMAIL);
        } else {
            final ChooserBottomSheetFragment chooserBottomSheetFragment =
                    ChooserBottomSheetFragment.newInstance(
                            getString(R.string.chooser_title_sign_up));
            chooserBottomSheetFragment.setChooserBottomSheetListener(new ChooserBottomSheetFragment.ChooserBottomSheetListener() {
                @Override
                public void onItemClick(int index) {
                    RegisterType registerType = null;
                    switch (index) {
                        case 0: {
                            registerType = RegisterType.PHONE_NUMBER;
                            break;
                        }
                        case 1: {
                            registerType = RegisterType.EMAIL;
                            break;
                        }
                    }
                    if (registerType != null) {
                        mPresenter.doRegister(registerType);
                    }
                    chooserBottomSheetFragment.dismiss();
                }
            });
            chooserBottomSheetFragment.show(getSupportFragmentManager());
        }
    }

    @OnClick(R.id.login_show_password_image)
    public void onShowPasswordImageClicked() {
        LogUtil.d(TAG, "onShowPasswordImageClicked");
        // The toggle compares the exact class, so a null method or a subclass of
        // PasswordTransformationMethod falls to the else branch and gets masked. Masked text
        // becomes plain, with the image selected and showing the show icon; plain text gets a
        // fresh PasswordTransformationMethod and the image is deselected.
        if (mPasswordView.getTransformationMethod() != null && mPasswordView.getTransformationMethod().getClass().equals(PasswordTransformationMethod.class)) {
            mPasswordView.setTransformationMethod(null);
            mShowPasswordImageView.setSelected(true);
            mShowPasswordImageView.setImageResource(R.mipmap.ic_show_pwd);
        } else {
            mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
            mShowPasswordImageView.setSelected(false);
            mShowPasswordImageView.setImageResource(R.mipmap.ic_hide_pwd);
        }
    }

    @Override
    public Context getContext() {
        return LoginActivity.this;
    }

    @Override
    public void loadPreviousAccount(String account) {
        mAccountTextView.setText(account);
    }

    @Override
    public void showLoginStart() {
        showLoadingDialog(getString(R.string.login_loginning));
    }

    @Override
    public void showLoginFaild(String exceptionMsg, int errorCode) {
        // Unlisted codes keep the fallback of the message and the code joined by a space, e.g.
        // "timeout 42". Listed codes replace it with a localized resource string.
        String errorMsg = exceptionMsg + " " + errorCode;
        switch (errorCode) {
            case 1001001:
                errorMsg = getString(R.string.register_net_err_hint);
                break;
            case 4001007:
            case 4001008:
                errorMsg = getString(R.string.register_account_or_pwd_invalid_hint);
                break;
            case 4001061:
                errorMsg = getRetryErrorMsg(exceptionMsg);
                break;
            case 4041011:
                errorMsg = getString(R.string.register_user_not_exist_hint);
                break;
            case 5031001:
                errorMsg = getString(R.string.register_service_err_hint);
                break;
        }
        showPromptDialog(errorMsg);
    }

    /**
     * Formats login_password_over_error_limit with the constant 5 as its argument.
     */
    private String getRetryErrorMsg(String exceptionMsg) {
        return getString(R.string.login_password_over_error_limit, 5);
    }

    @Override
    public void showLoginSuccess() {
        // A successful login closes this screen.
        finish();
    }

    @Override
    public void showThirdPartyLoginSuccess(SHARE_MEDIA platform) {
        // A third-party success only shows a loading dialog, and the screen stays open.
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showThirdPartyLoginError(SHARE_MEDIA platform) {
        showPromptDialog(getString(R.string.error_please_retry));
    }

    @Override
    public void showThirdPartyLogoutSuccess(SHARE_MEDIA platform) {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showThirdPartyLogoutError(SHARE_MEDIA platform) {
        showPromptDialog(getString(R.string.error_please_retry));
    }

    @Override
    public boolean shouldDoAutoLogin() {
        boolean dolegin = false;
        if (!TextUtils.isEmpty(mAutoLoginAccount) && !TextUtils.isEmpty(mAutoLoginPwd)) {
            mAccountTextView.setText(mAutoLoginAccount);
            mPasswordView.setText(mAutoLoginPwd);
            attemptLogin();
            dolegin = true;
        }
        return dolegin;
    }

    @OnClick({R.id.login_weibo_button, R.id.login_weixin_button, R.id.login_qq_button,
            R.id.login_facebook_button, R.id.login_twitter_button})
    public void onClick(View view) {
        // Buttons are told apart by view id. A missing client shows a prompt instead of calling
        // the presenter, and weibo is the only button started without an install check.
        switch (view.getId()) {
            case R.id.login_weixin_button:
                //微信登录 判断是否有安装微信
                if (ThirdPartyUtil.isWeixinAvilible(getContext())) {
                    mPresenter.doWeixinLogin(this);
                } else {
                    showPromptDialog(getString(R.string.third_party_uninstall_weixin));
                }
                break;
            case R.id.login_weibo_button:
                //微博登录
                mPresenter.doWeiboLogin(this);
                break;
            case R.id.login_qq_button:
                //检测QQ是否安装
                if (ThirdPartyUtil.isQQClientAvailable(getContext())) {
                    mPresenter.doQQLogin(this);
                } else {
                    showPromptDialog(getString(R.string.third_party_uninstall_qq));
                }
                break;
            case R.id.login_facebook_button:
                //检测facebook是安装
                if(ThirdPartyUtil.isFaceBookAvailable(getContext())) {
                    mPresenter.doFaceBookLogin(this);
                } else {
                    showPromptDialog(getString(R.string.third_party_uninstall_facebook));
                }
                break;
            case R.id.login_twitter_button:
                //检测twitter是安装
                if(ThirdPartyUtil.isTwitterAvailable(getContext())) {
                    mPresenter.doTwitterLogin(this);
                } else {
                    showPromptDialog(getString(R.string.third_party_uninstall_twitter));
                }
                break;
            default:
                break;
        }
    }
}
