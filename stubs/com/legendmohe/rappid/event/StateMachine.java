package com.legendmohe.rappid.event;

import android.os.Handler;
import android.os.Looper;

import com.legendmohe.rappid.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the rappid state machine: events move the current state along its links
 * (onExit of the old state, then onEnter of the new one). The *Sync methods run at once on the
 * calling thread; the others are posted to the main looper and run in order.
 */
public class StateMachine {
    private static final String TAG = "StateMachine";

    private final List<State> mStates = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private State mCurrentState;

    public synchronized void addState(State state) {
        state.setStateMachine(this);
        mStates.add(state);
    }

    public void addStates(State... states) {
        for (State state : states) {
            addState(state);
        }
    }

    public synchronized State getCurrentState() {
        return mCurrentState;
    }

    public void start(final State initState) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startSync(initState);
            }
        });
    }

    public synchronized void startSync(State initState) {
        if (!mStates.contains(initState)) {
            addState(initState);
        }
        mCurrentState = initState;
        initState.onEnter(initState, null, null);
    }

    public void postEvent(Enum<?> event) {
        postEvent(event, null);
    }

    public void postEvent(final Enum<?> event, final Object data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                postEventSync(event, data);
            }
        });
    }

    public void postEventSync(Enum<?> event) {
        postEventSync(event, null);
    }

    public synchronized void postEventSync(Enum<?> event, Object data) {
        State fromState = mCurrentState;
        State toState = fromState == null ? null : fromState.nextState(event);
        if (toState == null) {
            LogUtil.d(TAG, "unhandled event " + event + " in state " + fromState);
            return;
        }
        fromState.onExit(toState, event, data);
        mCurrentState = toState;
        toState.onEnter(fromState, event, data);
    }
}
