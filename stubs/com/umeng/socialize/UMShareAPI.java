package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's sign-in service. There is no platform app to sign in with:
 * a profile request answers, on the main thread, with the profile held by the system property
 * "kaichi.umeng.profile" (key=value pairs separated by ',' or ';', e.g.
 * "uid=u1,openid=u1,accessToken=t1,refreshToken=r1,name=Ann,screen_name=Ann,iconurl=http://x/a.png");
 * without that setting the request fails. Removing an authorisation always completes.
 */
public class UMShareAPI {

    public static final String PROFILE_PROPERTY = "kaichi.umeng.profile";

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UMShareConfig mConfig = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void setShareConfig(UMShareConfig config) {
        mConfig = config;
    }

    /**
     * The activity and the share config are ignored here.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile = readProfile();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile == null) {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            new IllegalStateException("no profile set in " + PROFILE_PROPERTY));
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, profile);
                }
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    /**
     * Empty here, while the Umeng SDK needs this call to pass a platform app's sign-in result
     * back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static Map<String, String> readProfile() {
        String setting = System.getProperty(PROFILE_PROPERTY);
        if (setting == null || setting.trim().isEmpty()) {
            return null;
        }
        Map<String, String> profile = new HashMap<>();
        for (String pair : setting.split("[,;]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                profile.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return profile;
    }
}
