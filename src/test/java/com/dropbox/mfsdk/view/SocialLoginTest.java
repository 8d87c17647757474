package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.renlerel.gp.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

public class SocialLoginTest extends GameTest {

    /** Calls the page's JavaScript bridge "Morefun" as the web page would. */
    private static void callBridge(Activity screen, String method, String token) throws Exception {
        WebView web = findWebView(screen.getWindow().getDecorView());
        Object bridge = shadowOf(web).getJavascriptInterface("Morefun");
        Method m = bridge.getClass().getMethod(method, String.class, String.class, String.class);
        m.setAccessible(true);
        m.invoke(bridge, token, "0", "");
    }

    @Test
    public void facebookPageBridgeLogsInAndBackReportsTheCancel() throws Exception {
        start();
        MFActivity screen = openLoginScreen();
        click(screen, "account_login_fb");
        WebView web = findWebView(screen.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:8765/web/facebook?app_id=YOUR_APP_KEY", shadowOf(web).getLastLoadedUrl());
        click(screen, "back");
        assertEquals("2|106|{\"status\":\"fail\"}", awaitUnity("OnFaild: ").split(": ")[1]);
        screen = openLoginScreen();
        click(screen, "account_login_fb");
        callBridge(screen, "FB_Login", "fb-token-1");
        assertTrue(awaitUnity("OnSuccess: 2|").contains("\"username\":\"fb:fb-token-1\""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nativeFacebookLoginEndsInTheErrorPath() {
        server.config.put("facebook_auth", 1);
        try {
            start();
        } finally {
            server.config.put("facebook_auth", 0);
        }
        MFActivity screen = openLoginScreen();
        assertEquals(View.GONE, screen.findViewById(com.renlerel.gp.R.id.account_login_fb).getVisibility());
        click(screen, "account_login_fb2");
        assertTrue(ShadowLog.getLogsForTag("MFSDK").stream().anyMatch(l -> l.msg.contains("Facebook login is not available")));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void googlePageBridgeLogsIn() throws Exception {
        start();
        MFActivity screen = openLoginScreen();
        click(screen, "account_login_google");
        callBridge(screen, "GG_Login", "google-id-1");
        assertTrue(awaitUnity("OnSuccess: 2|").contains("\"username\":\"gg:google-id-1\""));
    }

    @Test
    public void nativeGoogleSignInWithoutAResultKeepsTheScreen() {
        server.config.put("google_auth", 1);
        try {
            start();
        } finally {
            server.config.put("google_auth", 0);
        }
        MFActivity screen = openLoginScreen();
        click(screen, "account_login_google");
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
    }
}
