package com.legendmohe.rappid.mvp;

/**
 * Replacement for the rappid use case contract: a use case runs on execute and reports back
 * through the bus.
 */
public interface MvpBaseUsecase<P> {
    MvpBaseUsecase execute(P... params);

    void stop();

    void cancel();
}
