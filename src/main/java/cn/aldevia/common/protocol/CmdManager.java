/*
 * Tracks in-flight command tasks by id and routes their state callbacks. enqueueTask attaches the
 * shared TaskStateListener and runs the task; the task enters mTasks only when its send result
 * code is non-negative, and each terminal callback removes it from both maps. Tasks with certain
 * failure codes are parked in mPendingRetryTasks for runRetryTasks to enqueue again. init must run
 * on the main thread before postOnMainThread or the send-result callback is used.
 */
package cn.aldevia.common.protocol;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.legendmohe.rappid.util.ByteUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.ThreadUtil;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.lang.ref.WeakReference;

public class CmdManager {
    private static final String TAG = "CmdManager";

    /**
     * Keyed by task id, which ResponseDispatcher matches against response sequence numbers;
     * changed by the listener callbacks as well as the synchronized methods.
     */
    public final SparseArray<Task> mTasks = new SparseArray<>();
    /**
     * Tasks waiting to be resent; filled only for send code -2 and local error code 5.
     */
    private SparseArray<Task> mPendingRetryTasks = new SparseArray<>();
    private Handler mHandler;
    private WeakReference<Context> mContext;
    private PipeDataListener mPipeDataListener;

    private Task.TaskStateListener mTaskStateListener = new Task.TaskStateListener() {

        @Override
        public void handleSendDataRet(Task task, int code) {
            // Throws when init was never called or the Context was collected, before either map is
            // touched.
            Context context = getContext();
            if (context == null){
                throw new NullPointerException("context is null");
            }
            // Clearing any retry entry first means a retried task that now succeeds, or fails with
            // another code, leaves the retry map.
            mPendingRetryTasks.remove(task.getId());
            // Negative code: the task is forgotten, then -2 parks it for retry and -6
            // re-initialises the device through XlinkAgent; a non-negative code registers it so
            // responses and cancelTask can find it.
            if (code < 0){
                mTasks.remove(task.getId());
                switch (code){
                    case -2:
                        mPendingRetryTasks.put(task.getId(), task);
                        break;
                    case -6:
                        XlinkAgent.getInstance().initDevice(task.getXDevice());
                        break;
                    default:
                        break;
                }
            }else {
                mTasks.put(task.getId(), task);
            }
            if (mPipeDataListener != null){
                mPipeDataListener.handleSendPipeDataRet(task, code);
            }

        }


        @Override
        public void onSendLocalPipeDataSuccess(Task task) {
            LogUtil.d(TAG, "onSendLocalPipeDataSuccess: 发送数据" + task.getId() + "成功");
            if (mPipeDataListener != null){
                mPipeDataListener.onSendLocalPipeDataSuccess(task);
            }
        }

        @Override
        public void onSendLocalPipeDataError(Task task, int code) {
            // Any local error ends tracking; only code 5 re-adds the task for retry, and -100 logs
            // the command bytes in hex.
            mTasks.remove(task.getId());
            mPendingRetryTasks.remove(task.getId());
            switch (code) {
                case -100:
                    LogUtil.d(TAG, "发送数据超时：" + ByteUtil.bytesToHexString(task.getCmd().toBytes()));
                    break;
                case 1:
                    break;
                case 10:
                    break;
                case 5:
                    LogUtil.d(TAG, "控制设备失败,当前帐号未订阅此设备，请重新订阅");
                    mPendingRetryTasks.put(task.getId(), task);
                    break;
                default:
                    LogUtil.e(TAG, "控制设备其他错误码:" + code);
                    break;
            }
            if (mPipeDataListener != null){
                mPipeDataListener.onSendLocalPipeDataError(task, code);
            }
        }

        @Override
        public void onTaskTimeout(Task task) {
            LogUtil.d(TAG, "onTaskTimeout: 发送数据" + task.getId() + "响应超时");
            // Each terminal outcome from here on drops the task from both maps, so its id can be
            // enqueued again.
            mTasks.remove(task.getId());
            mPendingRetryTasks.remove(task.getId());
        }

        @Override
        public void onTaskFinish(Task task) {
            LogUtil.d(TAG, "onTaskFinish: 发送数据" + task.getId() + "已响应");
            mTasks.remove(task.getId());
            mPendingRetryTasks.remove(task.getId());
        }

        @Override
        public void onTaskCancel(Task task) {
            LogUtil.d(TAG, "onTaskCancel: 发送数据" + task.getId() + "已取消");
            mTasks.remove(task.getId());
            mPendingRetryTasks.remove(task.getId());
        }

        @Override
        public void onTaskCheckSumError(Task task) {
            LogUtil.d(TAG, "onTaskCancel: 发送数据" + task.getId() + "校验失败");
            mTasks.remove(task.getId());
            mPendingRetryTasks.remove(task.getId());
        }
    };

