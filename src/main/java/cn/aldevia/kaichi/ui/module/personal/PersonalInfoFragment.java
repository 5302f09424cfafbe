/*
 * Shows the signed-in user's profile screen and routes its taps to profile editing, password
 * setup, phone and email binding, purchase-channel selection, and linking or unlinking social
 * accounts. Displayed state is reread from UserManager and preferences on every onResume. Bind,
 * unbind and save actions go through the PersonalInfoPresenter built in createPresenterInstance,
 * and results come back through the PersonalInfoView callbacks at the bottom, which manage dialogs
 * and refresh the icons via syncBindState. Views are bound in setupViews during onCreateView and
 * released in onDestroyView, so the view fields are usable only between those two calls.
 */
package cn.aldevia.kaichi.ui.module.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.PersonalInfoPresenter;
import cn.aldevia.kaichi.mvp.view.PersonalInfoView;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.BottomSheetView;
import cn.aldevia.kaichi.util.AppUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.legendmohe.rappid.mvp.MvpBaseFragment;
import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.util.PrefUtil;
import com.legendmohe.rappid.util.ThirdPartyUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;

public class PersonalInfoFragment extends MvpBaseFragment<PersonalInfoPresenter> implements PersonalInfoView {

    private static final String TAG = "PersionalInfoFragment";

    /**
     * REQUEST_CODE_EDIT_PERSONAL_INFO is passed when opening the settings screen. onActivityResult
     * forwards every result to the presenter, whatever its request code.
     */
    private static final int REQUEST_CODE_EDIT_PERSONAL_INFO = 1;
    private static final int REQUEST_CODE_CHANGE_PASSWORD = 2;
    private static final int REQUEST_CODE_BIND_PHONE = 3;
    private static final int REQUEST_CODE_BIND_EMAIL = 4;

    /**
     * Declared as ImageView, but onResume casts it to SimpleDraweeView, so the layout must supply
     * that type at this id.
     */
    @BindView(R.id.person_profile_imageView)
    ImageView mProfileImageView;
    @BindView(R.id.person_name_textview)
    TextView mPersionNameTextview;
    @BindView(R.id.person_years_old_textview)
    TextView mYearsOldTextView;

    @BindView(R.id.person_phone_status_textview)
    TextView mPhoneStatusTextview;
    @BindView(R.id.person_email_status_textview)
    TextView mEmailStatusTextview;
    @BindView(R.id.person_purchasing_status_textview)
    TextView mPurchasingStatusTextview;

    /**
     * Each icon's selected state shows whether that platform is linked, and syncBindState is the
     * place that sets it.
     */
    @BindView(R.id.person_bind_qq_imageview) ImageView mPersonBindQqImageview;
    @BindView(R.id.person_bind_wechat_imageview) ImageView mPersonBindWechatImageview;
    @BindView(R.id.person_bind_sina_imageview) ImageView mPersonBindSinaImageview;
    @BindView(R.id.person_bind_facebook_imageview) ImageView mPersonBindFaceBookImageview;
    @BindView(R.id.person_bind_twitter_imageview) ImageView mPersonBindTwitterImageview;

    /**
     * onResume shows or hides these rows by language. The social container is only ever made
     * visible here and is never hidden.
     */
    @BindView(R.id.person_social_platform_account_container) ViewGroup mPersonSocialPlatformAccountContainer;
    @BindView(R.id.person_phone_container) RelativeLayout mPersonPhoneContainer;
    @BindView(R.id.person_purchasing_container) RelativeLayout mPersonPurchasingContainer;
    @BindView(R.id.person_password_textview) TextView mPasswordTextview;

    /**
     * Returned by ButterKnife.bind in setupViews. onDestroyView calls unbind on it, which throws
     * if it is called twice for one bind.
     */
    private Unbinder unbinder;

