package com.dropbox.mfsdk.google;

import android.content.Context;

import com.dropbox.mfsdk.IMFListenter;
import com.dropbox.mfsdk.PollingService;
import com.google.billing.v3.BillingProcessor;
import com.google.billing.v3.TransactionDetails;

/**
 * Holds the Google Play billing client: a paid purchase is handed to PollingService, which
 * notifies the server and consumes it; a failed one is reported to the game.
 */
public class PurchaseManager implements BillingProcessor.IBillingHandler {
    private static final String LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    private static PurchaseManager instance;

    public BillingProcessor billingProcessor;
    private final IMFListenter listener;

    private PurchaseManager(Context context, IMFListenter listener) {
        this.listener = listener;
        billingProcessor = new BillingProcessor(context, LICENSE_KEY, this);
    }

    /**
     * The first caller's context and listener are kept; arguments from later calls are ignored.
     */
    public static synchronized PurchaseManager getOrCreate(Context context, IMFListenter listener) {
        if (instance == null) {
            instance = new PurchaseManager(context, listener);
        }
        return instance;
    }

    /**
     * Null until getOrCreate has run.
     */
    public static PurchaseManager getInstance() {
        return instance;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Only the purchase info goes on; productId is not used.
        new PollingService().reportPurchase(details.purchaseInfo);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The game gets billing's own error code with a fixed message; the throwable is dropped.
        listener.onFaild(3, errorCode, "pay fail");
    }
}