    public void setPipeDataListener(PipeDataListener pipeDataListener){
        this.mPipeDataListener = pipeDataListener;
    }

    public void init(Context context) {
        if (!ThreadUtil.currentThreadIsMainThread()) {
            throw new IllegalStateException("init must invoke in main thread");
        }
        // The Context is held weakly so the manager does not keep it alive; the no-argument
        // Handler binds to the main Looper because of the thread check above.
        mContext = new WeakReference<>(context);
        mHandler = new Handler();
    }

    protected void postOnMainThread(Runnable run) {
        if (mHandler == null) {
            throw new NullPointerException("handler is null");
        }
        mHandler.post(run);
    }

    private Context getContext(){
        if (mContext == null){
            throw new NullPointerException("context is null");
        }
        Context context =  mContext.get();
        if (context == null){
            throw new NullPointerException("context is null");
        }
        return context;
    }


    public synchronized void enqueueTask(Task task) {
        // A task whose id is already tracked is logged and ignored. Ids are tracked only after a
        // non-negative send code, so a task still awaiting that code is not caught here.
        if (mTasks.get(task.getId()) != null) {
            LogUtil.e(TAG, "enqueueTask: enqueue same task id");
            return;
        }
        task.setTaskStateListener(mTaskStateListener);
        task.run();
    }

    /**
     * Only tracked tasks can be cancelled; unknown ids log a warning.
     */
    public synchronized void cancelTask(int msgId) {
        Task task = mTasks.get(msgId);
        if(task == null) {
            LogUtil.w(TAG, "cancelTask: missing msgId:" + msgId);
            return;
        }
        task.cancel();
    }

    public Task getTask(int msgId) {
        return mTasks.get(msgId);
    }

    /**
     * Linear scan comparing MAC addresses; SparseArray iterates in ascending key order, so the
     * lowest matching id wins, or null when none matches.
     */
    public Task getTask(XDevice xDevice) {
        Task task = null;
        for (int i = 0; i < mTasks.size(); i++) {
            if (mTasks.get(mTasks.keyAt(i)).getXDevice().getMacAddress().equals(xDevice.getMacAddress())){
                task = mTasks.get(mTasks.keyAt(i));
                break;
            }
        }
        return task;
    }

    /**
     * Unknown ids, e.g. a task already finished or timed out, are logged and ignored.
     */
    public void finishTask(int msgId, Cmd response) {
        Task task = mTasks.get(msgId);
        if (task == null){
            LogUtil.w(TAG, "finishTask: missing msgId:" + msgId);
            return;
        }
        task.finish(response);
    }

    /**
     * Hands every parked task back to enqueueTask; entries leave the retry map through the
     * callbacks or clearPendingRetryTasks, not here.
     */
    public void runRetryTasks(){
        for (int i = 0; i < mPendingRetryTasks.size(); i++){
            enqueueTask(mPendingRetryTasks.get(mPendingRetryTasks.keyAt(i)));
        }
    }

    public int getPendingRetryTasksSize(){
        return mPendingRetryTasks.size();
    }

    public void clearPendingRetryTasks(){
        mPendingRetryTasks.clear();
    }


    public interface PipeDataListener {
        void handleSendPipeDataRet(Task task, int code);

        void onSendLocalPipeDataSuccess(Task task);

        void onSendLocalPipeDataError(Task task, int code);
    }
}
