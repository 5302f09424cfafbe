/*
 * Lets a signed-in user set an initial password together with a required purchase channel.
 * onCreate binds the views and reads the EXTRA_DATA extra into mBindAction, which sets the done
 * button's label and decides where to go after success. A tap on done runs attemptSave, which
 * validates the inputs and then calls doSavePassword. That method saves the channel as a user
 * property and only then sends the password request. The purchasing views open a bottom-sheet menu
 * that fills in mSelectedPurchasing, which attemptSave requires.
 */
package cn.aldevia.kaichi.ui.module.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.BottomSheetView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.fontabletextview.ClearableFontableEditText;
import com.legendmohe.fontabletextview.FontableButton;
import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.ui.BaseActivity;
import com.legendmohe.rappid.util.PrefUtil;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class InitPasswordActivity extends BaseActivity {

    private static final String TAG = "InitPasswordActivity";

    /**
     * These are values for the EXTRA_DATA extra; any other value, including 0, means no binding
     * screen follows a successful save.
     */
    public static final int ACTION_BIND_PHONE = 100;
    public static final int ACTION_BIND_EMAIL = 101;

    /**
     * This field stays 0 until IntentInjector.inject fills it in onCreate.
     */
    @InjectIntent("EXTRA_DATA")
    private int mBindAction;

    @BindView(R.id.person_password_new_edittext)
    ClearableFontableEditText mNewPasswordEditText;
    @BindView(R.id.person_password_confirm_edittext)
    ClearableFontableEditText mConfirmPasswordEditText;
    @BindView(R.id.done_button)
    FontableButton mDoneButton;
    @BindView(R.id.person_purchasing_status_textview)
    ClearableFontableEditText mPurchasingStatusTextview;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * This holds the key of the chosen purchase channel and is set only from the bottom sheet;
     * while it is null or empty, attemptSave refuses to save.
     */
    private String mSelectedPurchasing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_password);
        ButterKnife.bind(this);
        // Both the view binding and the injection must happen before setupViews, which reads
        // mToolbar, mDoneButton and mBindAction.
        IntentInjector.inject(this);

        setupViews(null);
    }

    public void setupViews(View targetFrame) {
        // getSupportActionBar is read only after this call, because that is when the toolbar
        // becomes the action bar.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Both bind actions show "next" because another screen follows the save; any other value
        // shows "done".
        if (mBindAction == ACTION_BIND_EMAIL) { // 判断是从哪里启动的Activity
            mDoneButton.setText(R.string.dialog_next);
        } else if (mBindAction == ACTION_BIND_PHONE) {
            mDoneButton.setText(R.string.dialog_next);
        } else {
            mDoneButton.setText(R.string.dialog_done);
        }
    }

    @OnClick(R.id.done_button)
    public void onDoneClick() {
        attemptSave();
    }

    /**
     * The container, the status text and the icon all open the same channel menu.
     */
    @OnClick({R.id.person_purchasing_container, R.id.person_purchasing_status_textview, R.id.image_ic})
    public void onPurchasingClick() {
        BottomSheetFragment.newMenuInstance(R.menu.register_purchasing_channel_menu)
                .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
                    @Override
                    public void onBottomSheetItemClicked(int id) {
                        // -1 marks "no matching item": an id outside the five cases leaves both
                        // the text and mSelectedPurchasing unchanged.
                        int resId = -1;
                        switch (id) {
                            case R.id.register_purchasing_channel_tianmao:
                                resId = R.string.register_purchasing_channel_tianmao;
                                break;
                            case R.id.register_purchasing_channel_taobao:
                                resId = R.string.register_purchasing_channel_taobao;
                                break;
                            case R.id.register_purchasing_channel_jingdong:
                                resId = R.string.register_purchasing_channel_jingdong;
                                break;
                            case R.id.register_purchasing_channel_shop:
                                resId = R.string.register_purchasing_channel_shop;
                                break;
                            case R.id.register_purchasing_channel_others:
                                resId = R.string.register_purchasing_channel_others;
                                break;
                        }
                        if (resId != -1) {
                            mPurchasingStatusTextview.setText(resId);
                            // The stored key comes from the menu item id rather than from the
                            // displayed string, so the saved value does not depend on the display
                            // language.
                            mSelectedPurchasing = AppUtils.resolvePurchaseKey(id);
                        }
                    }

                    @Override
                    public int colorIntForItem(int id) {
                        // Every menu item gets the same default text colour, whatever its id.
                        return ContextCompat.getColor(getContext(), R.color.karcher_text_default);
                    }
                }).show(getSupportFragmentManager());
    }

    private void showFailSetInitPwd(XLinkErrorUtil.ErrorWrapper.Error msg) {
        // The error argument is not read; every API error shows the same fixed message.
        String message = getString(R.string.init_password_init_fail);
        showPromptDialog(message);
    }

    private void showSuccessSetInitPwd() {
        // 保存本地信息
        UserManager.getInstance().setIsSetPwd(true);

        // When the value is 0, the dialog is dismissed and the screen closes. When it is a bind
        // action, the next screen starts on top and this activity stays open.
        if (mBindAction == 0) {// 未定义
            dismissLoadingDialog();
            finish();
        } else if (mBindAction == ACTION_BIND_PHONE) {
            Intent intent = new Intent(getContext(), BindPhoneActivity.class);
            startActivity(intent);
        } else if (mBindAction == ACTION_BIND_EMAIL) {
            Intent intent = new Intent(getContext(), BindEmailSendCodeActivity.class);
            startActivity(intent);
        }
    }

    private void attemptSave() {
        // Both inputs are trimmed, so surrounding spaces do not count: " abc123 " becomes
        // "abc123", 6 characters, and passes the length check.
        String newPwd = mNewPasswordEditText.getText().toString().trim();
        String confirmPwd = mConfirmPasswordEditText.getText().toString().trim();

        // The checks run in order and only the first failure is shown; the channel is checked only
        // after both passwords pass.
        if (TextUtils.isEmpty(newPwd)) {
            showPromptDialog(getString(R.string.prompt_password));
        } else if (newPwd.length() > 16 || newPwd.length() < 6) {
            showPromptDialog(getString(R.string.prompt_invalid_password));
        } else if (!newPwd.equals(confirmPwd)) {
            showPromptDialog(getString(R.string.person_change_password_not_confirm));
        } else if (TextUtils.isEmpty(mSelectedPurchasing)) {
            showPromptDialog(getString(R.string.prompt_empty_purchasing_channel));
        } else {
            doSavePassword(newPwd, mSelectedPurchasing);
        }
    }

    private void doSavePassword(final String newPwd, final String purchasingChannel) {
        // The loading dialog is shown before the requests; only the success path with mBindAction
        // 0 dismisses it in this class.
        showLoadingDialog();
        Map<String, String> properties = new HashMap<>();
        properties.put("purchase", purchasingChannel);
        // The property request runs first. flatMap sends the password request only after it emits,
        // so if saving the channel fails, no password is sent and the subscriber's error callbacks
        // run.
        XLinkApiManager.getInstance().getApiService().requestSetUserPropertiesObservable(UserManager.getInstance().getUid(), properties)
                .compose(RxUtil.<Void>applySchedulers())
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        // The channel is saved to preferences as soon as the property request
                        // succeeds, even if the password request then fails.
                        PrefUtil.setStringValue(getContext(), "PREF_KEY_USER_PURCHASE_CHANNEL", purchasingChannel);

                        XLinkApiService.InitThirdPartyPwdRequest pwdRequest = new XLinkApiService.InitThirdPartyPwdRequest();
                        pwdRequest.password = newPwd;
                        return XLinkApiManager.getInstance().getApiService().requestInitThirdPartyPwdObservable(UserManager.getInstance().getUid(), pwdRequest)
                                .compose(RxUtil.<Void>applySchedulers());
                    }
                })
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        // This runs only after both requests have succeeded in sequence.
                        showSuccessSetInitPwd();
                    }

                    @Override
                    protected void onIOError(IOException e) {
                        // Network failures go to the app-wide handler instead of the fixed failure
                        // dialog.
                        AppUtils.resolveGlobalIOException(getContext(), e);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        showFailSetInitPwd(error);
                    }
                });
    }
}
