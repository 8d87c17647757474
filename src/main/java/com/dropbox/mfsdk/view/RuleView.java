/*
 * Inflates the rules layout into this LinearLayout and wires its back button. Tapping back swaps
 * the activity's current screen for a new register screen.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dropbox.mfsdk.utils.ResourceResolver;

/**
 * The registration rules; back returns to the register screen.
 */
public class RuleView extends LinearLayout {

    public RuleView(Context context, final MFActivity activity) {
        super(context);
        // With this view passed as root, the layout is attached to it and the returned root is
        // this view itself.
        View root = LayoutInflater.from(context).inflate(ResourceResolver.getLayout(context, "mf_rule_layout"), this);
        root.findViewById(ResourceResolver.getId(context, "back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showView(new RegisterView(activity));
            }
        });
    }
}
