package com.umeng.socialize;

/**
 * Stand-in for the Umeng social SDK's options: whether a profile request signs in first.
 */
public class UMShareConfig {

    private boolean mNeedAuthOnGetUserInfo;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean needAuth) {
        mNeedAuthOnGetUserInfo = needAuth;
        return this;
    }
}
