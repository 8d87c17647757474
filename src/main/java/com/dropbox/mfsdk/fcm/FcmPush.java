package com.dropbox.mfsdk.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The push token sent with auto login, and the Google client id given to sign-in.
 */
public class FcmPush {
    public static final String OAUTH_ID = "YOUR_GOOGLE_OAUTH_CLIENT_ID";
    /**
     * Set only by init and null until then.
     */
    private static String token;

    public static void init(Context context) {
        token = FirebaseMessaging.getInstance().getToken();
    }

    /** Null while there is no token. */
    public static String getToken() {
        return token;
    }
}
