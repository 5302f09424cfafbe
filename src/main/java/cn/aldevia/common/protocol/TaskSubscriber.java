/*
 * Adapts an RxJava Subscriber to task-style callbacks: onStart becomes onTaskStart, onNext becomes
 * onTaskFinish, and onError becomes onTaskCancel or onTaskError, while onCompleted does nothing.
 */
package cn.aldevia.common.protocol;

import rx.Subscriber;

public abstract class TaskSubscriber<T> extends Subscriber<T> {
    @Override
    public void onStart() {
        onTaskStart();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // An ObservableTask.Error with a null error means cancellation. Any other Throwable
        // produces no callback at all.
        if (e instanceof ObservableTask.Error) {
            ObservableTask.Error error = (ObservableTask.Error) e;
            if (error.error == null) {
                onTaskCancel();
            } else {
                onTaskError(error.error);
            }
        }
    }

    @Override
    public void onNext(T t) {
        onTaskFinish(t);
    }

    public abstract void onTaskFinish(T t);

    public abstract void onTaskStart();

    public abstract void onTaskCancel();

    public abstract void onTaskError(Task.TaskListener.ERROR error);
}
