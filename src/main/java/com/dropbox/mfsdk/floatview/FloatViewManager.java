/*
 * Keeps a single lazily created manager that owns the floating overlay and forwards show, hide,
 * red-dot and menu actions to it. The overlay is inflated and added to the activity content view
 * on the first show, and again whenever MFSdk.mContext points to another activity. Every method
 * except hideFloatView uses dragLayout without a null check, so showFloatView must run before
 * them.
 */
package com.dropbox.mfsdk.floatview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.utils.ResourceResolver;

public class FloatViewManager {
	private static FloatViewManager instance = null;
	private DraggableFrameLayout dragLayout;
	private FloatViewManager(){}
	
	public static FloatViewManager getInstance(){
		if(instance == null)
			instance = new FloatViewManager();
		return instance;
	}
	
	/**
	 * Inflates and attaches once to the content view of MFSdk.mContext, and again when MFSdk.mContext
	 * is another activity; later calls just make the logo visible again.
	 */
	public void showFloatView(){
		// The layout is compared by context identity, so moving to a new activity inflates a fresh
		// overlay there.
		if(dragLayout == null || dragLayout.getContext() != MFSdk.mContext) {
			dragLayout = (DraggableFrameLayout) LayoutInflater.from(MFSdk.mContext).
					inflate(ResourceResolver.getLayout(MFSdk.mContext, "mf_widget_float_view2"),null);
			// DecorView本身也是FrameLayout，其包含着标题栏和内容区域，利用其功能，获取到其中属于内容区域的一部分，就是android.R.id.content部分。
			FrameLayout contentView = ((Activity)MFSdk.mContext).getWindow().getDecorView()
					.getRootView().findViewById(android.R.id.content);

			contentView.addView(dragLayout);
			// A newly added overlay starts with both the logo dot and the feedback dot off.
			dragLayout.setRedDot(false);

		} else {
			dragLayout.show();
		}
	}

	public void setRedDot(boolean isShowDot) {
		dragLayout.setRedDot(isShowDot);
	}
	
	public void hideFloatView() {
		if(dragLayout != null) {
			dragLayout.hide();
		}
	}
	
	public void openCustomerService(){
		dragLayout.menuView.openCustomerService();
	}
	
	public void openUserCenter(){
		dragLayout.menuView.openUserCenter();
	}
	
	public void openFbPage(){
		dragLayout.menuView.openFbPage();
	}
}
