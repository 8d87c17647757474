/*
 * Builds and shows a dialog whose content is a layout found by name. setController then wires the
 * layout's update button to the controller. create must run first, because the button only exists
 * once the content view is set.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dropbox.mfsdk.utils.ResourceResolver;

/**
 * Asks the player to update; it can't be dismissed, its button opens the update address.
 */
public class ForceUpdateDialog extends Dialog {

    private ForceUpdateDialog(Context context) {
        super(context);
    }

    public static ForceUpdateDialog create(Context context) {
        ForceUpdateDialog dialog = new ForceUpdateDialog(context);
        dialog.setContentView(ResourceResolver.getLayout(context, "mf_force_update_dialog"));
        // Back presses and taps outside can't close it, so the update button is the only way
        // forward.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public void setController(final ForceUpdateController controller) {
        findViewById(ResourceResolver.getId(getContext(), "update")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openUpdate();
            }
        });
    }
}
