// Stand-in for the Google Play billing library (com.google.billing.v3): the fields of a purchase.
package com.google.billing.v3;

import java.util.Date;

public class PurchaseData {
    public String productId;
    public String developerPayload;
    public Date purchaseTime;
}
