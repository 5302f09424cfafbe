/*
 * Queues incoming device-share notifications and drains them on a background thread. For each
 * notification, that thread fetches every share request from the server. For each pending request
 * addressed to the current user, it posts a confirm dialog to the main thread and blocks on
 * mSignal until the dialog flow calls notifyAll. Requests are therefore handled one at a time.
 * Accept, deny, cancel, error prompts and the no-activity case each end in that notifyAll. When
 * the queue is empty, observers receive notifyDataUpdated(null) on the main thread.
 */
package cn.aldevia.kaichi.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.common.notify.EventNotifyHelper;
import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.usecase.LoadDeviceListUsecase;
import cn.aldevia.kaichi.ui.custom.CustomPromptDialog;
import cn.aldevia.kaichi.ui.custom.ShareDeviceConfirmDialog;
import cn.aldevia.kaichi.ui.custom.ShareDevicePromptDialog;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.model.DataObservableImpl;
import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;
import com.legendmohe.rappid.util.ThreadUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import retrofit2.Response;

public class ShareEventNotifyManager extends DataObservableImpl<XLinkApiService.ShareRequest> {

    private static final String TAG = "ShareEventNotifyManager";

    /**
     * Holder idiom: the JVM builds INSTANCE when the holder class first loads, which happens on
     * the first getInstance call.
     */
    private static class LazyHolder {
        private static final ShareEventNotifyManager INSTANCE = new ShareEventNotifyManager();
    }

    private Handler mHandler;

    private ShareEventNotifyManager() {
    }

    public static ShareEventNotifyManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Must run before the first addShareRequest, because the worker posts dialogs and the final
     * update through mHandler and would otherwise dereference null.
     */
    public void init() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    private AppCompatActivity getCurrentActivity() {
        return KaichiApplication.getCurrentActivity();
    }

    /**
     * Each queued notification costs one full server fetch. mSignal, mBackgroundThread and
     * mInPolling below are shared between callers of addShareRequest and the worker thread.
     */
    private LinkedBlockingQueue<EventNotifyHelper.DeviceShareNotify> mPendingShareDeviceList = new LinkedBlockingQueue<>();
    /**
     * Monitor the worker waits on while a dialog or network call for the current request is
     * outstanding.
     */
    private Object mSignal = new Object();
    private Thread mBackgroundThread;
    /**
     * True from the moment a worker is started until that worker finds the queue empty, so further
     * notifications join the running drain instead of starting another thread.
     */
    private boolean mInPolling;

