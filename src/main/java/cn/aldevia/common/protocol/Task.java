/*
 * Sends one Cmd to an XDevice as pipe data, tracks how that send ends through STATE, and reports
 * the outcome both to listeners and to threads blocked in getResult. run() sends the bytes and
 * moves to WAITING_RESPONSE. When a report is expected, it also schedules a TimeoutTask on a Timer
 * shared by all tasks. The outcome then arrives through one of four paths: finish with a response,
 * the asynchronous send callback in mSendPipeListener, cancel, or handleTimeout. Each path cancels
 * the pending timeout, updates mState, tells TaskStateListener and then TaskListener, and calls
 * setResult, which opens the latch for getResult.
 */
package cn.aldevia.common.protocol;

import com.legendmohe.rappid.util.ByteUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.ThreadUtil;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SendPipeListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * T is whatever the ResponseParser produces from a response Cmd; it is null when no response
 * payload was parsed.
 */
public class Task<T> {

    private static final String TAG = "Task";

    private int mId;
    private Cmd mCmd;
    private XDevice xDevice;
    private final boolean mNeedReport;
    /**
     * Needed by TimeoutTask, which posts handleTimeout through this manager's postOnMainThread.
     */
    private CmdManager mCmdManager;
    protected TaskStateListener mTaskStateListener;
    private TaskListener<T> mTaskListener;

    private ResponseParser<T> mResponseParser;
    /**
     * Static, so every Task shares one Timer thread for its timeout checks; a finished task must
     * cancel its own TimeoutTask, which is why every terminal path calls mTimeoutTask.cancel().
     */
    private static Timer sTimeoutTimerQueue = new Timer();
    public enum STATE {
        INIT,               // 未执行   任务初始状态，未执行
        PENDING,            // 执行中
        WAITING_RESPONSE,   // 等待返回
        FINISH,             // 完成     任务完成正常结束
        ERROR,              // 出错     任务出现发送失败或校验和错误等异常
        CANCELED,           // 取消     任务被主动取消
        TIMEOUT,            // 超时     超过预期时间还未收到响应包
    }
    /**
     * Leaves INIT only through run(); the other transitions happen in finish, cancel,
     * handleTimeout and handleSendDataError, or directly through the public setState.
     */
    private STATE mState = STATE.INIT;
    /**
     * Count of one: the first setResult releases every getResult waiter. Later setResult calls
     * still replace mResult, but the latch stays open.
     */
    private final CountDownLatch mResultSignal = new CountDownLatch(1);
    private TaskResult<T> mResult;
    private TimeoutTask mTimeoutTask;

    public Task(CmdManager cmdManager,
                XDevice xDevice,
                int id,
                Cmd cmd,
                boolean needReport,
                TaskListener<T> taskListener) {
        this(cmdManager, xDevice, id, cmd, needReport, null, taskListener);
    }

    public Task(CmdManager cmdManager,
                XDevice xDevice,
                int id,
                Cmd cmd,
                boolean needReport,
                TaskStateListener taskStateListener,
                TaskListener<T> taskListener) {
        mCmdManager = cmdManager;
        this.xDevice = xDevice;
        mId = id;
        mCmd = cmd;
        mTaskStateListener = taskStateListener;
        mTaskListener = taskListener;
        mNeedReport = needReport;

        mResponseParser = (ResponseParser<T>) new DefaultResponseParser();
    }

    public synchronized void run() {
        // Any state other than INIT is rejected, including a task that was canceled before it ever
        // ran.
        if (mState != STATE.INIT) {
            throw new IllegalStateException("don't run same task twice");
        }
        mState = STATE.PENDING;
        LogUtil.d(TAG, "runing task: " + mId + " -> [" + ByteUtil.bytesToHexWithSeperator(mCmd.toBytes()) + "]");
        if (mTaskListener != null) {
            mTaskListener.onTaskStart(this);
        }
        // A negative return counts as an immediate send failure; the result of the actual
        // transmission arrives later through mSendPipeListener.
        int ret = XlinkAgent.getInstance().sendPipeData(xDevice, mCmd.toBytes(), mSendPipeListener);
        if (mTaskStateListener != null) {
            mTaskStateListener.handleSendDataRet(this, ret);
        }
        // handleSendDataRet can change the state through setState. If it set CANCELED, no error
        // result is stored and no timeout is scheduled.
        if (mState == STATE.CANCELED) {
            return;
        }
        if (ret < 0) {
            mState = STATE.ERROR;
            setResult(null, TaskListener.ERROR.SEND_FAIL, false);
            if (mTaskListener != null) {
                mTaskListener.onTaskError(this, TaskListener.ERROR.SEND_FAIL);
            }
        } else {
            // Callbacks in mSendPipeListener are ignored unless the state is WAITING_RESPONSE, so
            // this state must be set for the send confirmation to count.
            mState = STATE.WAITING_RESPONSE;
            // Without a report no timeout is armed; the task completes when handleSendDataSuccess
            // calls finish(null) after the send is confirmed with code 0.
            if (mNeedReport) {
                mTimeoutTask = new TimeoutTask(Task.this);
                // 10 * 1000 ms, so the timeout fires 10 seconds after the send.
                sTimeoutTimerQueue.schedule(mTimeoutTask, 10 * 1000);
            }
        }
    }

