/*
 * Inflates the mf_view_web layout into itself, puts a BrowserView beneath the layout's own
 * children, and loads the given address. The back button calls onBack, which by default finishes
 * the hosting activity.
 */
package com.dropbox.mfsdk.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.utils.ResourceResolver;
import com.dropbox.mfsdk.view.BrowserView;
import com.dropbox.mfsdk.view.MFActivity;

/**
 * A web page of the SDK (user centre, Facebook page, customer service) with a back button.
 */
public class FloatLoginView extends FrameLayout {
    protected final MFActivity activity;

    public FloatLoginView(Context context, MFActivity activity, String url) {
        super(context);
        this.activity = activity;
        FrameLayout root = (FrameLayout) LayoutInflater.from(context).inflate(ResourceResolver.getLayout(context, "mf_view_web"), this);
        BrowserView webView = new BrowserView(activity);
        // Index 0 makes the web view the first child, so later children such as the back button
        // draw over it.
        root.addView(webView, 0);
        root.findViewById(ResourceResolver.getId(context, "back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Subclasses can override this to change what the back button does; the default closes the
     * activity.
     */
    protected void onBack() {
        activity.finish();
    }
}
