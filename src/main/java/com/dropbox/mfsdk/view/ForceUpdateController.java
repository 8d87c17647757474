package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dropbox.mfsdk.model.SdkConstants;

public class ForceUpdateController {
    private final Context context;
    private final ForceUpdateDialog dialog;

    public ForceUpdateController(Context context, ForceUpdateDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    /** Opens the update address from the init config; the dialog stays, as the update is forced. */
    public void openUpdate() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SdkConstants.updateUrl));
        // Without NEW_TASK, starting from a context that is not an Activity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
