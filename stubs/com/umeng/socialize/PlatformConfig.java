package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's platform keys: it only records the app keys it is given.
 */
public class PlatformConfig {

    /**
     * Keys are only stored here, never read, while the Umeng SDK uses them.
     */
    private static final Map<String, String[]> sKeys = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        sKeys.put("weixin", new String[]{appId, appSecret});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        sKeys.put("sina", new String[]{appKey, appSecret, redirectUrl});
    }

    public static void setQQZone(String appId, String appKey) {
        sKeys.put("qq", new String[]{appId, appKey});
    }

    public static void setTwitter(String consumerKey, String consumerSecret) {
        sKeys.put("twitter", new String[]{consumerKey, consumerSecret});
    }
}
