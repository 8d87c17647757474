package com.dropbox.mfsdk.onestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.RequestApi;
import com.dropbox.mfsdk.SdkConfig;
import com.dropbox.mfsdk.analytics.AnalyticsManager;
import com.dropbox.mfsdk.callback.JsonResponseCallback;
import com.dropbox.mfsdk.callback.LoginCallback;
import com.onestore.iap.api.PurchaseClient;

/**
 * Buys extra "sku" in the ONE store for the server's order (extra "extraData"), notifies the
 * server and reports the result to the game (state 3).
 */
public class OneStorePay extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String orderId = intent.getStringExtra("extraData");
        new PurchaseClient(this).launchPurchaseFlow(this, intent.getStringExtra("sku"), orderId, new PurchaseClient.PurchaseFlowListener() {
            @Override
            public void onSuccess(String originalJson, String signature) {
                RequestApi.oneStoreNotify(originalJson, signature, orderId, new LoginCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject reply) {
                        int code = reply.getIntValue("messageCode");
                        if (code != JsonResponseCallback.SUCCESS) {
                            onFaild(code, reply.getString("message"));
                            return;
                        }
                        MFSdk.mfContext.listener.onSuccess(3, "success");
                        AnalyticsManager.getInstance().trackPurchase(orderId, Double.valueOf(SdkConfig.purchasePrice));
                    }

                    @Override
                    public void onFaild(int code, String msg) {
                        MFSdk.mfContext.listener.onFaild(3, code, msg);
                    }
                });
                finish();
            }

            @Override
            public void onError(int code) {
                MFSdk.mfContext.listener.onFaild(3, code, "pay fail");
                finish();
            }
        });
    }
}
