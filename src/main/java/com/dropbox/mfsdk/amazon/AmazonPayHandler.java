package com.dropbox.mfsdk.amazon;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.dropbox.mfsdk.log.Logger;

public class AmazonPayHandler {
    /** Starts the Amazon purchase of AmazonPayState.productId; the answer reaches SamplePurchasingListener. */
    public void pay(Context context, String orderId) {
        // The orderId argument is only logged. The notify reads AmazonPayState.orderId, so set
        // both fields before calling.
        Logger.log("amazon pay " + AmazonPayState.productId + " order " + orderId);
        PurchasingService.purchase(AmazonPayState.productId);
    }
}
