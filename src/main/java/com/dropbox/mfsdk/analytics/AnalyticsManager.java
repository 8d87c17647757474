/*
 * A lazily created singleton that sends named SDK events to AppsFlyer on every call. It also sends
 * them to Firebase Analytics, but only once the static firebaseAnalytics field has been assigned.
 * report passes the context stored by activate to AppsFlyer, so calls made before activate pass a
 * null context. Each public tracking method maps to a fixed event name, and only trackPurchase
 * attaches values.
 */
package com.dropbox.mfsdk.analytics;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the SDK's own events to AppsFlyer and, when statistics are on, Firebase Analytics.
 */
public class AnalyticsManager {
    /**
     * Null until assigned; while null, report skips Firebase entirely.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    private static AnalyticsManager instance;
    private Context context;

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void activate(Context context, String appKey) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // on to an activity passed in.
        this.context = context.getApplicationContext();
        AppEventsLogger.activateApp(this.context, appKey);
        report("activate_app", null);
    }

    public void onLoginStart() {
        report("login_start", null);
    }

    public void onLoginSuccess() {
        report("login", null);
    }

    public void onNewUser(Context context) {
        report("sign_up", null);
    }

    /**
     * Example: trackPurchase("A1", 4.99) reports "purchase" with order_id A1 and revenue 4.99.
     */
    public void trackPurchase(String order, double price) {
        Map<String, Object> values = new HashMap<>();
        values.put("order_id", order);
        values.put("revenue", price);
        report("purchase", values);
    }

    public void trackLoginView() {
        report("login_view", null);
    }

    public void trackClick() {
        report("click", null);
    }

    private void report(String event, Map<String, Object> values) {
        AppsFlyerLib.getInstance().trackEvent(context, event, values);
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            if (values != null) {
                for (Map.Entry<String, Object> v : values.entrySet()) {
                    // Firebase receives every value as text, so revenue 4.99 arrives as the string
                    // "4.99".
                    bundle.putString(v.getKey(), String.valueOf(v.getValue()));
                }
            }
            firebaseAnalytics.logEvent(event, bundle);
        }
    }
}
