package com.dropbox.mfsdk.view;

import android.content.Context;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.floatwindow.FloatLoginView;

/**
 * The pay page (pay centre or MOL); leaving it with back reports the pay as not done (state 3).
 */
public class ProcessView extends FloatLoginView {
    private final String productId;

    public ProcessView(Context context, MFActivity activity, String url, String productId) {
        super(context, activity, url);
        this.productId = productId;
    }

    @Override
    protected void onBack() {
        super.onBack();
        // Runs after the parent's back handling. The game gets state 3, code 106 and the product
        // id inside the JSON.
        MFSdk.sdkConfig.listener.onFaild(3, 106, "{\"status\":\"fail\",\"product_id\":\"" + productId + "\"}");
    }
}
