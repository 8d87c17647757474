package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen activity's content above the soft keyboard: the content is cut to the
 * visible part of the window whenever that changes.
 */
public class ActivityHelper {

    public static void attach(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // This is the activity's own root view. It is null until setContentView has run, so attach
        // must come after it.
        final View child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                // Uses bottom rather than height(), so a status bar at the top stays inside the
                // content. For example, a 1920 px window with an 800 px keyboard gives 1120.
                int height = visible.bottom;
                // requestLayout fires another global layout, and the equality check stops that
                // from looping. Zero is skipped until the window has a frame.
                if (height != lastHeight && height > 0) {
                    child.getLayoutParams().height = height;
                    child.requestLayout();
                    lastHeight = height;
                }
            }
        });
    }
}
