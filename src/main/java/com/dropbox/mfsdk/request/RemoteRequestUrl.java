/*
 * Holds plain flag setters, page addresses filled in by the init request, and one method per
 * endpoint that appends a fixed path to the base address. The base is read from manifest meta-data
 * on the first url call and then cached for the life of the process. MFSdk.mContext must therefore
 * be non-null before any address is requested.
 */
package com.dropbox.mfsdk.request;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.utils.MetaDataUtils;

/**
 * Every address the SDK calls, built from one base address: the manifest's meta-data
 * "com.dropbox.mfsdk.SERVER_URL", read once.
 */
public class RemoteRequestUrl {
    /**
     * Plain static flags, false by default and changed only through the setters below.
     */
    public static boolean IsChessClass = false;
    public static boolean IsDebug = false;
    public static boolean IsKoLocal = false;
    public static boolean IsTwCheck = false;

    /** Page addresses from the init config; empty while a page is not set up. */
    public static String User_Center = "";
    public static String FB_Page = "";
    public static String Customer = "";

    /**
     * Cached after the first successful lookup. If the meta-data entry is missing, this stays null
     * and is looked up again on the next call.
     */
    private static String base;

    public static void setDebug(boolean debug) {
        IsDebug = debug;
    }

    public static void setTwCheck(boolean check) {
        IsTwCheck = check;
    }

    public static void setKoLocal(boolean local) {
        IsKoLocal = local;
    }

    public static void setChessClass(boolean chess) {
        IsChessClass = chess;
    }

    private static String url(String path) {
        if (base == null) {
            base = MetaDataUtils.getMetaData(MFSdk.mContext, "com.dropbox.mfsdk.SERVER_URL");
        }
        // No separator is added, so the base must end with a slash: a base ending in "/" makes
        // Init() return that base followed by "api/init". When the meta-data is missing, the
        // string concatenation produces "nullapi/init".
        return base + path;
    }

    /**
     * Each call builds a new string from the cached base and a fixed path.
     */
    public static String Init() { return url("api/init"); }
    public static String Register() { return url("api/register"); }
    public static String ForgotPassword() { return url("api/forgot_password"); }
    public static String Login() { return url("api/login"); }
    public static String AutoLogin() { return url("api/auto_login"); }
    public static String TryLogin() { return url("api/try_login"); }
    public static String GetOrder() { return url("api/order"); }
    public static String FBLogin() { return url("api/fb_login"); }
    public static String FbLoginWithEmail() { return url("api/fb_login2"); }
    public static String GoogleLogin() { return url("api/google_login"); }
    public static String JSGG() { return url("web/google"); }
    public static String JSFB() { return url("web/facebook"); }
    public static String AmazonNotify() { return url("api/amazon_notify"); }
    public static String GPGPNotify() { return url("api/gp_notify"); }
    public static String OneStoreNotify() { return url("api/onestore_notify"); }
    public static String CsMsg() { return url("api/cs_msg"); }
    public static String GetGPOrder() { return url("api/gp_order"); }
    public static String Log() { return url("api/log"); }
    public static String EventLog() { return url("api/event_log"); }
    public static String XTJ_Init() { return url("xtj/init"); }
    public static String XTJ_Event() { return url("xtj/event"); }
    public static String PayCenter() { return url("web/pay"); }
    public static String Mol() { return url("web/mol"); }
}