    public static PersonalInfoFragment newInstance() {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass result is discarded; this fragment inflates and binds its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_persional_info, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Age is simply the current calendar year minus the stored born year, with month and day
        // ignored. For example, a stored value 30 below the current year renders 30 through
        // person_profile_years_old. The default -1 means no year is saved, and the text is cleared
        // instead.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int bornYear = PrefUtil.getIntValue(getContext(), "PREF_KEY_USER_BORN_YEAR", -1);
        if (bornYear != -1){
            mYearsOldTextView.setText(getString(R.string.person_profile_years_old, year - bornYear));
        }else{
            mYearsOldTextView.setText("");
        }

        String username = AppUtils.getPresentUsername();
        mPersionNameTextview.setText(username);

        // A missing preference yields an empty channel string, which is passed to
        // AppUtils.resolvePurchaseName as is.
        String purchasingChannel = PrefUtil.getStringValue(getContext(), "PREF_KEY_USER_PURCHASE_CHANNEL", "");
        mPurchasingStatusTextview.setText(AppUtils.resolvePurchaseName(purchasingChannel));

        // Phone and email each show the stored value, or the unbind label when it is null or
        // empty, since TextUtils.isEmpty treats both as empty.
        if (!TextUtils.isEmpty(UserManager.getInstance().getPhone())){
            mPhoneStatusTextview.setText(UserManager.getInstance().getPhone());
        }else{
            mPhoneStatusTextview.setText(R.string.person_info_unbind);
        }

        if (!TextUtils.isEmpty(UserManager.getInstance().getEmail())){
            mEmailStatusTextview.setText(UserManager.getInstance().getEmail());
        }else{
            mEmailStatusTextview.setText(R.string.person_info_unbind);
        }

        // An empty avatar URL leaves whatever image the view already shows.
        String avatarUrl = UserManager.getInstance().getAvatarUrl();
        if (!TextUtils.isEmpty(avatarUrl)){
            Uri uri= Uri.parse(avatarUrl);
            SimpleDraweeView draweeView = (SimpleDraweeView) mProfileImageView;
            draweeView.setImageURI(uri);
        }

        // Refreshed on every resume, so a link changed on another screen shows up when the user
        // returns here.
        syncBindState();

        // Non-Chinese locales hide the phone and purchasing rows; in that case the social
        // container keeps whatever visibility it already had.
        if (KaichiApplication.useChineseLanguage()){
            mPersonSocialPlatformAccountContainer.setVisibility(View.VISIBLE);
            mPersonPhoneContainer.setVisibility(View.VISIBLE);
            mPersonPurchasingContainer.setVisibility(View.VISIBLE);
        }else{
            mPersonPhoneContainer.setVisibility(View.GONE);
            mPersonPurchasingContainer.setVisibility(View.GONE);
        }

        // With no password set, the row reads as a prompt to create one, which matches
        // onItemClicked opening InitPasswordActivity in that state.
        if (!UserManager.getInstance().isSetPwd()) {
            mPasswordTextview.setText(R.string.init_password_hint);
        } else {
            mPasswordTextview.setText(R.string.person_info_item_passowrd);
        }

        // Dismisses a loading dialog that may still be up, such as the one from showBindStart,
        // whenever this screen comes back to the front.
        getBaseActivity().dismissLoadingDialog();
    }

    /**
     * Sets each icon's selected state from UserManager's bind flags. It is called from onResume
     * and after a successful bind or unbind.
     */
    private void syncBindState() {
        mPersonBindQqImageview.setSelected(UserManager.getInstance().isBindQQ());
        mPersonBindSinaImageview.setSelected(UserManager.getInstance().isBindWeibo());
        mPersonBindWechatImageview.setSelected(UserManager.getInstance().isBindWeixin());
        mPersonBindFaceBookImageview.setSelected(UserManager.getInstance().isBindFaceBook());
        mPersonBindTwitterImageview.setSelected(UserManager.getInstance().isBindTwitter());
    }

