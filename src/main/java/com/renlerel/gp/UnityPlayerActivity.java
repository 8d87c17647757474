/*
 * Starts the SDK when the activity is created and forwards each SDK result to the Unity object
 * PlatformInterfaces as pipe-joined text. Lifecycle and permission callbacks are passed on to the
 * SDK.
 */
package com.renlerel.gp;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.mfsdk.IMFListenter;
import com.dropbox.mfsdk.MFSdk;
import com.unity3d.player.UnityPlayer;

/**
 * The launcher: starts the SDK and hands every result on to the game; the game's scripts call
 * MFSdk and the shell classes directly.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Set to the latest created instance in onCreate, so code outside the activity can reach it.
     */
    public static UnityPlayerActivity activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;
        MFSdk.getInstance().MFInit(this, "YOUR_APP_KEY", "YOUR_SERVER_NAME", new IMFListenter() {
            @Override
            public void onSuccess(int state, String message) {
                // Sent as "state|message", so state 3 with message success arrives as "3|success".
                UnityPlayer.UnitySendMessage("PlatformInterfaces", "OnSuccess", state + "|" + message);
            }

            @Override
            public void onFaild(int state, int ec, String errMsg) {
                // Sent as "state|ec|errMsg"; a null errMsg is written as the text null, giving
                // "3|-1|null".
                UnityPlayer.UnitySendMessage("PlatformInterfaces", "OnFaild", state + "|" + ec + "|" + errMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MFSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MFSdk.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before the activity's own teardown runs.
        MFSdk.getInstance().onDestory(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MFSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
