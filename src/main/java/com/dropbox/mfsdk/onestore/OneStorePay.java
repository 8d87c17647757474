package com.dropbox.mfsdk.onestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.RequestApi;
import com.dropbox.mfsdk.callback.PayNotifyCallback;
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
        // The order id serves both as the store's developer payload and as the order notified to
        // the server.
        final String orderId = intent.getStringExtra("extraData");
        new PurchaseClient(this).launchPurchaseFlow(this, intent.getStringExtra("sku"), orderId, new PurchaseClient.PurchaseFlowListener() {
            @Override
            public void onSuccess(String originalJson, String signature) {
                RequestApi.oneStoreNotify(originalJson, signature, orderId, new PayNotifyCallback(orderId));
                // The activity finishes right away; the server's answer reaches the game later
                // through PayNotifyCallback.
                finish();
            }

            @Override
            public void onError(int code) {
                // The store's code reaches the game with a fixed message.
                MFSdk.sdkConfig.listener.onFaild(3, code, "pay fail");
                finish();
            }
        });
    }
}