    public STATE getState() {
        return mState;
    }

    /**
     * A null response means there is no payload (the no-report path) and gives a null result. A
     * non-null response that fails isValid ends as ERROR with CONNECTION_ERROR; any other response
     * is parsed into the result.
     */
    public void finish(Cmd response) {
        if (response != null && !response.isValid()) {
            if (mState == STATE.WAITING_RESPONSE && mTimeoutTask != null) {
                mTimeoutTask.cancel();
            }
            mState = STATE.ERROR;
            if (mTaskStateListener != null) {
                mTaskStateListener.onTaskCheckSumError(this);
            }
            setResult(null, TaskListener.ERROR.CONNECTION_ERROR, false);
            if (mTaskListener != null) {
                mTaskListener.onTaskError(this, TaskListener.ERROR.CONNECTION_ERROR);
            }
        } else {
            // Only a task that is still WAITING_RESPONSE moves to FINISH and notifies the state
            // listener. From any other state, for example TIMEOUT, the parsed result is still
            // stored through setResult and TaskListener.onTaskFinish still fires.
            if (mState == STATE.WAITING_RESPONSE) {
                if (mTimeoutTask != null) {
                    mTimeoutTask.cancel();
                }
                mState = STATE.FINISH;
                if (mTaskStateListener != null) {
                    mTaskStateListener.onTaskFinish(this);
                }
            }
            T result = null;
            // If setResponseParser(null) was called, or no response was given, the result stays
            // null.
            if (response != null && mResponseParser != null) {
                result = mResponseParser.parse(response);
            }
            setResult(result, null, false);
            if (mTaskListener != null) {
                mTaskListener.onTaskFinish(this, result);
            }
        }
    }

    /**
     * The state and the state listener change only while the task is WAITING_RESPONSE. In every
     * state a canceled result is stored and TaskListener.onTaskCancel fires.
     */
    public void cancel() {
        if (mState == STATE.WAITING_RESPONSE) {
            if (mTimeoutTask != null) {
                mTimeoutTask.cancel();
            }
            mState = STATE.CANCELED;
            if (mTaskStateListener != null) {
                mTaskStateListener.onTaskCancel(this);
            }
        }
        setResult(null, null, true);
        if (mTaskListener != null) {
            mTaskListener.onTaskCancel(this);
        }
    }

    /**
     * Only a task that is still WAITING_RESPONSE times out; it stores a result with the TIMEOUT
     * error.
     */
    protected void handleTimeout() {
        if (mState != STATE.WAITING_RESPONSE) {
            return;
        }
        LogUtil.d(TAG, "task timeout: " + mId);
        mState = STATE.TIMEOUT;
        if (mTaskStateListener != null) {
            mTaskStateListener.onTaskTimeout(this);
        }
        setResult(null, TaskListener.ERROR.TIMEOUT, false);
        if (mTaskListener != null) {
            mTaskListener.onTaskError(this, TaskListener.ERROR.TIMEOUT);
        }
    }

    /**
     * Passed to sendPipeData in run(). Code 0 means the data was sent; any other code is a send
     * error.
     */
    private SendPipeListener mSendPipeListener = new SendPipeListener() {
        @Override
        public void onSendLocalPipeData(XDevice xDevice, int code, int messageId) {
            if (getState() != STATE.WAITING_RESPONSE) {
                LogUtil.w(TAG, "onSendLocalPipeData: task not in WAITING_RESPONSE state");
                return;
            }
            switch (code) {
                case 0:
                    handleSendDataSuccess();
                    break;
                default:
                    handleSendDataError(code);
                    break;
            }
        }
    };

    /**
     * The raw code goes only to onSendLocalPipeDataError; TaskListener and the stored result see
     * it as CONNECTION_ERROR.
     */
    protected void handleSendDataError(int code) {
        LogUtil.d(TAG, "handleSendDataError: " + mId + " | " + code);
        if (mState == STATE.WAITING_RESPONSE && mTimeoutTask != null) {
            mTimeoutTask.cancel();
        }
        mState = STATE.ERROR;
        if (mTaskStateListener != null) {
            mTaskStateListener.onSendLocalPipeDataError(this, code);
        }
        setResult(null, TaskListener.ERROR.CONNECTION_ERROR, false);
        if (mTaskListener != null) {
            mTaskListener.onTaskError(this, TaskListener.ERROR.CONNECTION_ERROR);
        }
    }

