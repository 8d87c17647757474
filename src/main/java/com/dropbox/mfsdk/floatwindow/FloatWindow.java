/*
 * Draws a draggable logo in its own application window, with a popup menu of account, feedback,
 * "fs" and logout entries. The constructor inflates the view, adds the window at the left edge and
 * mid-height, then hides it. Touches move the window, and on release it snaps to the nearer screen
 * edge and lays the menu out for that side. It then arms a Timer task that only posts messages to
 * handler. On the handler's thread, pendingHide decides whether the window dims, pushes the logo
 * half off the edge and closes the menu. Menu entries open MFActivity with a URL, or show a toast
 * when that URL is empty.
 */
package com.dropbox.mfsdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.SdkConfig;
import com.dropbox.mfsdk.model.SdkConstants;
import com.dropbox.mfsdk.floatview.LogoImageView;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.DensityUtils;
import com.dropbox.mfsdk.utils.PackageInfoUtils;
import com.dropbox.mfsdk.utils.PreferenceUtils;
import com.dropbox.mfsdk.utils.ResourceResolver;
import com.dropbox.mfsdk.view.MFActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗，包含功能列表展示和悬浮头像
 */
public class FloatWindow extends FrameLayout implements View.OnTouchListener {

    private WindowManager windowManager;
    /**
     * Window position in pixels from the top-left corner, plus window opacity; each change must be
     * followed by updateViewLayout to take effect.
     */
    private WindowManager.LayoutParams layoutParams;

    private LogoImageView logoView;
    private LinearLayout menuLayout;
    private TextView accountView;
    private TextView fsView;
    private FrameLayout feedbackLayout;
    // 客服红点
    private ImageView feedbackRedDot;

    private TextView changeView;
    private FrameLayout floatViewLayout;
    private Context context;
    /**
     * Set in onTouch and read by the root click listener, so a drag does not also toggle the menu.
     */
    private boolean isDragging;
    /**
     * Set true by scheduleAutoHide and cleared by the first hide message that acts; hide messages
     * that arrive while it is false do nothing.
     */
    private boolean pendingHide;
    /**
     * Touch point inside the view at ACTION_DOWN; it is subtracted from raw screen coordinates so
     * the grabbed spot stays under the finger.
     */
    private float downX;
    private float downY;
    /**
     * Screen size in pixels, refreshed on configuration change; half the width decides which edge
     * the window snaps to.
     */
    private int screenWidth;
    private int screenHeight;
    private final int msgHideMenu = 100;
    private final int msgFirstShowDone = 101;
    /**
     * Which edge the window sits on; it drives the nudge direction, the menu layout and the x
     * position after rotation.
     */
    private boolean isOnRight = false;
    private boolean firstShow = true;

    private TimerTask hideTask;
    private Timer timer;
    /**
     * 48dp in pixels; nudgeLogo shifts by half of it, e.g. 96px at density 2 gives 48px per call.
     */
    private int marginOffset = 0;
    private String toastText = "";

    public FloatWindow(Context context) {
        super(context);
        init(context);
        // Shown by the open methods when their target URL is empty.
        toastText = ResourceResolver.getString(context, "warn_notice");
        marginOffset = DensityUtils.dpToPx(context, 48.0F);
    }

    /**
     * A positive scroll shifts the drawn logo left, past the left edge, and a negative one shifts
     * it right, past the right edge. The offsets add up across calls, and only resetLogoScroll,
     * run on touch down, brings them back to zero.
     */
    private void nudgeLogo() {
        if (isOnRight) {
            logoView.scrollBy(-marginOffset / 2, 0);
        } else {
            logoView.scrollBy(marginOffset / 2, 0);
        }
    }

    private void resetLogoScroll() {
        logoView.scrollTo(0, 0);
    }

