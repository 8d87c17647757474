// Stand-in for the Google Play billing library (com.google.billing.v3): one owned purchase.
package com.google.billing.v3;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
