package com.legendmohe.rappid.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the rappid state: a named state with transitions to other states by event.
 */
public abstract class State {

    private final String mName;
    private final Map<Enum<?>, State> mTransitions = new HashMap<>();
    private StateMachine mStateMachine;

    public State(String name) {
        mName = name;
    }

    /**
     * When the machine is in this state, event moves it to the given state.
     */
    public void linkTo(State toState, Enum<?> event) {
        mTransitions.put(event, toState);
    }

    State nextState(Enum<?> event) {
        return mTransitions.get(event);
    }

    public boolean isEqualState(Class<? extends State> stateClass) {
        return getClass() == stateClass;
    }

    protected StateMachine getStateMachine() {
        return mStateMachine;
    }

    void setStateMachine(StateMachine stateMachine) {
        mStateMachine = stateMachine;
    }

    /**
     * Called when the machine enters this state. When the machine starts, fromState is this
     * state and event is null.
     */
    public void onEnter(State fromState, Enum<?> event, Object data) {
    }

    public void onExit(State toState, Enum<?> event, Object data) {
    }

    @Override
    public String toString() {
        return mName;
    }
}
