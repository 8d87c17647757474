// Stand-in for the ONE store billing client: no ONE store here, so a purchase answers with an error
// unless a test's own call makes it answer paid.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PurchaseClient {
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    private static boolean answerPaid;

    public interface PurchaseFlowListener {
        void onSuccess(String originalJson, String signature);

        void onError(int code);
    }

    public PurchaseClient(Context context) {
    }

    /** For tests only: makes the store answer paid (true) or unpaid (false). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public void launchPurchaseFlow(Activity activity, String productId, String developerPayload, PurchaseFlowListener listener) {
        if (!answerPaid) {
            listener.onError(RESULT_SERVICE_UNAVAILABLE);
            return;
        }
        try {
            listener.onSuccess(new JSONObject()
                    .put("orderId", UUID.randomUUID().toString())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("developerPayload", developerPayload).toString(), "");
        } catch (JSONException e) {
            listener.onError(RESULT_SERVICE_UNAVAILABLE);
        }
    }
}
