package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform list: the platforms the app signs in with and
 * shares to.
 */
public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, FACEBOOK, TWITTER
}
