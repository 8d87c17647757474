/*
 * Hosts a draggable floating logo and its pop-up menu over an activity's content. ViewDragHelper
 * moves the logo while a finger is down and, on release, snaps it to the nearer horizontal screen
 * edge. logoX and logoY record where the logo rests, and the menu is laid out from them when the
 * logo is tapped. A repeating handler message hides the menu and slides the logo half off its
 * edge, unless a drag or hide() has turned autoHideEnabled off. Taps, drags and releases all
 * change that flag, so it decides what the next timer tick does.
 */
package com.dropbox.mfsdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.DensityUtils;
import com.dropbox.mfsdk.utils.ResourceResolver;

public class DraggableFrameLayout extends FrameLayout {
    // 定义ViewDragHelper辅助类，并获得其实例。
    private ViewDragHelper dragHelper;
    /**
     * -1 means the logo has never been placed by a tap or release; onLayout and the click handler
     * both test for it.
     */
    private int logoX = -1;
    private int logoY = -1;
    /**
     * Holds the last release velocity (x, y) in pixels per second, truncated to int.
     */
    private int[] velocity = new int[2];
    private LogoImageView logoView;

    protected MenuView menuView;

    //logo的大小，判断中点用。
    private int logoSize = 0;

    /**
     * Cleared while a drag is in progress and by hide(); set again on release, tap and show().
     */
    private boolean autoHideEnabled = true;

