// Stand-in for Amazon's in-app purchasing (com.amazon.device.iap): no Amazon store here, so a
// purchase answers FAILED unless a test's own call makes it answer paid. Answers come on the main
// thread, after the call returns, as the real service's do.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;

import java.util.UUID;

public class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = true;
    private static PurchasingListener listener;
    private static boolean answerPaid;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** For tests only: makes the store answer paid (true) or unpaid (false). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static void purchase(final String sku) {
        final PurchaseResponse response = answerPaid
                ? new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, UUID.randomUUID().toString(), sku, "sandbox-user")
                : new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null, sku, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Log.i("AmazonIAP", "fulfillment " + receiptId + " " + result);
    }
}
