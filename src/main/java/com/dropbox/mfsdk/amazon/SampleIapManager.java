package com.dropbox.mfsdk.amazon;

import android.app.Activity;

/**
 * Ties Amazon purchase answers to the game's activity: answers count only once it is activated.
 */
public class SampleIapManager {
    private final Activity activity;
    boolean active;

    public SampleIapManager(Activity activity) {
        this.activity = activity;
    }

    public void activate() {
        active = true;
    }
}
