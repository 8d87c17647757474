/*
 * Writes debug messages to logcat under the tag MFSDK; a null message is logged as "null".
 */
package com.dropbox.mfsdk.log;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("MFSDK", String.valueOf(message));
    }
}
