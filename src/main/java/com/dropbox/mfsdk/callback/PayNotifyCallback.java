package com.dropbox.mfsdk.callback;

import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.SdkConfig;
import com.dropbox.mfsdk.analytics.AnalyticsManager;

/**
 * The server's answer to a store purchase notify (a raw reply): once the server accepts the
 * purchase, onPaid runs and the game gets state 3; anything else reaches the game as a failure.
 */
public class PayNotifyCallback extends LoginCallback<JSONObject> {
    private final String orderId;

    public PayNotifyCallback(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        // The code is read here because RawResponseCallback passes the reply on without checking
        // it.
        int code = reply.getIntValue("messageCode");
        if (code != JsonResponseCallback.SUCCESS) {
            onFaild(code, reply.getString("message"));
            return;
        }
        // onPaid runs before the game hears of the success.
        onPaid();
        MFSdk.sdkConfig.listener.onSuccess(3, "success");
        // The price is text, e.g. "4.99" becomes 4.99. A value that isn't a number throws here,
        // after the game has already been told.
        AnalyticsManager.getInstance().trackPurchase(orderId, Double.valueOf(SdkConfig.purchasePrice));
    }

    /** Runs before the game is told, e.g. to fulfil the purchase in the store. */
    protected void onPaid() {
    }

    @Override
    public void onFaild(int code, String msg) {
        MFSdk.sdkConfig.listener.onFaild(3, code, msg);
    }
}
