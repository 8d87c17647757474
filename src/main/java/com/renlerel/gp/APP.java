/*
 * Sets up the MFSdk singleton with fixed flags and a currency code when the app process starts,
 * then activates it with a game id.
 */
package com.renlerel.gp;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.dropbox.mfsdk.MFSdk;

public class APP extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MFSdk.getInstance().setChessClass(false);
        MFSdk.getInstance().setStatistics(true);
        MFSdk.getInstance().setTwCkeck(false);
        MFSdk.getInstance().setDebug(false);
        MFSdk.getInstance().setIsNeedHideNav(true);
        MFSdk.getInstance().AppInit(this,"USD");
        MFSdk.getInstance().ActiveApp(this,"YOUR_GAME_ID");
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate runs, so classes outside the primary dex can
        // be loaded.
        MultiDex.install(this);
    }
}
