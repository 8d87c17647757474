/*
 * Pop-up menu shown next to the floating logo, with entries for the user center, a page, customer
 * service and logout. Each entry opens an in-SDK web activity or logs out, then hides the menu.
 * show2 places the menu against the logo's screen side and shifts its items by 42 dp when that
 * side changes. When the matching URL in RemoteRequestUrl is empty, a warning toast is shown
 * instead.
 */
package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.SdkConfig;
import com.dropbox.mfsdk.model.SdkConstants;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.DensityUtils;
import com.dropbox.mfsdk.utils.PackageInfoUtils;
import com.dropbox.mfsdk.utils.PreferenceUtils;
import com.dropbox.mfsdk.utils.ResourceResolver;
import com.dropbox.mfsdk.view.MFActivity;

public class MenuView extends LinearLayout {
    private Context context;

    private ImageView feedbackRedDot;

    private TextView accountView;
    private TextView fsView;
    private FrameLayout feedbackView;
    private TextView changeView;
    private boolean isOnRight = false;
    private String warnNotice = "";

    public MenuView(Context context) {
        super(context);
        init(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Starts invisible; hide() later uses GONE, and the drag layout treats any state other
        // than VISIBLE as closed.
        setVisibility(INVISIBLE);
        this.context = context;
        warnNotice = ResourceResolver.getString(context, "warn_notice");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ids are looked up by name, so the inflated menu must contain these four entries and
        // the dot view, or the listener setup fails.
        bindViews(context);
    }

    private void bindViews(Context context) {
        feedbackRedDot = findViewById(ResourceResolver.getId(context, "feedback_red_message"));

        accountView = findViewById(ResourceResolver.getId(context, "tv_account"));
        accountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                openUserCenter();
            }
        });

        fsView = findViewById(ResourceResolver.getId(context, "tv_fs"));
        fsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFbPage();
                hide();
            }
        });

        feedbackView = findViewById(ResourceResolver.getId(context, "tv_feedback"));
        feedbackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomerService();
                hide();
                // Clearing through the manager also removes the logo's dot, not just this menu's
                // feedback dot.
                FloatViewManager.getInstance().setRedDot(false);
            }
        });

        changeView = findViewById(ResourceResolver.getId(context, "tv_change"));
        changeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
                hide();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Measures the content at its natural size, then widens the frame by 52 dp, which leaves
        // room for the logo beside the items.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = getMeasuredWidth() + DensityUtils.dpToPx(getContext(),52f);
        setLayoutParams(layoutParams);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * When the logo sits right of centre, the menu extends leftward. With screen 1080, logo x 936
     * and 48 dp = 144 px, posX = 936 - width + 144, so the menu's right edge lands on 1080.
     */
    public void show2(int x, int y, int screenWidth) {
        setVisibility(VISIBLE);
        int posX = x;
        if(posX > screenWidth / 2) {
            posX = x - getWidth() + DensityUtils.dpToPx(getContext(),48f);
        }
        // Calling layout() directly places the menu; the parent's onLayout stops repositioning
        // children after the first placement, so this position stays.
        layout(posX, y, posX + getWidth(), y + getHeight());
        if(x > screenWidth / 2) {
            isOnRight = true;
        } else if(x < screenWidth / 2){
            isOnRight = false;
        }
        shiftItems(isOnRight);
        invalidate();
    }


    /**
     * Starts true while isOnRight starts false, so the first show on the left shifts the items
     * right by 42 dp. After that, items move only when the side changes, so offsets never add up.
     */
    boolean itemsShifted = true;
    private void shiftItems(boolean toRight) {
        if(itemsShifted == toRight) return;
        itemsShifted = toRight;
        int off = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, context.getResources().getDisplayMetrics());

        if(toRight) {
            accountView.setX(accountView.getX() - off);
            feedbackView.setX(feedbackView.getX() - off);
            fsView.setX(fsView.getX() - off);
            changeView.setX(changeView.getX() - off);
        } else {
            accountView.setX(accountView.getX() + off);
            feedbackView.setX(feedbackView.getX() + off);
            fsView.setX(fsView.getX() + off);
            changeView.setX(changeView.getX() + off);
        }
    }


    protected void openUserCenter() {
        if (!RemoteRequestUrl.User_Center.equals("")) {
            String token = PreferenceUtils.getInstance(context).getString("token");
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", 102);
            intent.putExtra("R", RemoteRequestUrl.User_Center + "?token=" + token + "&device_type=0&app_id=" + MFSdk.sdkConfig.appKey);
            // A new-task flag is set because the view's context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(MFSdk.mContext, warnNotice, Toast.LENGTH_SHORT).show();
        }
    }

    protected void openFbPage() {
        if (!RemoteRequestUrl.FB_Page.equals("")) {
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", 102);
            intent.putExtra("R", RemoteRequestUrl.FB_Page);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(MFSdk.mContext, warnNotice, Toast.LENGTH_SHORT).show();
        }
    }

    protected void logout() {
        MFSdk.getInstance().Logout(context);
    }

    protected void openCustomerService() {
        if (!RemoteRequestUrl.Customer.equals("")) {
            String token = PreferenceUtils.getInstance(context).getString("token");
            Intent intent = new Intent(getContext(), MFActivity.class);
            // Type "0" sends only app id, token and device type; any other type uses view code
            // 1021 and sends app, server, role and user details as query parameters.
            if ("0".equals(SdkConstants.feedbackType)) {
                intent.putExtra("V", 102);
                intent.putExtra("R", RemoteRequestUrl.Customer + "?app_id=" + MFSdk.sdkConfig.appKey + "&token=" + token + "&device_type=0");
            } else {
                intent.putExtra("V", 1021);
                intent.putExtra("R", RemoteRequestUrl.Customer + "?app_id=" + MFSdk.sdkConfig.appKey + "&app_name=" + Uri.encode(PackageInfoUtils.getAppName(getContext())) + "&sname=" + Uri.encode(SdkConfig.gameServerName) + "&role=" + Uri.encode(SdkConfig.roleName) + "&uid=" + SdkConfig.sessionToken + "&username=" + Uri.encode(SdkConfig.userName));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(MFSdk.mContext, warnNotice, Toast.LENGTH_SHORT).show();
        }
    }

    public void setFeedbackDotVisible(boolean isShowDot){
        // Uses INVISIBLE rather than GONE, so the dot keeps its space and the feedback row's
        // layout does not change.
        if(isShowDot) feedbackRedDot.setVisibility(VISIBLE);
        else feedbackRedDot.setVisibility(INVISIBLE);
        invalidate();
    }
}
