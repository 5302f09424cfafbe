package com.legendmohe.rappid.mvp;

/**
 * Replacement for the rappid use case event posted on the bus: a flag plus optional data and
 * argument. The getters infer their type from the caller.
 */
public class MvpBaseEvent<T> {

    private final Enum mFlag;
    private final Object mData;
    private final Object mArg1;

    public MvpBaseEvent(Enum flag) {
        this(flag, null, null);
    }

    public MvpBaseEvent(Enum flag, Object data) {
        this(flag, data, null);
    }

    public MvpBaseEvent(Enum flag, Object data, Object arg1) {
        mFlag = flag;
        mData = data;
        mArg1 = arg1;
    }

    public Enum getFlag() {
        return mFlag;
    }

    @SuppressWarnings("unchecked")
    public <D> D getData() {
        return (D) mData;
    }

    @SuppressWarnings("unchecked")
    public <D> D getArg1() {
        return (D) mArg1;
    }

    @Override
    public String toString() {
        return "MvpBaseEvent{flag=" + mFlag + ", data=" + mData + ", arg1=" + mArg1 + "}";
    }
}
