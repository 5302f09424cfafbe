/*
 * Collects a password and a purchasing channel, adds the phone number and verification code taken
 * from the launching Intent, validates all four and asks ThirdPartyBindPhonePresenter to bind
 * them. onCreate sets the layout, injects the extras into mPhoneNumber and mVerifyCode, then
 * setupViews binds views and configures the toolbar. The channel field carries two values: the
 * visible label, and in its tag the key that is actually sent. The presenter answers through
 * showBindSuccessIndicator, which opens a result screen carrying a follow-up Intent for
 * MainActivity, or showBindErrorIndicator, which turns an error code into a prompt.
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
import cn.aldevia.kaichi.mvp.presenter.ThirdPartyBindPhonePresenter;
import cn.aldevia.kaichi.mvp.view.ThirdPartyBindPhoneView;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.BottomSheetView;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.util.CommonUtil;

public class ThirdPartyBindPhoneStepTwoActivity extends MvpBaseAppCompatActivity<ThirdPartyBindPhonePresenter> implements ThirdPartyBindPhoneView {

    private static final String TAG = "ThirdPartyBindPhoneStepTwo";
    @BindView(R.id.register_password_edittext)
    protected EditText mPasswordEditText;
    @BindView(R.id.register_show_password_image)
    protected ImageView mShowPasswordImageView;
    @BindView(R.id.register_purchasing_channel_edittext)
    protected EditText mPurchasingChannelEditText;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @InjectIntent("EXTRA_PHONE_NUMBER")
    private String mPhoneNumber;
    @InjectIntent("EXTRA_VERIFLY_CODE")
    private String mVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdparty_bind_phone_step_two);

        // Fills mPhoneNumber and mVerifyCode from the extras; onRegisterButtonClicked checks them
        // with TextUtils.isEmpty, so a null value is reported as empty rather than sent.
        IntentInjector.inject(this);

        // Passes null because the activity binds against itself, not against a root view.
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
        // Binding must come before setSupportActionBar, which reads mToolbar.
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
    protected ThirdPartyBindPhonePresenter createPresenterInstance() {
        return new ThirdPartyBindPhonePresenter(this);
    }

    @OnClick(R.id.register_purchasing_channel_edittext)
    public void onPurchasingChannelClicked() {

        // Opens a bottom sheet built from the register_purchasing_channel_menu resource and fills
        // the channel field from the chosen item.
        BottomSheetFragment.newMenuInstance(R.menu.register_purchasing_channel_menu)
                .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
                    @Override
                    public void onBottomSheetItemClicked(int itemRes) {
                        // Stays -1 for an item id outside the five cases, which leaves the field's
                        // text and tag unchanged.
                        int strRes = -1;
                        switch (itemRes) {
                            case R.id.register_purchasing_channel_tianmao:
                                strRes = R.string.register_purchasing_channel_tianmao;
                                break;
                            case R.id.register_purchasing_channel_taobao:
                                strRes = R.string.register_purchasing_channel_taobao;
                                break;
                            case R.id.register_purchasing_channel_jingdong:
                                strRes = R.string.register_purchasing_channel_jingdong;
                                break;
                            case R.id.register_purchasing_channel_shop:
                                strRes = R.string.register_purchasing_channel_shop;
                                break;
                            case R.id.register_purchasing_channel_others:
                                strRes = R.string.register_purchasing_channel_others;
                                break;
                        }
                        if (strRes != -1) {
                            // The label shown is a string resource, while the tag holds
                            // AppUtils.resolvePurchaseKey(itemRes); onRegisterButtonClicked reads
                            // the tag, so only a choice made here supplies the channel.
                            mPurchasingChannelEditText.setText(strRes);
                            mPurchasingChannelEditText.setTag(AppUtils.resolvePurchaseKey(itemRes));
                        }
                    }

                    @Override
                    public int colorIntForItem(int itemRes) {
                        // Every item is drawn in the same default text colour.
                        return ContextCompat.getColor(ThirdPartyBindPhoneStepTwoActivity.this.getContext(), R.color.karcher_text_default);
                    }
                }).show(getSupportFragmentManager());
    }

    @OnClick(R.id.register_show_password_image)
    public void onShowPasswordImageClicked() {
        // The exact-class comparison means only a plain PasswordTransformationMethod counts as
        // masked. In that case the text is revealed and the icon is marked selected; in every
        // other case, including no transformation, masking is applied and the icon is deselected.
        if (mPasswordEditText.getTransformationMethod() != null &&
                mPasswordEditText.getTransformationMethod().getClass().equals(PasswordTransformationMethod.class)) {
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
        // The checks below run in order and stop at the first failure, so only one prompt is shown
        // per click.
        String password = mPasswordEditText.getText().toString();
        String mail = mPhoneNumber;
        String verifyCode = mVerifyCode;
        // The channel comes from the tag set in onPurchasingChannelClicked; with no choice made
        // the tag is null and the empty-channel prompt fires.
        String purchasingChannel = (String) mPurchasingChannelEditText.getTag();

        if (TextUtils.isEmpty(mail)) {
            showPromptDialog(getString(R.string.prompt_empty_account));
        } else if (!CommonUtil.validateEmail(mail) && !CommonUtil.validatePhoneNumber(mail)) {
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
            mPresenter.doBindPhone(mail, password, verifyCode, purchasingChannel);
        }
    }

    @Override
    public void showBindSuccessIndicator(String contactInfo) {
        // The MainActivity Intent travels as the EXTRA_NEXT_INTENT extra. When it is started,
        // NEW_TASK together with CLEAR_TASK make MainActivity the root of a fresh task.
        Intent resultIntent = new Intent(this, PhoneRegisterResultActivity.class);
        Intent nextIntent = new Intent(this, MainActivity.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("EXTRA_NEXT_INTENT", nextIntent);
        startActivity(resultIntent);
    }

    @Override
    public void showBindErrorIndicator(int code, String contactInfo) {
        // Fallback for codes not listed, for example contactInfo "abc" with code 999 gives "abc
        // 999". The listed codes replace it with a resource string, and 4001007 and 4001008 share
        // one.
        String tips = contactInfo + " " + code;
        switch (code) {
            case 1001001:
                tips = getString(R.string.register_net_err_hint);
                break;
            case 4041011:
                tips = getString(R.string.register_user_not_exist_hint);
                break;
            case 4001007:
            case 4001008:
                tips = getString(R.string.register_account_or_pwd_invalid_hint);
                break;
            case 5031001:
                tips = getString(R.string.register_service_err_hint);
                break;
            case 4001006:
                tips = getString(R.string.register_email_exist_err_hint);
                break;
        }
        showPromptDialog(tips);
    }
}
