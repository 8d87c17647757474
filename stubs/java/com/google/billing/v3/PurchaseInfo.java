// Stand-in for the Google Play billing library (com.google.billing.v3): a purchase as the store
// sent it (its JSON and signature), with the JSON read into purchaseData.
package com.google.billing.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PurchaseInfo {
    public final String responseData;
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature) throws JSONException {
        this.responseData = responseData;
        this.signature = signature;
        JSONObject json = new JSONObject(responseData);
        purchaseData = new PurchaseData();
        purchaseData.productId = json.getString("productId");
        purchaseData.developerPayload = json.optString("developerPayload");
        purchaseData.purchaseTime = new Date(json.getLong("purchaseTime"));
    }
}