    protected void handleSendDataSuccess() {
        // Putting a timed-out task back to WAITING_RESPONSE lets a later finish still move it to
        // FINISH.
        if (mState == STATE.TIMEOUT) {
            mState = STATE.WAITING_RESPONSE;
        }
        if (mTaskStateListener != null) {
            mTaskStateListener.onSendLocalPipeDataSuccess(this);
        }
        // For a task with no report, a confirmed send is the completion, and finish(null) stores a
        // null result.
        if (!mNeedReport) {
            finish(null);
        }
    }

    /**
     * The single point where results are stored. Every terminal path calls it exactly once, which
     * is what releases getResult.
     */
    private void setResult(T result,
                          TaskListener.ERROR error,
                          boolean isCanceled) {
        mResult = new TaskResult<>(result, error, isCanceled);
        mResultSignal.countDown();
    }

    /**
     * Blocks until the first setResult and logs a warning when called on the main thread. On
     * interrupt it prints the trace and returns the current mResult, which is null if no result
     * has been stored yet.
     */
    public TaskResult<T> getResult() {
        try {
            if (ThreadUtil.currentThreadIsMainThread()) {
                LogUtil.w(TAG, "getResult in main thread !!!");
            }
            mResultSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * timeout is in milliseconds. It returns null when the wait expires; for example,
     * getResult(500) on a task still waiting returns null after half a second.
     */
    public TaskResult<T> getResult(int timeout) {
        try {
            if (!mResultSignal.await(timeout, TimeUnit.MILLISECONDS)) {
                return null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mResult;
    }

    public ResponseParser getResponseParser() {
        return mResponseParser;
    }

    public void setResponseParser(ResponseParser responseParser) {
        mResponseParser = responseParser;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("id:");
        ret.append(mId);
        ret.append(" needreport:");
        ret.append(mNeedReport);
        ret.append(" mCmd:");
        ret.append(mCmd);
        ret.append(" xdevice:");
        ret.append(xDevice);
        ret.append(" state:");
        ret.append(mState);
        return ret.toString();
    }

    public int getId() {
        return mId;
    }

    /**
     * The short is widened into the int field.
     */
    public void setId(short id) {
        mId = id;
    }

    public boolean isNeedReport() {
        return mNeedReport;
    }

    public Cmd getCmd() {
        return mCmd;
    }

    public void setCmd(Cmd cmd) {
        mCmd = cmd;
    }

    public XDevice getXDevice() {
        return xDevice;
    }

    public void setXDevice(XDevice xDevice) {
        this.xDevice = xDevice;
    }

    /**
     * Sets the state directly, with no listener callbacks, no timeout cancel and no release of the
     * latch.
     */
    public void setState(STATE state) {
        mState = state;
    }

    public CmdManager getCmdManager() {
        return mCmdManager;
    }

    public void setCmdManager(CmdManager cmdManager) {
        mCmdManager = cmdManager;
    }

    public TaskStateListener getTaskStateListener() {
        return mTaskStateListener;
    }

    public void setTaskStateListener(TaskStateListener taskStateListener) {
        mTaskStateListener = taskStateListener;
    }

    /**
     * Results built by setResult take one of three forms: a result (possibly null) with no error,
     * an error with a null result, or canceled set to true with the other two null.
     */
    public static class TaskResult<T> {
        public T result;
        public TaskListener.ERROR error;
        public boolean canceled;

        public TaskResult(T result, TaskListener.ERROR error, boolean canceled) {
            this.result = result;
            this.error = error;
            this.canceled = canceled;
        }
    }

    /**
     * Within each path, these callbacks run before the matching TaskListener callback.
     */
    public interface TaskStateListener {
        void onSendLocalPipeDataSuccess(Task task);
        void onSendLocalPipeDataError(Task task, int code);
        void handleSendDataRet(Task task, int ret);
        void onTaskFinish(Task task);
        void onTaskTimeout(Task task);
        void onTaskCheckSumError(Task task);
        void onTaskCancel(Task task);
    }

    public interface TaskListener<T> {
        /**
         * SEND_FAIL when sendPipeData returns a negative value; CONNECTION_ERROR for a nonzero
         * send-callback code or a response that fails isValid; TIMEOUT after the 10-second wait.
         */
        enum ERROR {
            SEND_FAIL,
            CONNECTION_ERROR,
            TIMEOUT
        }

        void onTaskStart(Task origin);
        void onTaskFinish(Task origin, T result);
        void onTaskError(Task origin, ERROR error);
        void onTaskCancel(Task origin);
    }

    public static class TimeoutTask extends TimerTask {

        private final Task task;

        public TimeoutTask(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Checked on the timer thread and again in handleTimeout on the main thread, so a
            // response arriving between the two leaves the state as it is.
            if (task.mState == STATE.WAITING_RESPONSE) {
                // handleTimeout does not run on the shared timer thread; it is handed to the
                // CmdManager to run.
                task.mCmdManager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        task.handleTimeout();
                    }
                });
            }
        }
    }
}
