package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the Google Play purchase of extra "sku" with the order id (extra "extraData") as the
 * developer payload, and passes the billing screen's result on.
 */
public class GPBridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // PurchaseManager.getOrCreate must have run first, or getInstance is null. When the
        // purchase can't start, the activity finishes at once.
        if (!PurchaseManager.getInstance().billingProcessor.purchase(this, intent.getStringExtra("sku"), intent.getStringExtra("extraData"))) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to billing before finishing, whatever the request code.
        PurchaseManager.getInstance().billingProcessor.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
