package com.dropbox.mfsdk.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.RequestApi;
import com.dropbox.mfsdk.callback.PayNotifyCallback;

/**
 * A successful Amazon purchase is notified to the server; once the server accepts it, it is
 * fulfilled and the game gets state 3. Anything else reaches the game as a failure.
 */
public class SamplePurchasingListener implements PurchasingListener {
    private final SampleIapManager iapManager;

    public SamplePurchasingListener(SampleIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        // Before activation the response is dropped and the game hears nothing.
        if (!iapManager.active) return;
        if (response.getRequestStatus() != PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // The game gets code -1 with the request status name as the message.
            MFSdk.sdkConfig.listener.onFaild(3, -1, String.valueOf(response.getRequestStatus()));
            return;
        }
        // The order id is read when the response arrives, so a purchase started in between changes
        // it.
        RequestApi.amazonNotify(response.getUserId(), response.getReceiptId(), AmazonPayState.orderId, new PayNotifyCallback(AmazonPayState.orderId) {
            @Override
            protected void onPaid() {
                // Fulfilment happens only after the server accepts the notify. On a server failure
                // the receipt is not fulfilled here.
                PurchasingService.notifyFulfillment(response.getReceiptId(), FulfillmentResult.FULFILLED);
            }
        });
    }
}
