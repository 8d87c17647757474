/*
 * Holds the SDK's settings: instance fields such as appKey and appVersion are read by RequestApi
 * through MFSdk.sdkConfig, while the static fields are process-wide values read directly.
 */
package com.dropbox.mfsdk;

import com.dropbox.mfsdk.utils.PreferenceUtils;

public class SdkConfig {
    public String appKey;
    public String serverName;
    public String appVersion;
    public IMFListenter listener;

    public static String deviceType = "0";
    public static String fbAppId = "";
    /**
     * Kept as text; PollingService parses it with Double.valueOf when tracking a purchase.
     */
    public static String purchasePrice = "0";
    public static boolean initialized = false;
    public static boolean xtjEnabled = true;
    public static boolean needHideNav = true;
    public static boolean needHideFloatButton = false;
    public static boolean singleActivity = true;
    public static String userName = "";
    public static String sessionToken = "";
    public static boolean forceUpdateEnabled = true;

    public static PreferenceUtils prefsStore;
    public static String sdkVersion = "3.2.2";
    public static String gameServerName = "unknown";
    public static String roleName = "unknown";
    public static int logoResId = 0;
    public static String uaid = "";
}