    /**
     * Order matters here: the child views must exist before this layout is added to the window
     * manager. The timer must exist before any show or auto-hide schedules on it.
     */
    private void init(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        layoutParams = new WindowManager.LayoutParams();
        // An ordinary application window type rather than a system overlay; FLAG_NOT_FOCUSABLE
        // leaves key input to the windows behind while touches still reach this one.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        if (SdkConfig.needHideNav) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Height is read again from Display.getHeight, and the window starts at x 0 and half that
        // height, e.g. 1920 gives y = 960.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        layoutParams.x = 0;
        layoutParams.y = screenHeight / 2;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        addView(createView(context));
        windowManager.addView(this, layoutParams);
        timer = new Timer();
        // Starts hidden; the hide message it posts does nothing because pendingHide is still
        // false.
        hideFloat();
    }

    /**
     * After rotation the new width is read, and a right-edge window is pinned again to that width,
     * the same x that ACTION_UP uses. For example, a width of 1080 in portrait becomes 1920 in
     * landscape. Left-edge windows keep their x, and y is kept in both orientations.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int lastX = layoutParams.x;
        int lastY = layoutParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (isOnRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = lastY;
                } else {
                    layoutParams.x = lastX;
                    layoutParams.y = lastY;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (isOnRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = lastY;
                } else {
                    layoutParams.x = lastX;
                    layoutParams.y = lastY;
                }
                break;
            default:
                break;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }


    /**
     * 加载浮层界面布局
     */
    private View createView(final Context context) {
        View view = LayoutInflater.from(context).inflate(ResourceResolver.getLayout(context, "mf_widget_float_view"), null);
        floatViewLayout = view.findViewById(ResourceResolver.getId(context, "mf_float_view"));
        logoView = view.findViewById(ResourceResolver.getId(context, "mf_float_view_icon_imageView"));

        // When RemoteRequestUrl.IsChessClass is set, the logo image is replaced by the bz_logo
        // drawable.
        if (RemoteRequestUrl.IsChessClass)
            logoView.setImageResource(ResourceResolver.getDrawableId(context, "bz_logo"));
        menuLayout = view.findViewById(ResourceResolver.getId(context, "ll_menu"));
        accountView = view.findViewById(ResourceResolver.getId(context, "tv_account"));
        accountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                menuLayout.setVisibility(GONE);
                openUserCenter();
            }
        });
        fsView = view.findViewById(ResourceResolver.getId(context, "tv_fs"));
        fsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openFs();
                menuLayout.setVisibility(GONE);
            }
        });
        feedbackRedDot = view.findViewById(ResourceResolver.getId(context, "feedback_red_message"));
        feedbackLayout = view.findViewById(ResourceResolver.getId(context, "tv_feedback"));
        feedbackLayout.setOnClickListener(new OnClickListener() {
            // 反馈
            @Override
            public void onClick(View view) {
                openFeedback();
                menuLayout.setVisibility(GONE);
                // Opening feedback also clears the red dot on both the logo and the feedback
                // entry.
                showDot(false);
            }
        });

        changeView = view.findViewById(ResourceResolver.getId(context, "tv_change"));

        changeView.setOnClickListener(new OnClickListener() {

            // 注销
            @Override
            public void onClick(View view) {

                logout();
                menuLayout.setVisibility(GONE);
            }
        });

        // onTouch returns false in every case, so the root view's own click handling still fires,
        // and isDragging then decides whether the tap toggles the menu.
        view.setOnTouchListener(this);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (!isDragging) {
                    if (menuLayout.getVisibility() == VISIBLE) {
                        menuLayout.setVisibility(GONE);
                    } else {
                        menuLayout.setVisibility(VISIBLE);
                    }
                }
            }
        });

        // Measures with no size limits so the content takes its natural size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The dot starts hidden on both the logo and the feedback entry.
        showDot(false);
        return view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch event cancels the pending auto-hide, so the window does not dim while it is
        // being handled.
        cancelHideTask();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Undoes any nudge and dimming so the logo is fully visible while touched.
                resetLogoScroll();
                layoutParams.alpha = 1.0f;
                windowManager.updateViewLayout(this, layoutParams);
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Moving more than 3 pixels on either axis is a drag; smaller moves leave the
                // window in place and the click still fires.
                if (Math.abs(downX - moveX) > 3 || Math.abs(downY - moveY) > 3) {
                    isDragging = true;
                    layoutParams.x = (int) (rawX - downX);
                    layoutParams.y = (int) (rawY - downY);
                    windowManager.updateViewLayout(this, layoutParams);
                    menuLayout.setVisibility(GONE);
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Snap rule: with a width of 1080, x 540 goes to the right edge (x = 1080) and x
                // 539 goes to the left edge (x = 0).
                if (layoutParams.x >= screenWidth / 2) {
                    layoutParams.x = screenWidth;
                    isOnRight = true;
                    logoView.moveDotLeft();
                } else if (layoutParams.x < screenWidth / 2) {
                    isOnRight = false;
                    layoutParams.x = 0;
                    logoView.moveDotRight();
                }

                // Lays the menu out for the chosen edge, then arms the auto-hide, so dimming
                // happens about 6 s after release.
                applyMenuLayout(isOnRight);
                scheduleAutoHide();

                windowManager.updateViewLayout(this, layoutParams);
                // Clears the press offsets so the next gesture starts from its own ACTION_DOWN.
                downY = 0;
                downX = 0;
                break;
        }
        return false;
    }

    /**
     * Cancels only the task; the Timer thread stays alive for later schedules.
     */
    private void cancelHideTask() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    private void removeFloatView() {
        try {
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloat() {
        // If an auto-hide is pending, the posted message applies the dimmed, closed state right
        // away instead of waiting for the timer.
        setVisibility(GONE);
        Message message = handler.obtainMessage();
        message.what = msgHideMenu;
        handler.sendMessage(message);
        cancelHideTask();
    }

    /**
     * 展示悬浮窗
     */
    public void showFloat() {
        // Only the first show sets full opacity and arms the auto-hide; later shows keep whatever
        // state the window had. Three seconds after the first show, the timer posts
        // msgFirstShowDone, whose handler also clears firstShow.
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);

        if (firstShow) {
            layoutParams.alpha = 1.0f;
            windowManager.updateViewLayout(this, layoutParams);
            scheduleAutoHide();
            firstShow = false;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(msgFirstShowDone);
                }
            }, 3000);
        }
    }

    /**
     * Puts the logo and menu on the snapped edge and keeps the 52dp gap on that edge side of the
     * menu: at the change entry when on the right, at the account entry when on the left. Other
     * margins are 4dp. At density 2 this is 104px and 8px, with the int cast cutting any fraction.
     */
    private void applyMenuLayout(boolean onRight) {
        if (onRight) {
            FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) logoView.getLayoutParams();
            logoParams.gravity = Gravity.RIGHT;
            logoView.setLayoutParams(logoParams);
            FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) floatViewLayout.getLayoutParams();
            menuParams.gravity = Gravity.RIGHT;
            floatViewLayout.setLayoutParams(menuParams);

            int normalGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics());
            int wideGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52f, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams accountParams = (LinearLayout.LayoutParams) accountView.getLayoutParams();
            accountParams.rightMargin = normalGap;
            accountParams.leftMargin = normalGap;
            accountView.setLayoutParams(accountParams);
            LinearLayout.LayoutParams changeParams = (LinearLayout.LayoutParams) changeView.getLayoutParams();
            changeParams.rightMargin = wideGap;
            changeParams.leftMargin = normalGap;
            changeView.setLayoutParams(changeParams);
        } else {
            FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) logoView.getLayoutParams();
            logoParams.setMargins(0, 0, 0, 0);
            logoParams.gravity = Gravity.LEFT;
            logoView.setLayoutParams(logoParams);
            FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) floatViewLayout.getLayoutParams();
            menuParams.gravity = Gravity.LEFT;
            floatViewLayout.setLayoutParams(menuParams);

            int normalGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics());
            int wideGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52f, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams accountParams = (LinearLayout.LayoutParams) accountView.getLayoutParams();
            accountParams.rightMargin = normalGap;
            accountParams.leftMargin = wideGap;
            accountView.setLayoutParams(accountParams);
            LinearLayout.LayoutParams changeParams = (LinearLayout.LayoutParams) changeView.getLayoutParams();
            changeParams.rightMargin = normalGap;
            changeParams.leftMargin = normalGap;
            changeView.setLayoutParams(changeParams);
        }
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so each call builds a new one. It runs
     * after 6 s and then every 3 s. Only the first run after pendingHide is set changes the
     * window; the later runs find the flag false and do nothing.
     */
    private void scheduleAutoHide() {
        pendingHide = true;
        if (hideTask != null) {
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception ignored) {
            }
        }

        hideTask = new TimerTask() {

            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = msgHideMenu;
                handler.sendMessage(message);

            }
        };
        if (pendingHide)
            timer.schedule(hideTask, 6000, 3000);
    }

    /**
     * 打开用户中心
     */
    protected void openUserCenter() {
        if (!RemoteRequestUrl.User_Center.equals("")){
            String token = PreferenceUtils.getInstance(MFSdk.mContext).getString("token");
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", 102);
            intent.putExtra("R", RemoteRequestUrl.User_Center + "?token=" + token + "&device_type=0&app_id=" + MFSdk.sdkConfig.appKey);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hideFloat();
        }else {
            Toast.makeText(MFSdk.mContext,this.toastText,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same launch as openUserCenter, but the URL is passed without query parameters.
     */
    protected void openFs() {
        if (!RemoteRequestUrl.FB_Page.equals("")) {
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", 102);
            intent.putExtra("R", RemoteRequestUrl.FB_Page);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hideFloat();
        }else{
            Toast.makeText(MFSdk.mContext, this.toastText, Toast.LENGTH_SHORT).show();
        }
    }

    private void logout() {
        MFSdk.getInstance().Logout(context);
    }

    /**
     * Bound to the looper of the thread that constructs the window. Timer tasks only post here
     * because views must be changed on the thread that created them. A hide message acts once per
     * pendingHide: it nudges the logo, sets alpha to 0.7, lays the menu out again and closes it.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msgHideMenu) {
                if (pendingHide) {
                    pendingHide = false;
                    nudgeLogo();
                    layoutParams.alpha = 0.7f;
                    windowManager.updateViewLayout(FloatWindow.this, layoutParams);
                    applyMenuLayout(isOnRight);
                    menuLayout.setVisibility(GONE);
                }
            } else if (msg.what == msgFirstShowDone) {
                firstShow = false;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The feedbackType picks the URL form. "0" sends the token form with view code 102. Any other
     * value, including null, sends view code 1021 with the URL-encoded app name, server, role and
     * user name, and with sessionToken as uid.
     */
    protected void openFeedback() {

        if (!RemoteRequestUrl.Customer.equals("")){
            String token = PreferenceUtils.getInstance(context).getString("token");
            Intent intent = new Intent(getContext(), MFActivity.class);
            if ("0".equals(SdkConstants.feedbackType)) {
                intent.putExtra("V", 102);
                intent.putExtra("R", RemoteRequestUrl.Customer + "?app_id=" + MFSdk.sdkConfig.appKey + "&token="
                        + token + "&device_type=0");
            } else {
                intent.putExtra("V", 1021);
                intent.putExtra("R", RemoteRequestUrl.Customer + "?app_id=" + MFSdk.sdkConfig.appKey + "&app_name="
                        + Uri.encode(PackageInfoUtils.getAppName(getContext())) + "&sname="
                        + Uri.encode(SdkConfig.gameServerName) + "&role=" + Uri.encode(SdkConfig.roleName) + "&uid=" + SdkConfig.sessionToken
                        + "&username=" + Uri.encode(SdkConfig.userName));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hideFloat();
        } else {
            Toast.makeText(MFSdk.mContext, this.toastText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 销毁浮层
     */
    public void destroy() {
        // Removal errors, for example when the window is not attached, are only printed. The final
        // removeCallbacksAndMessages drops the hide message hideFloat just posted and any others
        // still queued.
        hideFloat();
        removeFloatView();
        cancelHideTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Drives both the logo dot and the feedback entry dot; hiding uses INVISIBLE, so the dot keeps
     * its space and the menu layout does not shift.
     */
    public void showDot(boolean show) {
        logoView.setIsShowDot(show);
        if (show) {
            feedbackRedDot.setVisibility(VISIBLE);
        } else {
            feedbackRedDot.setVisibility(INVISIBLE);
        }
        invalidate();
    }
}