    @Override
    protected PersonalInfoPresenter createPresenterInstance() {
        return new PersonalInfoPresenter(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the presenter's third-party bind handling, which receives
        // the request code and result code unchanged.
        mPresenter.onThirdPartyBindResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind is not guarded here, so each onDestroyView must follow exactly one setupViews
        // call.
        unbinder.unbind();
    }

    @Override
    public void setupViews(View rootView) {
        // Binding has to come before the next line, which reads mPasswordTextview.
        unbinder = ButterKnife.bind(this, rootView);
        // The password row is shown only when getLoginType() returns 2. For any other value it is
        // GONE, so its click case cannot fire. getUser() must be non-null here.
        mPasswordTextview.setVisibility(UserManager.getInstance().getUser().getLoginType() == 2 ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.person_purchasing_container)
    public void onPurchasingClicked() {
        // Opens a bottom sheet of purchase channels. A choice updates the label at once and is
        // saved through the presenter only if it differs from the stored preference.
        BottomSheetFragment.newMenuInstance(R.menu.register_purchasing_channel_menu)
                .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
                    @Override
                    public void onBottomSheetItemClicked(int which) {
                        // -1 marks an item id outside the five known channels; such an item leaves
                        // the label and the preference untouched.
                        int resId = -1;
                        switch (which){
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
                                resId =R.string. register_purchasing_channel_others;
                                break;
                        }

                        if (resId != -1){
                            mPurchasingStatusTextview.setText(resId);
                            String purchasingChannel = PrefUtil.getStringValue(getContext(), "PREF_KEY_USER_PURCHASE_CHANNEL", "");
                            // If the stored key equals resolvePurchaseKey(which), the save is
                            // skipped. Any other stored value, including the empty default, calls
                            // doSavePurchasingChannel, whose progress comes back through the three
                            // showXxxSavingPurchasingChannel callbacks.
                            if (!AppUtils.resolvePurchaseKey(which).equals(purchasingChannel)){
                                mPresenter.doSavePurchasingChannel(AppUtils.resolvePurchaseKey(which));
                            }
                        }
                    }

                    @Override
                    public int colorIntForItem(int itemId) {
                        // Every item uses the same text color, whatever its itemId.
                        return ContextCompat.getColor(getContext(), R.color.karcher_text_default);
                    }
                }).show(getFragmentManager());
    }

