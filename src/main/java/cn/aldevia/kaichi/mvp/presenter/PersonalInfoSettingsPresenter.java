/*
 * Saves the current user's edited profile in one chained request. It first edits the nickname, age
 * and gender, then sets the sex and birth properties, then caches those in preferences and uploads
 * the picked avatar if there is one. Each step starts only after the previous call succeeds, so
 * any failure skips the rest and lands in one error callback. The chain runs on an IO thread and
 * switches to the main thread only for the subscriber, so the preference writes and the file read
 * happen off the main thread.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.text.TextUtils;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.mvp.view.PersonalInfoSettingsView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.FileUtil;
import com.legendmohe.rappid.util.PrefUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PersonalInfoSettingsPresenter extends MvpBaseActivityPresenter<PersonalInfoSettingsView> {

    public PersonalInfoSettingsPresenter(PersonalInfoSettingsView view) {
        super(view);
    }

    /**
     * 请求编辑用户信息
     * 如果用户选择了图片，则还会尝试上传头像
     */
    public void attmptSave(final String nickname, final boolean male, final Calendar birthCalendar, String imagePickerFilePath) {
        getView().showStartSavingUserInfo();

        // Age is the difference of calendar years only: a birth year ten before the current year
        // gives 10 whether or not the birthday has passed yet.
        final Calendar now = Calendar.getInstance();
        final int year = now.get(Calendar.YEAR);

        XLinkApiService.EditUserInfoRequest req = new XLinkApiService.EditUserInfoRequest();
        req.nickname = nickname;
        req.age = year - birthCalendar.get(Calendar.YEAR);
        // Gender is sent as 1 for male and 2 for female, but the preference written later stores 0
        // for male and 1 for female, so the two codings must not be mixed.
        req.gender = male ? 1 : 2;

        XLinkApiManager.getInstance().getApiService()
                .requestEditUserInfoObservable(UserManager.getInstance().getUid(), req)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        // The nickname is cached locally as soon as the edit succeeds, even if the
                        // later property or avatar steps fail.
                        UserManager.getInstance().setNickname(nickname);

                        Map<String, String> properties = new HashMap<>();
                        properties.put("sex", male ? "male" : "female");
                        // Calendar.MONTH is zero-based, so a January birth is sent as "year|0";
                        // PREF_KEY_USER_BORN_MONTH receives the same zero-based value.
                        properties.put("birth", birthCalendar.get(Calendar.YEAR) + "|" + birthCalendar.get(Calendar.MONTH));
                        return XLinkApiManager.getInstance().getApiService()
                                .requestSetUserPropertiesObservable(UserManager.getInstance().getUid(),
                                        properties);
                    }
                })
                .flatMap(new Func1<Void, Observable<XLinkApiService.UploadAvatarResponse>>() {
                    @Override
                    public Observable<XLinkApiService.UploadAvatarResponse> call(Void aVoid) {
                        PrefUtil.setIntValue(getView().getContext(),
                                "PREF_KEY_USER_SEX",
                                male ? 0 : 1);
                        PrefUtil.setIntValue(getView().getContext(),
                                "PREF_KEY_USER_BORN_YEAR",
                                birthCalendar.get(Calendar.YEAR));
                        PrefUtil.setIntValue(getView().getContext(),
                                "PREF_KEY_USER_BORN_MONTH",
                                birthCalendar.get(Calendar.MONTH));

                        // An empty path, or a file read as zero bytes, skips the upload. A read
                        // failure becomes an error item, so it ends the chain through the
                        // subscriber instead of being thrown.
                        byte[] avatarBytes = null;
                        if (!TextUtils.isEmpty(imagePickerFilePath)) {
                            try {
                                File file = new File(imagePickerFilePath);
                                avatarBytes = FileUtil.fullyReadFileToBytes(file);
                            } catch (IOException e) {
                                return Observable.error(e);
                            }
                        }

                        if (avatarBytes != null && avatarBytes.length != 0) {
                            RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), avatarBytes);
                            return XLinkApiManager.getInstance().getApiService()
                                    .requestUploadUserAvatarObservable("jpg", fileBody);
                        } else {
                            // Emitting null keeps the chain producing one item, so the subscriber
                            // still reports success; onNext treats null as no avatar change.
                            return Observable.just(null);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XLinkApiSubscriber<XLinkApiService.UploadAvatarResponse>() {
                    @Override
                    protected void onIOError(IOException e) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), e);
                    }

                    @Override
                    public void onUnhandleError(Throwable e) {
                        getView().showErrorSavingUserInfo(e.toString());
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showErrorSavingUserInfo(error.msg);
                    }

                    @Override
                    public void onNext(XLinkApiService.UploadAvatarResponse uploadAvatarResponse) {
                        // The avatar URL is updated only when an upload happened and returned a
                        // URL; success is shown either way.
                        if (uploadAvatarResponse != null) {
                            if (uploadAvatarResponse.url != null) {
                                UserManager.getInstance().setAvatarUrl(uploadAvatarResponse.url);
                            }
                        }
                        getView().showSuccessSavingUserInfo();
                    }
                });
    }
}
