package com.legendmohe.rappid.mvp;

/**
 * Replacement for the rappid use case that keeps its parameters and returns a result from execute.
 */
public abstract class ObservableMvpBaseUsecase<T, P> {

    protected P[] mParams;

    public ObservableMvpBaseUsecase(P... params) {
        mParams = params;
    }

    public abstract T execute(P... params);
}
