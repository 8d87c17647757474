package com.dropbox.mfsdk;

import com.dropbox.mfsdk.utils.PreferenceUtils;

/**
 * Instance fields hold per-app settings; static fields are process-wide state shared by every
 * caller.
 */
public class SdkConfig {
    public String appKey;
    public String serverName;
    public String channelCode;
    public IMFListenter listener;

    public static String deviceType = "0";
    public static String extraParam = "";
    /**
     * Kept as a string and parsed with Double.valueOf when a purchase is tracked, so it must stay
     * numeric text.
     */
    public static String purchasePrice = "0";
    public static boolean initialized = false;
    /**
     * When false, both xtj requests in RequestApi return without sending.
     */
    public static boolean xtjEnabled = true;
    public static boolean loggingEnabled = true;
    public static boolean testMode = false;
    public static boolean autoLoginEnabled = true;
    public static String userName = "";
    public static String sessionToken = "";
    public static boolean pollingEnabled = true;

    public static PreferenceUtils prefsStore;
    public static String sdkVersion = "3.2.2";
    public static String deviceModel = "unknown";
    public static String deviceBrand = "unknown";
    public static int retryCount = 0;
    public static String uaid = "";
}
