/*
 * Draws the floating logo image with an optional red dot in its top-left or top-right corner; the
 * drag layout moves the dot to the side facing away from the screen edge and toggles its
 * visibility.
 */
package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class LogoImageView extends androidx.appcompat.widget.AppCompatImageView {
    private Paint paint = new Paint();
    private int viewHeight = 0;
    private int viewWidth = 0;
    private boolean isDotOnRight = true;
    private boolean showDot = true;

    public LogoImageView(Context context) {
        super(context);
    }

    public LogoImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LogoImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showDot) return;
        // Width and height are cached on the first draw that shows the dot, so a later size change
        // is not picked up.
        if (viewHeight == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        if (isDotOnRight) {
            paint.setColor(0xFFFF0000);
            // Dot of radius 15 px centred 30 px in from the top and right; with width 144 the
            // centre is (114, 30).
            canvas.drawCircle(viewWidth - 30, 30, 15, paint);
        } else {
            paint.setColor(0xFFFF0000);
            canvas.drawCircle(30, 30, 15, paint);
        }
    }

    public void moveDotRight() {
        isDotOnRight = true;
        invalidate();
    }

    public void moveDotLeft() {
        isDotOnRight = false;
        invalidate();
    }

    public void setIsShowDot(boolean isShowDot){
        showDot = isShowDot;
        invalidate();
    }
}
