/*
 * Refreshes auth tokens once an hour while the service is running. startService stores the
 * provider in a static weak reference and starts the service. onStartCommand creates the hourly
 * Timer once, and each tick sends an empty message to RefreshHandler. The handler reads the
 * refresh token from the provider, calls the refresh API with retries, and writes both new tokens
 * back into the provider. onDestroy cancels the timer and drops pending messages.
 */
package cn.aldevia.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkAuthService;

import com.legendmohe.rappid.rx.RetryWithDelay;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class RefreshTokenService extends Service {

    private static final String TAG = "RefreshTokenService";

    /**
     * Weak, so the service does not keep the provider alive; once the provider is collected, get()
     * returns null and refresh ticks are skipped. The reference is null until setAuthProvider is
     * first called.
     */
    private static WeakReference<XLinkAuthService.Builder.AuthProvider> mAuthProvider;
    private RefreshHandler mHandler;
    private final static String EXTRA_AUTH_PROVIDER = "EXTRA_AUTH_PROVIDER";

    public static void startService(Context context, XLinkAuthService.Builder.AuthProvider provider) {
        // A null provider is ignored: the service is not started and any provider stored earlier
        // is kept.
        if (provider == null) {
            return;
        }

        setAuthProvider(provider);

        Intent intent = new Intent(context, RefreshTokenService.class);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, RefreshTokenService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new RefreshHandler();
    }

    @Override
    public void onDestroy() {
        // Resetting the timer to null lets the next onStartCommand after a restart schedule a new
        // one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Static so repeated starts schedule only one hourly timer; it is cancelled in onDestroy, so it
     * ends with stopService.
     */
    private static Timer timer = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand() called with: " + "intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        // 1000 * 60 * 60 = 3,600,000 ms, which is one hour; the first refresh comes one hour after
        // start, not immediately.
        long refreshTemp = 1000 * 60 * 60;
        if (null == timer) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
            public void run() {
                // Runs on the Timer thread. The message hands the refresh to the handler, which is
                // created in onCreate and so is bound to the looper of the service's main thread.
                mHandler.sendEmptyMessage(0);
            } },refreshTemp ,refreshTemp);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static XLinkAuthService.Builder.AuthProvider getAuthProvider() {
        // Throws NullPointerException if setAuthProvider has never been called, because
        // mAuthProvider is still null; handleMessage checks for that first.
        return mAuthProvider.get();
    }

    public static void setAuthProvider(XLinkAuthService.Builder.AuthProvider provider) {
        mAuthProvider = new WeakReference<>(provider);
    }

    private static class RefreshHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            if (mAuthProvider == null) {
                LogUtil.e(TAG, "mAuthProvider is null");
                return;
            }
            final XLinkAuthService.Builder.AuthProvider provider = RefreshTokenService.getAuthProvider();
            if (provider == null) {
                LogUtil.e(TAG, "auth provider is null");
                return;
            }

            XLinkAuthService.RefreshTokenRequest request = new XLinkAuthService.RefreshTokenRequest();
            request.refresh_token = provider.getRefreshToken();

            // A null or empty refresh token sends no request; the tick is only logged.
            if (!TextUtils.isEmpty(request.refresh_token)) {
                // Failed calls are retried by RetryWithDelay, using the retry count and interval
                // from Config.
                XLinkApiManager.getInstance().getAuthService().requestRefreshTokenObservable(provider.getAccessToken(), request)
                        .compose(RxUtil.<XLinkAuthService.RefreshTokenResponse>applySchedulers())
                        .retryWhen(new RetryWithDelay(Config.REFRESH_TOKRN_RETRY, Config.REFRESH_TOKRN_RETRY_INTERVAL))
                        .subscribe(new XLinkApiSubscriber<XLinkAuthService.RefreshTokenResponse>() {
                            @Override
                            protected void onIOError(IOException e) {
                                LogUtil.e(TAG, "onIOError() called with: " + "e = [" + e + "]");
                            }

                            @Override
                            public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                                LogUtil.e(TAG, "onApiError: " + error.msg + "|" + error.code);
                            }

                            @Override
                            public void onNext(XLinkAuthService.RefreshTokenResponse response) {
                                // provider is the one captured at the start of this tick, so the
                                // new tokens go to the provider that supplied the refresh token,
                                // even if setAuthProvider was called while the request was in
                                // flight.
                                if (provider != null) {
                                    provider.setRefreshToken(response.refresh_token);
                                    provider.setAccessToken(response.access_token);
                                    LogUtil.d("tokenlog", "access token refreshed");
                                }
                            }
                        });
                super.handleMessage(msg);
            } else {
                LogUtil.e(TAG, "refresh token is null!");
            }
        }
    }
}
