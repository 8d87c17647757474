// Stand-in for Amazon's in-app purchasing (com.amazon.device.iap): receives purchase answers.
package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseResponse;

public interface PurchasingListener {
    void onPurchaseResponse(PurchaseResponse response);
}
