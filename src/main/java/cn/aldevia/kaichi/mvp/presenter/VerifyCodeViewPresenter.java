/*
 * Drives a 60-second verification-code countdown and sends the code request as it starts.
 * setupVerifyCodeProcess creates a stop subject and a ticker that fires once per second. On
 * subscribe it resets the view and sends the code through the overridable sendVerifyCode. After
 * that, each tick shows the seconds left. The countdown ends after 60 ticks or when stopCounting
 * signals the subject, and either way the view is reset to 60. Request failures and stop() both
 * call stopCounting, so a failed send lets the user try again.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.text.TextUtils;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.mvp.view.VerifyCodeView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class VerifyCodeViewPresenter<T extends VerifyCodeView> extends MvpBaseActivityPresenter<T> {
    private static final String TAG = "VerifyCodeViewPresenter";

    private String mPhoneNumber;

    private Observable<Long> mCountDownObservable;
    /**
     * Replaced by each call to setupVerifyCodeProcess. Any value pushed into it ends the current
     * countdown.
     */
    private PublishSubject<Object> mStopCountingSubject;
    private boolean mCountToZero;

    public VerifyCodeViewPresenter(T view) {
        super(view);
    }

    @Override
    public void start() {}

    @Override
    public void stop() {
        stopCounting();
    }


    /**
     * Does nothing before the first setup. After that, it reaches only the newest countdown,
     * because each setup replaces the subject.
     */
    public void stopCounting() {
        if (mStopCountingSubject != null) {
            mStopCountingSubject.onNext(null);
        }
    }

    public void setupVerifyCodeProcess(final String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            // An empty number is rejected before any timer or request starts.
            throw new IllegalArgumentException("phone number is empty");
        }

        mStopCountingSubject = PublishSubject.create();
        // Emits 60 ticks one second apart. Completion, whether natural or forced, arrives on the
        // main thread.
        mCountDownObservable = Observable.interval(1, TimeUnit.SECONDS)
                .take(60)
                .takeUntil(mStopCountingSubject)
                .observeOn(AndroidSchedulers.mainThread());

        mCountDownObservable.subscribe(new Subscriber<Long>() {
            @Override
            public void onStart() {
                // onStart runs inside subscribe, on the caller's thread. So the view reset and the
                // code request both happen before setupVerifyCodeProcess returns.
                getView().resetVerifyCodeCountdown(60);
                getView().onSendVerifyCodeBegin(phoneNumber);

                mPhoneNumber = phoneNumber;

                sendVerifyCode(phoneNumber);
            }

            @Override
            public void onCompleted() {
                LogUtil.d(TAG, "onCompleted()");
                // Reached both after the last tick and after stopCounting, so the view always ends
                // in its reset state.
                getView().resetVerifyCodeCountdown(60);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "onError: ");
            }

            @Override
            public void onNext(Long aLong) {
                // Ticks 0 to 59 become 59 to 0. The first tick, one second in, shows 59, and the
                // sixtieth tick shows 0.
                int countdown = (int) (59 - aLong);
                mCountToZero = (countdown == 0);
                getView().showVerifyCodeCountDownIndicator(countdown);
            }
        });
    }

    /**
     * Overridable request step. On any failure it stops the countdown, and onCompleted then resets
     * the view.
     */
    protected void sendVerifyCode(final String phoneNumber) {

        XLinkAuthService.VerifyCodeRequest request = new XLinkAuthService.VerifyCodeRequest();
        request.phone = phoneNumber;
        request.corp_id = Config.COMPANY_ID;
        XLinkApiManager.getInstance()
                .getAuthService()
                .requestVerifyCodeObservable(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException e) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), e);
                        stopCounting();
                    }

                    @Override
                    public void onUnhandleError(Throwable e) {
                        stopCounting();
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showSendVerifyCodeErrorIndicator(error.msg, error.code);
                        stopCounting();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        getView().onSendVerifyCodeSuccess(phoneNumber);
                    }
                });
    }
}