    /**
     * Self-rescheduling timer: every 11001 message posts the next one 10 s later until the layout
     * leaves its window; autoHideEnabled only decides whether each tick tucks the logo away.
     */
    final Handler hideHandler = new Handler(){
        // Worked case: with logoSize 144 px, the logo slides to x = -72 on the left edge, or to
        // screenWidth - 72 on the right, so half of it stays visible.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 11001) {
                if(autoHideEnabled) {
                    menuView.hide();
                    // 贴边并隐藏一半logo
                    if(logoX < getScreenWidth(getContext()) / 2) {
                        dragHelper.smoothSlideViewTo(logoView, -logoSize / 2, logoY);
                    } else {
                        dragHelper.smoothSlideViewTo(logoView, getScreenWidth(getContext()) - logoSize / 2, logoY);
                    }
                    invalidate();
                }
                // Re-posted even when auto-hide is off, so the timer keeps running and a later
                // tick can tuck the logo once the flag is back on.
                hideHandler.sendEmptyMessageDelayed(11001, 10000);
            }
            super.handleMessage(msg);
        }
    };

    public DraggableFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public DraggableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 48 dp must match the logo's real size, because the snap, clamp and half-hide positions
        // are all computed from it.
        logoSize = DensityUtils.dpToPx(context, 48f);
        // The logo starts at the vertical middle of the visible display frame; logoX stays -1
        // until the first tap or release.
        logoY = getScreenHeight(context) / 2;

        initDragHelper();
        // The first auto-hide fires 20 s after construction; each later tick comes 10 s after the
        // one before.
        hideHandler.sendEmptyMessageDelayed(11001, 20000);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids are looked up by name at run time, so the inflated layout must contain views
        // named ll_menu and logo of these types or the assignments and later calls fail.
        menuView = findViewById(ResourceResolver.getId(getContext(), "ll_menu"));
        logoView = findViewById(ResourceResolver.getId(getContext(), "logo"));

        if (!RemoteRequestUrl.IsChessClass) {
            logoView.setImageResource(ResourceResolver.getDrawableId(getContext(), "mf_logo"));
        } else {
            logoView.setImageResource(ResourceResolver.getDrawableId(getContext(), "bz_logo"));
        }

        // A tap toggles the menu, re-snaps the logo fully onto its edge and restarts the 10 s hide
        // countdown.
        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the pending tick so that the re-post below restarts the full 10 s delay
                // instead of adding a second timer.
                hideHandler.removeMessages(11001);     //点击，则重新计时。
                // A logo that was never dragged is treated as sitting on the left edge, so the
                // menu has a valid anchor.
                if(logoX == -1) logoX = 0;
                if (menuView.getVisibility() == View.VISIBLE) {
                    menuView.hide();
                } else {
                    // Must run while logoX still holds the resting position, because the menu
                    // picks its side from that x.
                    menuView.show2(logoX, logoY, getScreenWidth(getContext()));
                }

                if(logoX < getScreenWidth(getContext()) / 2) {
                    dragHelper.smoothSlideViewTo(logoView, 0, logoY);
                } else {
                    dragHelper.smoothSlideViewTo(logoView, getScreenWidth(getContext()) - logoSize, logoY);
                }
                invalidate();
                autoHideEnabled = true;     //点击后重新启用。
                hideHandler.sendEmptyMessageDelayed(11001, 10000);    //点击后重新自动隐藏计时。
            }
        });
    }


    /**
     * Keeps the layout attached and the timer running; only the logo and menu are hidden, and
     * auto-hide is off until show().
     */
    public void hide() {
        autoHideEnabled = false;
        menuView.hide();
        logoView.setVisibility(INVISIBLE);
        invalidate();
    }

    public void show() {
        logoView.setVisibility(VISIBLE);
        autoHideEnabled = true;
        invalidate();
    }

    public void setRedDot(boolean isShowDot) {
        logoView.setIsShowDot(isShowDot);
        menuView.setFeedbackDotVisible(isShowDot);
    }

    /**
     * Any child can be captured. The drag ranges are nonzero so the helper can take over a touch
     * that starts on a clickable child once it passes touch slop.
     */
    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Starting a drag closes the menu and pauses auto-hide until the finger is
                // released.
                menuView.hide();
                autoHideEnabled = false;        //拖动时解除自动隐藏。
                return true;
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(@NonNull View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                DraggableFrameLayout that = DraggableFrameLayout.this;

                // Only the logo gets the snap behaviour; a release of any other child just turns
                // auto-hide back on below.
                if (releasedChild.getId() == logoView.getId()) {
                    velocity[0] = (int) xvel;
                    velocity[1] = (int) yvel;
                    int width = logoSize;
                    int height = logoSize;

                    // Clamps the resting position into the layout. For example, with height 2000
                    // and logoSize 144, a top of 1950 becomes 1856.
                    logoY = releasedChild.getTop();
                    logoX = releasedChild.getLeft();
                    logoY = logoY < 0 ? 0 : logoY;
                    logoX = logoX < 0 ? 0 : logoX;


                    if (logoY + height > that.getHeight())
                        logoY = that.getHeight() - height;

                    if (logoX + width > that.getWidth())
                        logoX = that.getWidth() - width;

                    int left = releasedChild.getLeft();

                    // 松手后贴靠到较近的一侧
                    if (left < getScreenWidth(getContext()) / 2) {
                        logoX = 0;
                        logoView.moveDotRight();
                    } else {
                        logoView.moveDotLeft();
                        logoX = getScreenWidth(getContext()) - width;
                    }


                    // Starts the settle animation; computeScroll advances it on each frame.
                    dragHelper.settleCapturedViewAt(logoX, logoY);
                    invalidate();
                }
                autoHideEnabled = true;     //恢复自动隐藏。
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // The raw positions are returned, so the logo can be dragged past the layout
                // bounds; the release handler brings it back inside.
                return left;
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                return top;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        hideHandler.removeMessages(11001);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // After the first tap or release, layout passes skip repositioning children, so the
        // positions set by ViewDragHelper survive later layout requests instead of snapping back
        // to the XML gravity.
        if (logoX == -1) super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Reports the touch as consumed only over a visible child, so touches on empty parts of
        // the overlay reach the views beneath it.
        return isTouchOnChild(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling steps the slide started by smoothSlideViewTo or settleCapturedViewAt;
        // invalidate requests the next frame until it finishes.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    /**
     * 判断点击事件是否作用到Child
     * @param event event
     * @return true代表作用到Child了，否则没有
     */
    private boolean isTouchOnChild(MotionEvent event) {
        // Uses getX/getY, so translation is included, and returns on the first visible child whose
        // bounds contain the touch point.
        Rect rect = new Rect();
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            rect.set((int) child.getX(), (int) child.getY(), (int) child.getX() + child.getWidth(),
                    (int) child.getY() + child.getHeight());
            boolean result = rect.contains((int) event.getX(), (int) event.getY());
            if (result && child.getVisibility() == VISIBLE) {
                return true;
            }
        }

        return false;
    }



    /**
     * Both size helpers measure the visible display frame of the activity held in MFSdk.mContext,
     * which therefore must be an Activity.
     */
    public static int getScreenWidth(Context context) {
        Rect frame = new Rect();
        ((Activity) MFSdk.mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.width();
    }

    public static int getScreenHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) MFSdk.mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

}
