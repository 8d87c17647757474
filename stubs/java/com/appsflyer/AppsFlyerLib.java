// Stand-in for the AppsFlyer SDK (an analytics service, not to be had here): events are logged
// (tag "AppsFlyer") instead of being sent.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private boolean debug;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean enabled) {
        debug = enabled;
    }

    public void setAndroidIdData(String androidId) {
        log("android id " + androidId);
    }

    public void startTracking(Application application, String devKey) {
        log("start tracking");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i("AppsFlyer", "event " + eventName + (values == null ? "" : " " + values));
    }

    public void setCustomerUserId(String userId) {
        log("customer user id " + userId);
    }

    private void log(String message) {
        if (debug) Log.d("AppsFlyer", message);
    }
}
