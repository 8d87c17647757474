/*
 * Keeps one FloatWindow per service and hands the service to bound clients through LocalBinder.
 * onCreate builds the window from the SDK context. Show, hide and dot requests are posted as
 * messages to messageHandler, so they run on that handler's thread. The open methods call the
 * window directly. destroyFloat tears the window down and clears the field, and onDestroy runs it.
 */
package com.dropbox.mfsdk.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dropbox.mfsdk.MFSdk;

public class FloatViewService extends Service {

    /**
     * Private message codes for messageHandler; each toggle method posts one and handleMessage
     * maps it back to a window call, so the four values must stay distinct.
     */
    private final int showWhat = 11111;
    private final int hideWhat = 11110;
    private final int showDotWhat = 12221;
    private final int hideDotWhat = 12220;

    /**
     * A Handler built without a looper uses the looper of the thread constructing the service, and
     * service creation runs on the main thread. Window changes therefore run there even when
     * callers post from elsewhere. The null check covers messages still queued after destroyFloat
     * cleared the window, and window exceptions are swallowed.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (floatWindow == null)
                    return;
                if (msg.what == showWhat)
                    floatWindow.showFloat();
                else if (msg.what == hideWhat)
                    floatWindow.hideFloat();
                else if (msg.what == showDotWhat)
                    floatWindow.showDot(true);
                else if(msg.what == hideDotWhat)
                    floatWindow.showDot(false);
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * 浮层对象
     */
    private FloatWindow floatWindow;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, but every one returns this same service instance.
        return new LocalBinder();
    }

    /**
     * 本地Binder类
     */
    public class LocalBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // On failure the window stays null; the open methods and the posted calls below then
            // do nothing.
            floatWindow = new FloatWindow(MFSdk.mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示浮层
     */
    public void showFloat() {
        messageHandler.sendEmptyMessage(showWhat);
    }

    /**
     * 隐藏浮层
     */
    public void hideFloat() {
        messageHandler.sendEmptyMessage(hideWhat);
    }

    /**
     * Maps the flag to one of the two dot codes; both end in FloatWindow.showDot.
     */
    public void showDot(boolean isShow){
        if(isShow)
            messageHandler.sendEmptyMessage(showDotWhat);
        else
            messageHandler.sendEmptyMessage(hideDotWhat);
    }

    /**
     * Unlike the toggles, this runs on the caller's thread at once and does nothing when the
     * window is null.
     */
    public void openFeedback(){
        if (floatWindow != null)
            floatWindow.openFeedback();
    }

    public void openUserCenter() {
        if (floatWindow != null)
            floatWindow.openUserCenter();
    }

    public void openFs() {if (floatWindow != null) floatWindow.openFs();}

    /**
     * 销毁浮层设置
     */
    public void destroyFloat() {
        if (floatWindow != null)
            floatWindow.destroy();
        // Clearing the field makes later messages and open calls return without effect, and a
        // second call does nothing.
        floatWindow = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the window when the system stops the service, so it is not left in the window
        // manager.
        destroyFloat();
    }
}
