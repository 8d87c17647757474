package com.dropbox.mfsdk.amazon;

import com.alibaba.fastjson.JSONObject;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.RequestApi;
import com.dropbox.mfsdk.SdkConfig;
import com.dropbox.mfsdk.analytics.AnalyticsManager;
import com.dropbox.mfsdk.callback.JsonResponseCallback;
import com.dropbox.mfsdk.callback.LoginCallback;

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
        if (!iapManager.active) return;
        if (response.getRequestStatus() != PurchaseResponse.RequestStatus.SUCCESSFUL) {
            MFSdk.mfContext.listener.onFaild(3, -1, String.valueOf(response.getRequestStatus()));
            return;
        }
        final String orderId = AmazonPayState.orderId;
        RequestApi.amazonNotify(response.getUserId(), response.getReceiptId(), orderId, new LoginCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                int code = reply.getIntValue("messageCode");
                if (code != JsonResponseCallback.SUCCESS) {
                    onFaild(code, reply.getString("message"));
                    return;
                }
                PurchasingService.notifyFulfillment(response.getReceiptId(), FulfillmentResult.FULFILLED);
                MFSdk.mfContext.listener.onSuccess(3, "success");
                AnalyticsManager.getInstance().trackPurchase(orderId, Double.valueOf(SdkConfig.purchasePrice));
            }

            @Override
            public void onFaild(int code, String msg) {
                MFSdk.mfContext.listener.onFaild(3, code, msg);
            }
        });
    }
}
