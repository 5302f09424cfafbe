/*
 * Shows the screen that follows an email registration: the account taken from the launching
 * intent, a button to move on and a link to resend the activation mail. onCreate binds the views
 * before IntentInjector fills the intent-backed fields and calls onInjectEmailAccount. The next
 * button starts the Intent passed under EXTRA_NEXT_INTENT, if there is one, and then closes this
 * screen. The resend link runs the registration again through the presenter, and the outcome comes
 * back through the RegisterView callbacks.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.EmailRegisterViewPresenter;
import cn.aldevia.kaichi.mvp.view.RegisterView;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;

public class EmailRegisterResultActivity extends MvpBaseAppCompatActivity<EmailRegisterViewPresenter> implements RegisterView {
    private static final String TAG = "EmailRegisterResult";
    @BindView(R.id.email_account_textview)
    TextView mEmailAccountTextview;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.resend_activation_textview)
    TextView mResendActivationTextview;
    /**
     * Filled by IntentInjector from the EXTRA_NEXT_INTENT extra; onNextButtonClicked skips
     * starting it when it is null.
     */
    @InjectIntent(EXTRA_NEXT_INTENT)
    private Intent mActionIntent;
    /**
     * Keeps the registration fields from the previous screen so that the resend link can submit
     * the same nickname, account, password and purchasingChannel again.
     */
    @InjectIntent("EXTRA_DATA")
    private EmailRegisterActivity.EmailRegisterRequest mEmailRegisterRequest;

    public final static String EXTRA_NEXT_INTENT = "EXTRA_NEXT_INTENT";
    public final static String EXTRA_EMAIL_ACCOUNT = "EXTRA_EMAIL_ACCOUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_register_result);
        ButterKnife.bind(this);

        // Must come after ButterKnife.bind, because the injected onInjectEmailAccount writes into
        // mEmailAccountTextview.
        IntentInjector.inject(this);
        setupViews(null);
    }

    @Override
    public void setupViews(View view) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mResendActivationTextview.setText(Html.fromHtml(getString(R.string.email_register_result_resent_activation)));
    }

    @Override
    protected EmailRegisterViewPresenter createPresenterInstance() {
        return new EmailRegisterViewPresenter(this);
    }

    @InjectIntent(EXTRA_EMAIL_ACCOUNT)
    public void onInjectEmailAccount(String email) {
        mEmailAccountTextview.setText(email);
    }

    @OnClick(R.id.result_next_button)
    public void onNextButtonClicked() {
        if (mActionIntent != null) {
            startActivity(mActionIntent);
        }
        // Runs whether or not a next intent was started, so the next button always closes this
        // screen.
        supportFinishAfterTransition();
    }

    @OnClick(R.id.resend_activation_textview)
    public void onResentTextViewClick() {
        mPresenter.doRegister(
                mEmailRegisterRequest.nickname,
                mEmailRegisterRequest.account,
                mEmailRegisterRequest.password,
                mEmailRegisterRequest.purchasingChannel);
    }

    @Override
    public void showRegisterSuccessIndicator() {

    }

    @Override
    public void showRegisterErrorIndicator(String msg, int code) {
        dismissLoadingDialog();
        // Starts as the raw message plus the code, which is what any unmatched code shows; for
        // example msg "timeout" with code 42 shows "timeout 42". Matched codes replace it with a
        // string resource, and 4001007 and 4001008 share one.
        String displayMSg = msg + " " + code;
        switch (code) {
            case 4001006:
                displayMSg = getString(R.string.register_email_exist_err_hint);
                break;
            case 4041011:
                displayMSg = getString(R.string.register_user_not_exist_hint);
                break;
            case 4001007:
            case 4001008:
                displayMSg = getString(R.string.register_account_or_pwd_invalid_hint);
                break;
            case 5031001:
                displayMSg = getString(R.string.register_service_err_hint);
                break;
            case 1001001:
                displayMSg = getString(R.string.register_net_err_hint);
                break;
        }
        showPromptDialog(displayMSg);
    }

    @Override
    public void showStartSendActivativeCodeIndicator() {
        showLoadingDialog();
    }

    @Override
    public void showSendActivativeCodeIndicator() {
        dismissLoadingDialog();
        showPromptDialog(getString(R.string.register_email_register_email_resent));
    }
}