    @OnClick({
            R.id.person_profile_container,
            R.id.person_password_textview,
            R.id.person_phone_container,
            R.id.person_email_container,

            R.id.person_bind_wechat_imageview,
            R.id.person_bind_sina_imageview,
            R.id.person_bind_qq_imageview,
            R.id.person_bind_facebook_imageview,
            R.id.person_bind_twitter_imageview,
    })
    public void onItemClicked(View view){
        // Dispatches on the clicked view's id. Each social case first refuses the platform used
        // for login, then asks for confirmation and unbinds if the platform is already linked, and
        // otherwise starts a bind.
        switch (view.getId()) {
            case R.id.person_profile_container:
                Intent newIntent = new Intent(getContext(), PersonalInfoSettingsActivity.class);
                // Opened with a request code, so its result reaches onActivityResult, unlike the
                // other screens here, which use startActivity.
                startActivityForResult(newIntent, REQUEST_CODE_EDIT_PERSONAL_INFO);
                break;

            case R.id.person_password_textview:
                // With no password yet, the user is sent to set one rather than change it.
                if (UserManager.getInstance().isSetPwd()) {
                    newIntent = new Intent(getContext(), ChangePasswordActivity.class);
                } else {
                    newIntent = new Intent(getContext(), InitPasswordActivity.class);
                }
                startActivity(newIntent);
                break;

            case R.id.person_phone_container:
                // 绑定手机号码
                if (TextUtils.isEmpty(UserManager.getInstance().getUser().getPhone())){ // 未绑定
                    // A phone that is already present makes the tap do nothing. Without a
                    // password, InitPasswordActivity is opened with EXTRA_DATA 100, while the
                    // email branch below passes 101 instead.
                    if (UserManager.getInstance().isSetPwd()) {
                        newIntent = new Intent(getContext(), BindPhoneActivity.class);
                    } else {
                        newIntent = new Intent(getContext(), InitPasswordActivity.class);
                        newIntent.putExtra("EXTRA_DATA", 100);
                    }
                    startActivity(newIntent);
                }
                break;

            case R.id.person_email_container:
                // 绑定邮箱
                if (TextUtils.isEmpty(UserManager.getInstance().getUser().getEmail())){ // 未绑定
                    if (UserManager.getInstance().isSetPwd()) {
                        newIntent = new Intent(getContext(), BindEmailSendCodeActivity.class);
                    } else {
                        newIntent = new Intent(getContext(), InitPasswordActivity.class);
                        newIntent.putExtra("EXTRA_DATA", 101);
                    }
                    startActivity(newIntent);
                }
                break;

            case R.id.person_bind_wechat_imageview:
                // A false result means this platform is the login one, so the prompt is shown and
                // break skips the bind logic.
                if (!checkLoginType(SHARE_MEDIA.WEIXIN)) {
                    getBaseActivity().showPromptDialog(getString(R.string.bind_third_party_error_unbind_self));
                    break;
                }
                if (UserManager.getInstance().isBindWeixin()) {
                    getBaseActivity().showConfirmDialog(getString(R.string.bind_third_party_confirm_hint))
                            .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                                @Override
                                public void onDialogConfirm(DialogInterface dialog) {
                                    mPresenter.doUnbindWeixin();
                                }
                            });
                }else{
                    // Only the WeChat and QQ cases check for an installed client before binding;
                    // the Sina, Facebook and Twitter cases call the presenter directly.
                    if (ThirdPartyUtil.isWeixinAvilible(getContext())){
                        mPresenter.doWeixinBind(this);
                    }else {
                        getBaseActivity().showPromptDialog(getString(R.string.third_party_uninstall_weixin));
                    }
                }
                break;

