/*
 * Submits user feedback to the feedback service, either as a new thread or as a reply to an
 * existing one, and fills the view's account field from the signed-in user. Both submit methods
 * build the same pipeline. Each local image path is read and uploaded to the file service, and the
 * returned download URLs are collected into one list. The feedback or record request is sent only
 * after every upload has finished. A new thread needs two calls in order: addFeedback returns the
 * thread id, then addFeedbackRecord posts the first message under that id, reusing the images and
 * create_time kept in mPendingFeedbackRequest.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.text.TextUtils;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkFeedbackService;
import cn.aldevia.api.service.XLinkXFileService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.common.model.User;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.mvp.view.FeedbackView;
import cn.aldevia.kaichi.ui.module.help.FeedbackActivity;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.FileUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;

public class FeedbackViewPresenter extends MvpBaseActivityPresenter<FeedbackView> {
    private static final String TAG = "FeedbackViewPresenter";

    public FeedbackViewPresenter(FeedbackView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void onActivityResume() {
        User user = UserManager.getInstance().getUser();
        if (!TextUtils.isEmpty(user.getPhone())) {
            getView().setAccount(user.getPhone());
        } else {
            if (!TextUtils.isEmpty(user.getEmail())) {
                getView().setAccount(user.getEmail());
            } else {
                if (!TextUtils.isEmpty(user.getAccount())) {
                    getView().setAccount(user.getAccount());
                }
            }
        }
    }

    /**
     * Request most recently built by submitFeedback. The record step reads image and create_time
     * from it, so it is assigned before the add call is returned.
     */
    private XLinkFeedbackService.AddFeedbackRequest mPendingFeedbackRequest;
    /**
     * Reply request most recently built by submitFeedbackRecord, assigned just before its record
     * call is made.
     */
    private XLinkFeedbackService.AddFeedbackRecordRequest mPendingFeedbackRecordRequest;

    public void submitFeedback(final String contact, final String content, final FeedbackActivity.FeedbackType feedbackType, final Collection<String> pendingImagePath) {
        LogUtil.d(TAG, "submitFeedback() called with: contact = [" + contact + "], content = [" + content + "], feedbackType = [" + feedbackType + "]");
        // The start indicator appears before any file is read or uploaded, so it covers the whole
        // chain, including the image uploads.
        getView().showStartSubmitingFeedback(contact);
        // flatMap subscribes to the uploads as they are produced and merges their results. The
        // download URLs therefore arrive in the order the uploads complete, which need not match
        // the order of pendingImagePath.
        Observable.from(pendingImagePath)
                .flatMap(new Func1<String, Observable<XLinkXFileService.UploadXFileResponse>>() {
                    @Override
                    public Observable<XLinkXFileService.UploadXFileResponse> call(String imagePath) {
                        XLinkXFileService.UploadXFileRequest photoFileRequest = new XLinkXFileService.UploadXFileRequest();
                        photoFileRequest.public_read = true;
                        photoFileRequest.type = "jpg";

                        // If reading a file fails, the IOException becomes an error of the whole
                        // chain. collect never emits, no feedback is sent, and the subscriber's
                        // error handling runs instead of the finish callback.
                        byte[] photoBytes = null;
                        if (!TextUtils.isEmpty(imagePath)) {
                            try {
                                photoBytes = FileUtil.fullyReadFileToBytes(new File(imagePath));
                            } catch (IOException e) {
                                return Observable.error(e);
                            }
                        }
                        Observable<XLinkXFileService.UploadXFileResponse> photoObservable;
                        if (photoBytes != null && photoBytes.length != 0) {
                            // The upload metadata (public_read and type "jpg") travels as the
                            // string produced by the Util helper. The raw bytes travel separately
                            // as the request body with the image/jpeg media type.
                            String json = XLinkXFileService.Util.uploadRequestToBase64(photoFileRequest);
                            RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), photoBytes);

                            photoObservable =
                                    XLinkApiManager.getInstance().getXFileService().uploadXFileObservable(json, body)
                                            .compose(RxUtil.<XLinkXFileService.UploadXFileResponse>applySchedulers());
                        } else {
                            // Empty paths or empty files emit nothing, so the image is skipped.
                            photoObservable = Observable.<XLinkXFileService.UploadXFileResponse>empty();
                        }
                        return photoObservable;
                    }
                })
                .collect(new Func0<List<String>>() {
                    @Override
                    public List<String> call() {
                        return new ArrayList<String>();
                    }
                }, new Action2<List<String>, XLinkXFileService.UploadXFileResponse>() {
                    @Override
                    public void call(List<String> strings, XLinkXFileService.UploadXFileResponse uploadXFileResponse) {
                        strings.add(uploadXFileResponse.download_url);
                    }
                })
                .flatMap(new Func1<List<String>, Observable<XLinkFeedbackService.IdResponse>>() {
                    @Override
                    public Observable<XLinkFeedbackService.IdResponse> call(List<String> paths) {
                        XLinkFeedbackService.AddFeedbackRequest feedBackRequest = new XLinkFeedbackService.AddFeedbackRequest();
                        feedBackRequest.user_id = UserManager.getInstance().getUid();
                        feedBackRequest.user_name = AppUtils.getPresentUsername();
                        // Email and phone are chosen independently. A contact that validates as an
                        // email fills email, and phone falls back to the user's stored phone. A
                        // valid phone number fills phone the other way round. A contact that
                        // matches neither uses both stored values.
                        if (CommonUtil.validateEmail(contact)) {
                            feedBackRequest.email = contact;
                        } else {
                            feedBackRequest.email = UserManager.getInstance().getEmail();
                        }
                        if (CommonUtil.validatePhoneNumber(contact)) {
                            feedBackRequest.phone = contact;
                        } else {
                            feedBackRequest.phone = UserManager.getInstance().getPhone();
                        }
                        feedBackRequest.content = content;
                        // Copies the collected URLs into a String array of exactly the list's
                        // size, in collection order.
                        feedBackRequest.image = paths.toArray(new String[paths.size()]);
                        feedBackRequest.product_name = "com.kaercher.smartair";
                        feedBackRequest.product_id = Config.PRODUCT_ID;
                        // label holds one localized string per type. A type other than the three
                        // listed leaves label unassigned.
                        switch (feedbackType) {
                            case SUGGESTION:
                                feedBackRequest.label = new String[]{getView().getContext().getString(R.string.feedback_type_suggest)};
                                break;
                            case AFTERSALE:
                                feedBackRequest.label = new String[]{getView().getContext().getString(R.string.feedback_type_after_sale)};
                                break;
                            case OTHERS:
                                feedBackRequest.label = new String[]{getView().getContext().getString(R.string.feedback_type_others)};
                                break;
                        }
                        feedBackRequest.system_version = "Android Full.1.0.0.28454";
                        feedBackRequest.device_info = "Full.1.0.0.28454";
                        // Only the language code of the device's default locale is sent, such as
                        // "en", not the full locale.
                        feedBackRequest.system_language = Locale.getDefault().getLanguage();

                        feedBackRequest.create_time = AppUtils.applyAppTimeFormat(new Date());
                        feedBackRequest.creator = AppUtils.getPresentUsername();
                        // Stored before the add call returns, because the next flatMap has no
                        // other way to get the uploaded images and the timestamp.
                        FeedbackViewPresenter.this.mPendingFeedbackRequest = feedBackRequest;
                        return XLinkApiManager.getInstance().getFeedbackService().addFeedbackObservable(
                                UserManager.getInstance().getFeedbackServiceId(),
                                feedBackRequest).compose(RxUtil.<XLinkFeedbackService.IdResponse>applySchedulers());
                    }
                }).flatMap(new Func1<XLinkFeedbackService.IdResponse, Observable<XLinkFeedbackService.IdResponse>>() {
            @Override
            public Observable<XLinkFeedbackService.IdResponse> call(XLinkFeedbackService.IdResponse idResponse) {
                XLinkFeedbackService.AddFeedbackRecordRequest recordRequest = new XLinkFeedbackService.AddFeedbackRecordRequest();
                recordRequest.feedback_id = idResponse._id;
                recordRequest.reply_id = "0";
                recordRequest.name = UserManager.getInstance().getNickname();
                recordRequest.content = content;
                recordRequest.image = mPendingFeedbackRequest.image;
                recordRequest.creator = UserManager.getInstance().getNickname();
                recordRequest.create_time = mPendingFeedbackRequest.create_time;
                return XLinkApiManager.getInstance().getFeedbackService().addFeedbackRecordObservable(
                        UserManager.getInstance().getFeedbackServiceId(),
                        recordRequest).compose(RxUtil.<XLinkFeedbackService.IdResponse>applySchedulers());
            }
        }).subscribe(new XLinkApiSubscriber<XLinkFeedbackService.IdResponse>() {
            @Override
            protected void onIOError(IOException e) {
                // I/O failures go to the app-wide handler, not to showErrorSubmitingFeedback.
                AppUtils.resolveGlobalIOException(getView().getContext(), e);
            }

            @Override
            public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                getView().showErrorSubmitingFeedback(error.msg, error.code);
            }

            @Override
            public void onNext(XLinkFeedbackService.IdResponse aVoid) {
                getView().showFinishSubmitingFeedback();
            }
        });
    }

    /**
     * Reply path. It reads and uploads images the same way as submitFeedback, then makes a single
     * addFeedbackRecord call under the given feedback_id. No start indicator is shown here; only
     * the finish or error callbacks reach the view.
     */
    public void submitFeedbackRecord(final String feedback_id, final String content, final Collection<String> pendingImagePath) {
        LogUtil.d(TAG, "submitFeedback() called with: feedback_id = [" + feedback_id + "], content = [" + content + "]");
        Observable.from(pendingImagePath)
                .flatMap(new Func1<String, Observable<XLinkXFileService.UploadXFileResponse>>() {
                    @Override
                    public Observable<XLinkXFileService.UploadXFileResponse> call(String imagePath) {
                        XLinkXFileService.UploadXFileRequest photoFileRequest = new XLinkXFileService.UploadXFileRequest();
                        photoFileRequest.public_read = true;
                        photoFileRequest.type = "jpg";

                        byte[] photoBytes = null;
                        if (!TextUtils.isEmpty(imagePath)) {
                            try {
                                photoBytes = FileUtil.fullyReadFileToBytes(new File(imagePath));
                            } catch (IOException e) {
                                // A read failure ends the whole chain here too, so the reply is
                                // not sent.
                                return Observable.error(e);
                            }
                        }
                        Observable<XLinkXFileService.UploadXFileResponse> photoObservable;
                        if (photoBytes != null && photoBytes.length != 0) {
                            String json = XLinkXFileService.Util.uploadRequestToBase64(photoFileRequest);
                            RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), photoBytes);

                            photoObservable =
                                    XLinkApiManager.getInstance().getXFileService().uploadXFileObservable(json, body)
                                            .compose(RxUtil.<XLinkXFileService.UploadXFileResponse>applySchedulers());
                        } else {
                            // Empty paths or empty files emit nothing, so that image is left out
                            // of the reply.
                            photoObservable = Observable.<XLinkXFileService.UploadXFileResponse>empty();
                        }
                        return photoObservable;
                    }
                })
                .collect(new Func0<List<String>>() {
                    @Override
                    public List<String> call() {
                        return new ArrayList<String>();
                    }
                }, new Action2<List<String>, XLinkXFileService.UploadXFileResponse>() {
                    @Override
                    public void call(List<String> strings, XLinkXFileService.UploadXFileResponse uploadXFileResponse) {
                        strings.add(uploadXFileResponse.download_url);
                    }
                })
                .flatMap(new Func1<List<String>, Observable<XLinkFeedbackService.IdResponse>>() {
                    @Override
                    public Observable<XLinkFeedbackService.IdResponse> call(List<String> paths) {
                        // Unlike the first record of a new thread, this request sets no reply_id
                        // or name, and creator is the present username rather than the nickname.
                        XLinkFeedbackService.AddFeedbackRecordRequest recordRequest = new XLinkFeedbackService.AddFeedbackRecordRequest();
                        recordRequest.feedback_id = feedback_id;
                        recordRequest.content = content;
                        recordRequest.image = paths.toArray(new String[paths.size()]);
                        recordRequest.create_time = AppUtils.applyAppTimeFormat(new Date());
                        recordRequest.creator = AppUtils.getPresentUsername();
                        FeedbackViewPresenter.this.mPendingFeedbackRecordRequest = recordRequest;
                        return XLinkApiManager.getInstance().getFeedbackService().addFeedbackRecordObservable(
                                UserManager.getInstance().getFeedbackServiceId(),
                                recordRequest).compose(RxUtil.<XLinkFeedbackService.IdResponse>applySchedulers());
                    }
                }).subscribe(new XLinkApiSubscriber<XLinkFeedbackService.IdResponse>() {
            @Override
            protected void onIOError(IOException e) {
                AppUtils.resolveGlobalIOException(getView().getContext(), e);
            }

            @Override
            public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                getView().showErrorSubmitingFeedback(error.msg, error.code);
            }

            @Override
            public void onNext(XLinkFeedbackService.IdResponse aVoid) {
                getView().showFinishSubmitingFeedback();
            }
        });
    }
}
