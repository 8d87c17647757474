/*
 * Keeps at most one loading dialog in the static field current. showLoading dismisses the previous
 * dialog and builds a new centered, non-focusable one from resources looked up by name. Touches
 * outside it do not close it. show and dismiss swallow any exception, and dismiss clears current.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.WindowManager;

public class ProgressDialog2 extends Dialog{




    public ProgressDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    private static ProgressDialog2 current;
	
	public static ProgressDialog2 showLoading(Context context){
        if(current != null){
            current.dismiss();
        }

		Resources res = context.getResources();
        String pack = context.getPackageName();
		current = new ProgressDialog2(context, res.getIdentifier("LoadingDialog", "style", pack));
		current.setContentView(res.getIdentifier("mf_view_progress_dialog", "layout", pack));
		current.setCanceledOnTouchOutside(false);
        current.getWindow().getAttributes().gravity = Gravity.CENTER;
        // FLAG_NOT_FOCUSABLE keeps input focus on the window beneath while the dialog is up.
        current.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		return current;
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void show() {
        try {
            // Any exception from showing is swallowed, so the dialog is simply not displayed and
            // the caller keeps running.
            super.show();
        }
        catch(Exception e) {
        }

    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch(Exception e) {
        }

        // current is cleared whichever instance is dismissed, so the next showLoading finds
        // nothing to dismiss.
        current = null;
    }
}