    public synchronized void addShareRequest(EventNotifyHelper.DeviceShareNotify notify) {
        LogUtil.d(TAG, "addShareRequest() called with: notify = [" + notify + "]");
        // Duplicates are dropped using the notification's equals; a repeated notification that is
        // still queued adds nothing.
        if (!mPendingShareDeviceList.contains(notify)) {
            mPendingShareDeviceList.add(notify);
            // 开始处理第一个请求。
            if (!mInPolling) {
                mInPolling = true;
                if (mBackgroundThread != null && !mBackgroundThread.isInterrupted()) {
                    mBackgroundThread.interrupt();
                }
                mBackgroundThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "begin process pending request.");
                        processPendingRequest();
                    }
                });
                mBackgroundThread.start();
            }
        }
    }

    private void processPendingRequest() {
        // Each pass consumes one notification but handles the full server list, so later
        // notifications already covered by this pass are removed at the end of it.
        while (!mPendingShareDeviceList.isEmpty()) {
            mPendingShareDeviceList.poll();
            try {
                // Blocking Retrofit call, acceptable here only because this runs off the main
                // thread; a non-successful response skips to the next queued notification.
                Response<List<XLinkApiService.ShareRequest>> response = XLinkApiManager.getInstance().getApiService().requestAllShareRequests().execute();
                if (response.isSuccessful()) {
                    List<XLinkApiService.ShareRequest> requestList = response.body();
                    final List<EventNotifyHelper.DeviceShareNotify> removeNotifies = new LinkedList<>();
                    for (final XLinkApiService.ShareRequest request : requestList) {
                        // Requests for other users, or in any state other than "pending", are
                        // skipped without a dialog.
                        if (request.user_id == UserManager.getInstance().getUid()
                                && request.state.equals("pending")) {
                            LogUtil.d(TAG, "enqueue share request:" + request.id);
                            // The dialog is shown 500 ms later on the main thread. An
                            // IllegalStateException from showing it is logged and releases the
                            // worker, so the loop does not stall.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LogUtil.d(TAG, "processing share request:" + request.id);
                                        showConfirmDialog(request);
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                        LogUtil.e(TAG, "", e);
                                        synchronized (mSignal) {
                                            mSignal.notifyAll();
                                        }
                                    }
                                }
                            }, 500);
                            // Blocks until some dialog or API callback calls notifyAll. An
                            // interrupt throws InterruptedException, which abandons the rest of
                            // this list; the outer loop then continues with the next notification.
                            synchronized (mSignal) {
                                mSignal.wait();
                            }
                            // Queued notifications for the request's device are collected here and
                            // removed at the end of the pass, so they do not trigger another
                            // fetch. Example: the queue holds notifications for devices 5 and 7
                            // and the handled request is for device 5; only the device 5
                            // notification is removed.
                            for (EventNotifyHelper.DeviceShareNotify notify : mPendingShareDeviceList) {
                                if (notify.device_id == request.device_id) {
                                    removeNotifies.add(notify);
                                }
                            }
                        }
                    }
                    mPendingShareDeviceList.removeAll(removeNotifies);
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "", e);
                e.printStackTrace();
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "", e);
                e.printStackTrace();
            }
        }
        // Cleared so that the next addShareRequest starts a fresh worker thread.
        mInPolling = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataUpdated(null);
            }
        });
    }

    /**
     * Dialog fragments must be shown from the main thread; any other caller gets
     * IllegalThreadStateException.
     */
    private void showConfirmDialog(final XLinkApiService.ShareRequest shareRequest) {
        if (!ThreadUtil.currentThreadIsMainThread()) {
            throw new IllegalThreadStateException();
        }
        // Without a foreground activity the worker is released and nothing is shown; the request
        // remains pending on the server.
        if (getCurrentActivity() == null) {
            synchronized (mSignal) {
                mSignal.notifyAll();
            }
        } else {
            // The sender's display name is shown, falling back to from_user when from_name is null
            // or empty.
            ShareDeviceConfirmDialog.newInstance(TextUtils.isEmpty(shareRequest.from_name) ? shareRequest.from_user : shareRequest.from_name)
                    .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 1 accepts and 0 denies. In those cases the accept or deny callbacks
                            // release the worker; any other value does nothing here.
                            switch (which) {
                                case 1:
                                    doAcceptShareRequest(shareRequest);
                                    break;
                                case 0:
                                    doDenyShareRequest(shareRequest);
                                    break;
                            }
                        }

                        @Override
                        public void onDialogCancel(DialogInterface dialog) {
                            // Cancelling answers nothing on the server, so the worker is released
                            // directly.
                            super.onDialogCancel(dialog);
                            synchronized (mSignal) {
                                mSignal.notifyAll();
                            }
                        }
                    })
                    .show(getCurrentActivity().getSupportFragmentManager());
        }
    }

    /**
     * Accepts by invite code. Every outcome ends in notifyAll, either at once or when the dialog
     * it shows is dismissed.
     */
    private void doAcceptShareRequest(XLinkApiService.ShareRequest shareRequest) {
        XLinkApiService.DeviceShareId request = new XLinkApiService.DeviceShareId();
        request.invite_code = shareRequest.invite_code;
        XLinkApiManager.getInstance().getApiService().requestAcceptShareDeviceObservable(request).compose(RxUtil.applySchedulers()).subscribe(new XLinkApiSubscriber<Void>() {
            @Override
            public void onUnhandleError(Throwable e) {
                synchronized (mSignal) {
                    mSignal.notifyAll();
                }
            }

            @Override
            protected void onIOError(IOException e) {
                // The global IO-error dialog is shown, and the worker stays blocked until the user
                // dismisses it.
                AppUtils.resolveGlobalIOException(
                        getCurrentActivity(), e)
                        .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                            @Override
                            public void onDialogDismiss(DialogInterface dialog) {
                                synchronized (mSignal) {
                                    mSignal.notifyAll();
                                }
                            }
                        });
            }

            @Override
            public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                LogUtil.d(TAG, "doAcceptShareRequest() called with: error = [" + error + "]");
                Context context = getCurrentActivity();
                switch (error.code) {
                    // Code 4031008 shows the share-canceled message; any other code shows the
                    // common error text with the code appended in parentheses.
                    case 4031008:
                        CustomPromptDialog.newInstance(context.getString(R.string.share_request_error_share_canceled))
                                .show(getCurrentActivity().getSupportFragmentManager())
                                .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                                    @Override
                                    public void onDialogDismiss(DialogInterface dialog) {
                                        super.onDialogDismiss(dialog);
                                        synchronized (mSignal) {
                                            mSignal.notifyAll();
                                        }
                                    }
                                });
                        break;
                    default:
                        CustomPromptDialog.newInstance(context.getString(R.string.share_request_error_common) + "(" + error.code + ")")
                                .show(getCurrentActivity().getSupportFragmentManager())
                                .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                                    @Override
                                    public void onDialogDismiss(DialogInterface dialog) {
                                        super.onDialogDismiss(dialog);
                                        synchronized (mSignal) {
                                            mSignal.notifyAll();
                                        }
                                    }
                                });
                        break;
                }
            }

            @Override
            public void onNext(Void aVoid) {
                // On success a prompt is shown. Dismissing it releases the worker and reloads the
                // device list for the current user.
                ShareDevicePromptDialog.newInstance(getCurrentActivity().getString(R.string.share_request_accept))
                        .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                            @Override
                            public void onDialogDismiss(DialogInterface dialog) {
                                synchronized (mSignal) {
                                    mSignal.notifyAll();
                                }
                                new LoadDeviceListUsecase(true).execute(UserManager.getInstance().getUid());
                            }
                        })
                        .show(getCurrentActivity().getSupportFragmentManager());
            }
        });
    }

    /**
     * Rejects by invite code. An API error and success both release the worker at once without
     * showing a prompt; only an IO error waits for its dialog to be dismissed.
     */
    private void doDenyShareRequest(XLinkApiService.ShareRequest shareRequest) {
        XLinkApiService.DeviceShareId request = new XLinkApiService.DeviceShareId();
        request.invite_code = shareRequest.invite_code;
        XLinkApiManager.getInstance().getApiService().requestRejectShareDeviceObservable(request).compose(RxUtil.applySchedulers()).subscribe(new XLinkApiSubscriber<Void>() {
            @Override
            public void onUnhandleError(Throwable e) {
                synchronized (mSignal) {
                    mSignal.notifyAll();
                }
            }

            @Override
            protected void onIOError(IOException e) {
                AppUtils.resolveGlobalIOException(
                        getCurrentActivity(), e)
                        .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                            @Override
                            public void onDialogDismiss(DialogInterface dialog) {
                                synchronized (mSignal) {
                                    mSignal.notifyAll();
                                }
                            }
                        });
            }

            @Override
            public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                LogUtil.d(TAG, "doDenyShareRequest() called with: error = [" + error + "]");
                synchronized (mSignal) {
                    mSignal.notifyAll();
                }
            }

            @Override
            public void onNext(Void i) {
                synchronized (mSignal) {
                    mSignal.notifyAll();
                }
            }
        });
    }


}
