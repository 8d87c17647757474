package com.dropbox.mfsdk.amazon;

import android.app.Activity;

/**
 * Amazon purchase answers count only once the game's manager is activated.
 */
public class SampleIapManager {
    /**
     * The listener ignores purchase responses while this is false.
     */
    boolean active;

    public SampleIapManager(Activity activity) {
    }

    public void activate() {
        active = true;
    }
}