            case R.id.person_bind_sina_imageview:
                if (!checkLoginType(SHARE_MEDIA.SINA)) {
                    getBaseActivity().showPromptDialog(getString(R.string.bind_third_party_error_unbind_self));
                    break;
                }
                if (UserManager.getInstance().isBindWeibo()) {
                    getBaseActivity().showConfirmDialog(getString(R.string.bind_third_party_confirm_hint))
                            .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                                @Override
                                public void onDialogConfirm(DialogInterface dialog) {
                                    mPresenter.doUnbindWeibo();
                                }
                            });
                }else{
                    mPresenter.doWeiboBind(this);
                }
                break;

            case R.id.person_bind_qq_imageview:
                if (!checkLoginType(SHARE_MEDIA.QQ)) {
                    getBaseActivity().showPromptDialog(getString(R.string.bind_third_party_error_unbind_self));
                    break;
                }
                if (UserManager.getInstance().isBindQQ()) {
                    getBaseActivity().showConfirmDialog(getString(R.string.bind_third_party_confirm_hint))
                            .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                                @Override
                                public void onDialogConfirm(DialogInterface dialog) {
                                    mPresenter.doUnbindQQ();
                                }
                            });
                }else{
                    if (ThirdPartyUtil.isQQClientAvailable(getContext())){
                        mPresenter.doQQBind(this);
                    }else {
                        getBaseActivity().showPromptDialog(getString(R.string.third_party_uninstall_qq));
                    }
                }
                break;

            case R.id.person_bind_facebook_imageview:
                if (!checkLoginType(SHARE_MEDIA.FACEBOOK)) {
                    getBaseActivity().showPromptDialog(getString(R.string.bind_third_party_error_unbind_self));
                    break;
                }
                if (UserManager.getInstance().isBindFaceBook()) {
                    getBaseActivity().showConfirmDialog(getString(R.string.bind_third_party_confirm_hint))
                            .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                                @Override
                                public void onDialogConfirm(DialogInterface dialog) {
                                    mPresenter.doUnbindFaceBook();
                                }
                            });
                }else{
                    mPresenter.doFaceBookBind(this);
                }
                break;

            case R.id.person_bind_twitter_imageview:
                if (!checkLoginType(SHARE_MEDIA.TWITTER)) {
                    getBaseActivity().showPromptDialog(getString(R.string.bind_third_party_error_unbind_self));
                    break;
                }
                if (UserManager.getInstance().isBindTwitter()) {
                    getBaseActivity().showConfirmDialog(getString(R.string.bind_third_party_confirm_hint))
                            .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                                @Override
                                public void onDialogConfirm(DialogInterface dialog) {
                                    mPresenter.doUnbindTwitter();
                                }
                            });
                }else{
                    // As the last case it needs no break. Ids outside the listed cases match
                    // nothing, and the tap has no effect.
                    mPresenter.doTwitterBind(this);
                }
        }
    }

    // The platform the user logged in with can't be bound or unbound here
    private boolean checkLoginType(SHARE_MEDIA platform) {
        // Returns false only for the five pairings below. For example, loginType 5 with QQ gives
        // !(true), which is false, while loginType 5 with WEIXIN gives true, so the WeChat icon
        // stays usable.
        int loginType = UserManager.getInstance().getUser().getLoginType();
        return !((loginType == 5 && platform == SHARE_MEDIA.QQ)
                || (loginType == 6 && platform == SHARE_MEDIA.SINA)
                || (loginType == 4 && platform == SHARE_MEDIA.WEIXIN)
                || (loginType == 7 && platform == SHARE_MEDIA.FACEBOOK)
                || (loginType == 8 && platform == SHARE_MEDIA.TWITTER));
    }

    @Override
    public void showStartSavingPurchasingChannel(String purchasingChannel) {
        // None of the three saving callbacks uses the channel argument; only the dialog state
        // changes.
        getBaseActivity().showLoadingDialog(getString(R.string.dialog_saving));
    }

    @Override
    public void showSuccessSavingPurchasingChannel(String purchasingChannel) {
        getBaseActivity().dismissLoadingDialog();
    }

    @Override
    public void showFailSavingPurchasingChannel(String purchasingChannel, String errorMsg) {
        getBaseActivity().showPromptDialog(errorMsg);
    }

    @Override
    public void showBindStart(SHARE_MEDIA platform) {
        // This loading dialog is cleared by the cancel and unbind-success callbacks, or on the
        // next onResume.
        getBaseActivity().showLoadingDialog();
    }

    @Override
    public void showThirdPartyBindError(SHARE_MEDIA platform, int errorCode) {
        // Error codes map to three messages: the six codes listed here share one message, 4001109
        // gets another, and any other code gets the general bind error.
        if (errorCode == 4001125
                || errorCode == 4001126
                || errorCode == 4001128
                || errorCode == 4001127
                || errorCode == 4001170
                || errorCode == 4001169){
            getBaseActivity().showPromptDialog(getString(R.string.bind_third_party_error_open_id_exist));
        }else if (errorCode == 4001109) {
            getBaseActivity().showPromptDialog(getString(R.string.bind_third_party_error_already_bind));
        }else{
            getBaseActivity().showPromptDialog(getString(R.string.bind_third_party_error));
        }
    }

    @Override
    public void showThirdPartyBindSuccess(SHARE_MEDIA platform) {
        // The icons are refreshed from UserManager, so the selected state is correct only if
        // UserManager has been updated before this callback runs.
        getBaseActivity().showPromptDialog(getString(R.string.bind_third_party_success));
        syncBindState();
    }

    @Override
    public void showThirdPartyBindCancel(SHARE_MEDIA media) {
        getBaseActivity().dismissLoadingDialog();
    }

    @Override
    public void showUnbindThirdPartySuccess() {
        getBaseActivity().dismissLoadingDialog();
        syncBindState();
    }

    @Override
    public void showUnbindThirdPartyFail(String errorMessage, int errorCode) {
        getBaseActivity().showPromptDialog(errorMessage);
    }

}
