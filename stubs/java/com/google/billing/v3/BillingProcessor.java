// Stand-in for the Google Play billing library (com.google.billing.v3): no billing service here,
// so a purchase answers unpaid (billing unavailable) unless a test's own call makes it answer paid.
// Owned purchases live in memory until consumed.
package com.google.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onBillingError(int errorCode, Throwable error);
    }

    private static final Map<String, TransactionDetails> store = new LinkedHashMap<>();
    private static boolean answerPaid;

    private final Map<String, TransactionDetails> owned = new LinkedHashMap<>();
    private final IBillingHandler handler;
    private final String packageName;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        this.packageName = context.getPackageName();
        loadOwnedPurchasesFromGoogle();
    }

    /** For tests only: makes the store answer paid (true) or unpaid (false). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** For tests only: puts a purchase into the store as if bought earlier. */
    public static void ownForTest(TransactionDetails details) {
        synchronized (store) {
            store.put(details.purchaseInfo.purchaseData.productId, details);
        }
    }

    /** Answers at once through the handler; returns false, as no billing screen is started. */
    public boolean purchase(Activity activity, String productId, String developerPayload) {
        if (!answerPaid) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            return false;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString());
            TransactionDetails details = new TransactionDetails(new PurchaseInfo(json.toString(), ""));
            ownForTest(details);
            loadOwnedPurchasesFromGoogle();
            handler.onProductPurchased(productId, details);
        } catch (Exception e) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, e);
        }
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        synchronized (store) {
            owned.clear();
            owned.putAll(store);
        }
        return true;
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(owned.keySet());
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        return owned.get(productId);
    }

    public boolean consumePurchase(String productId) {
        synchronized (store) {
            store.remove(productId);
        }
        return owned.remove(productId) != null;
    }

    public void release() {
        owned.clear();
    }
}
