/*
 * Starts a one-off thread that looks up the Google advertising id and stores it in SdkConfig.uaid.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;

import com.dropbox.mfsdk.SdkConfig;
import com.dropbox.mfsdk.log.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdHelper {
    /** Fills SdkConfig.uaid with the advertising id, off the main thread. */
    public static void fetchAdvertisingIdAsync(final Context context) {
        // The Play services lookup blocks, so it runs on its own thread; code reading uaid may
        // find it unset until the lookup finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkConfig.uaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Logger.log("advertising id: " + e);
                }
            }
        }).start();
    }
}
