/*
 * Adapts a command Task to an RxJava Observable source. Each subscription builds a new Task from
 * the stored fields, wraps the optional TaskListener so its callbacks are forwarded and also drive
 * the subscriber, and enqueues the Task on the CmdManager. A finished task emits its parsed
 * response and then completes; an error or cancel ends the stream with ObservableTask.Error.
 */
package cn.aldevia.common.protocol;

import cn.aldevia.common.protocol.Task.TaskListener;
import cn.aldevia.common.protocol.Task.TaskStateListener;

import io.xlink.wifi.sdk.XDevice;

import rx.Observable;
import rx.Subscriber;

public class ObservableTask<T> implements Observable.OnSubscribe<T> {

    private final CmdManager mCmdManager;
    private final XDevice mXDevice;
    private final int mId;
    private final Cmd mCmd;
    private final boolean mNeedReport;
    private final TaskStateListener mTaskStateListener;
    private final TaskListener<T> mTaskListener;
    private final ResponseParser<T> mResponseParser;

    /**
     * This constructor leaves the TaskStateListener null; only the Builder can supply one.
     */
    public ObservableTask(CmdManager manager, XDevice xDevice, int id, Cmd cmd, boolean needReport, TaskListener<T> listener, ResponseParser<T> parser) {
        this.mCmdManager = manager;
        this.mXDevice = xDevice;
        this.mId = id;
        this.mCmd = cmd;
        this.mNeedReport = needReport;
        this.mTaskStateListener = null;
        this.mTaskListener = listener;
        this.mResponseParser = parser;
    }

    private ObservableTask(Builder<T> builder) {
        mCmdManager = builder.mCmdManager;
        mXDevice = builder.mXDevice;
        mId = builder.mId;
        mCmd = builder.mCmd;
        mNeedReport = builder.mNeedReport;
        mTaskStateListener = builder.mTaskStateListener;
        mTaskListener = builder.mTaskListener;
        mResponseParser = builder.mResponseParser;
    }

    public static <T> Builder<T> newBuilder() {
        return new Builder<>();
    }

    /**
     * Runs on each subscribe, so every subscriber triggers its own Task and send.
     */
    @Override
    public void call(final Subscriber<? super T> subscriber) {
        TaskListener<T> taskListener = new TaskListener<T>() {
            @Override
            public void onTaskStart(Task task) {
                if (mTaskListener != null){
                    mTaskListener.onTaskStart(task);
                }
            }

            @Override
            public void onTaskError(Task task, ERROR error) {
                if (mTaskListener != null){
                    mTaskListener.onTaskError(task, error);
                }
                // Error here is the nested ObservableTask.Error, which shadows java.lang.Error in
                // this file.
                subscriber.onError(new Error(error));
            }

            @Override
            public void onTaskCancel(Task task) {
                if (mTaskListener != null){
                    mTaskListener.onTaskCancel(task);
                }
                // Cancellation is reported as an Error whose error field is null, so subscribers
                // can tell it apart from a task error.
                subscriber.onError(new Error(null));
            }

            @Override
            public void onTaskFinish(Task task, T response) {
                if (mTaskListener != null){
                    mTaskListener.onTaskFinish(task, response);
                }
                // A finished task yields a single onNext followed by onCompleted.
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        };
        Task<T> task = new Task<>(mCmdManager, mXDevice, mId, mCmd, mNeedReport, mTaskStateListener, taskListener);
        if (mResponseParser != null){
            task.setResponseParser(mResponseParser);
        }
        mCmdManager.enqueueTask(task);
    }

    /**
     * Fluent builder; unset fields stay null, 0 or false, and build performs no checks.
     */
    public static final class Builder<T> {
        private CmdManager mCmdManager;
        private XDevice mXDevice;
        private int mId;
        private Cmd mCmd;
        private boolean mNeedReport;
        private TaskStateListener mTaskStateListener;
        private TaskListener<T> mTaskListener;
        private ResponseParser<T> mResponseParser;

        private Builder() {
        }

        public Builder<T> withCmdManager(CmdManager val) {
            mCmdManager = val;
            return this;
        }

        public Builder<T> withXDevice(XDevice val) {
            mXDevice = val;
            return this;
        }

        public Builder<T> withId(int val) {
            mId = val;
            return this;
        }

        public Builder<T> withCmd(Cmd val) {
            mCmd = val;
            return this;
        }

        public Builder<T> withNeedReport(boolean val) {
            mNeedReport = val;
            return this;
        }

        public Builder<T> withTaskStateListener(TaskStateListener val) {
            mTaskStateListener = val;
            return this;
        }

        public Builder<T> withTaskListener(TaskListener<T> val) {
            mTaskListener = val;
            return this;
        }

        public Builder<T> withResponseParser(ResponseParser<T> val) {
            mResponseParser = val;
            return this;
        }

        public ObservableTask<T> build() {
            return new ObservableTask<>(this);
        }
    }

    /**
     * Throwable carrying the task's ERROR, or null for cancellation, so it can be passed to
     * onError.
     */
    public static class Error extends Throwable{

        public Error(TaskListener.ERROR error) {
            this.error = error;
        }

        public TaskListener.ERROR error;
    }
}
