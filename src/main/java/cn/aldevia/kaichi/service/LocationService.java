package cn.aldevia.kaichi.service;

import android.content.Context;

/**
 * The app's location component, made once at start by KaichiApplication. No location provider
 * is wired in: nothing starts it, and the history screen falls back to its default city.
 */
public class LocationService {

    private final Context mContext;

    public LocationService(Context context) {
        // Keeps the application context, so holding this object does not hold an activity.
        mContext = context.getApplicationContext();
    }
}
