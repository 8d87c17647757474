// Stand-in for Facebook app events (an analytics service, not to be had here): events are logged
// (tag "FacebookEvents") instead of being sent.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i("FacebookEvents", "activate " + applicationId);
    }

    public static void setUserID(String userId) {
        Log.i("FacebookEvents", "user " + userId);
    }

    public void logEvent(String eventName) {
        Log.i("FacebookEvents", "event " + eventName + " app " + appId);
    }
}
