package com.dropbox.mfsdk.model;

public class SdkConstants {
    public static String sdkVersion = "";
    /** The force-update address from the init config; empty when no update is asked for. */
    public static String updateUrl = "";
    /** "0": customer service page with the token (screen 102); else with the user's details (1021). */
    public static String feedbackType = "0";
}
