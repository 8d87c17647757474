/*
 * request asks only for permissions not yet held, and calls the callback at once when none are
 * missing. Otherwise it keeps the callback in a static map under its request code until
 * handleResult delivers the outcome. Callbacks are matched by request code alone, so a second
 * request with the same code replaces the first one's callback.
 */
package com.dropbox.mfsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests: the callback given to request is answered by handleResult, which
 * the activity's onRequestPermissionsResult calls.
 */
public class PermissionUtils {
    /**
     * Static, so a pending callback outlives the activity that asked; it is removed only when a
     * non-empty result arrives.
     */
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();

    public interface PermissionCallback {
        void onPermissionGranted();

        /** denySilently: the user chose "never ask again", so the system asks no more. */
        void onPermissionDenied(String[] permissions, boolean denySilently);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Context context, int requestCode, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) missing.add(permission);
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }
        // The callback is stored before the system dialog opens. The cast below requires the
        // context to be an Activity whenever a permission is missing.
        pending.put(requestCode, callback);
        ((Activity) context).requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        // Empty results mean the request was interrupted, not answered.
        if (callback == null || grantResults.length == 0) return;
        pending.remove(requestCode);
        List<String> denied = new ArrayList<>();
        boolean denySilently = false;
        // Only refused permissions are passed on. For example, asking for camera and storage with
        // storage refused gives denied = [storage].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // After a refusal, having no rationale to show means the system will not ask
                // again; one such permission marks the whole result as silent.
                denySilently |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied(denied.toArray(new String[0]), denySilently);
        }
    }
}
