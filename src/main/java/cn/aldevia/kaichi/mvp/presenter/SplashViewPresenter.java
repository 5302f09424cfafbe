/*
 * Runs the splash screen's five-second countdown and then opens the main screen or the login
 * screen. Each onActivityResume makes sure the XLink agent is running locally, ends any earlier
 * countdown and starts a new one. Each tick updates the view, and the last tick sets mSkip. The
 * countdown can end through skip, onActivityStop or a later resume. It always ends by completing,
 * and the completion navigates only when mSkip is set. onActivityStop and skip rely on
 * onActivityResume having created the stop subject first.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.content.Context;
import android.content.Intent;

import cn.aldevia.common.manager.UserManager;
import cn.aldevia.common.service.RefreshTokenService;
import cn.aldevia.kaichi.mvp.view.SplashView;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.login.LoginActivity;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.LogUtil;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class SplashViewPresenter extends MvpBaseActivityPresenter<SplashView> {
    private static final String TAG = "SplashViewPresenter";

    private Observable<Long> mCountDownObservable;
    /**
     * Rebuilt on every resume. Pushing any value into this subject ends the current countdown
     * through takeUntil.
     */
    private PublishSubject<Long> mStopCountingSubject;
    /**
     * Read at completion to decide whether to leave the splash screen. It is true after the final
     * tick or an explicit skip, and false when the countdown is cut short.
     */
    private boolean mSkip = false;
    private boolean mHasSkip;

    public SplashViewPresenter(SplashView view) {
        super(view);
    }

    @Override
    public void start() {
        LogUtil.d(TAG, "start");
    }

    @Override
    public void stop() {
        LogUtil.d(TAG, "stop");
    }

    @Override
    public void onActivityResume() {
        if (!XlinkAgent.getInstance().isConnectedLocal()) {
            LogUtil.d(TAG, "start: XLink is not connected locally");
            XlinkAgent.getInstance().start();
        }

        // Ends the countdown from the previous resume, so two countdowns never tick at once.
        if (mStopCountingSubject != null) {
            mStopCountingSubject.onNext(0L);
        }
        mStopCountingSubject = PublishSubject.create();
        // Ticks 0 to 4 arrive one second apart, then the stream completes, unless a stop signal
        // completes it early. All callbacks run on the main thread.
        mCountDownObservable = Observable.interval(1, TimeUnit.SECONDS)
                .take(5)
                .takeUntil(mStopCountingSubject)
                .observeOn(AndroidSchedulers.mainThread());

        mCountDownObservable.subscribe(new Subscriber<Long>() {
            @Override
            public void onStart() {
                getView().onCountdownStart(5);
            }

            @Override
            public void onCompleted() {
                LogUtil.d(TAG, "onCompleted() mSkip:" + mSkip);

                // Reached both at the natural end and after an early stop. An early stop without
                // skip leaves mSkip false from the last tick, so the app stays on this screen.
                if (mSkip) {
                    Intent intent = new Intent();
                    if (UserManager.getInstance().isLogin()) {
                        intent.setClass(getView().getContext(), MainActivity.class);
                        Context context = getView().getContext();
                        // A logged-in user also gets the token refresh service, started with the
                        // application context rather than the activity's context.
                        RefreshTokenService.startService(context.getApplicationContext(), UserManager.getInstance());

                    } else {
                        intent.setClass(getView().getContext(), LoginActivity.class);
                    }
                    getView().getContext().startActivity(intent);
                    getView().onCountdownFinish();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "onError: ");
            }

            @Override
            public void onNext(Long aLong) {
                // Ticks 0 to 4 map to 4 to 0. For example, tick 2 shows 2, and only tick 4 shows 0
                // and sets mSkip.
                int countdown = (int) (4 - aLong);
                LogUtil.d(TAG, "countdown: " + countdown);
                mSkip = (countdown == 0 ? true : false);
                getView().showCountDownIndicator(countdown);
            }
        });
    }

    @Override
    public void onActivityStop() {
        mStopCountingSubject.onNext(0L);
    }

    public void skip() {
        LogUtil.d(TAG, "skip");
        // Set before stopping, so the completion that the stop triggers navigates at once.
        mSkip = true;
        mStopCountingSubject.onNext(0L);
    }
}
