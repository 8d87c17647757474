/*
 * Tests the social login paths of the login screen: Facebook and Google through a web page that
 * calls the JavaScript bridge "Morefun", the page's file chooser, and the native sign-in paths
 * that the server config flags facebook_auth and google_auth turn on. callBridge plays the web
 * page's side by finding the bridge object on the screen's WebView and calling one of its login
 * methods with a token. Like LoginTest, each test runs start() first and reads outcomes from the
 * game's messages, the screen's state and the logs.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.renlerel.gp.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class SocialLoginTest extends GameTest {

    /** Calls the page's JavaScript bridge "Morefun" as the web page would. */
    private static void callBridge(Activity screen, String method, String token) throws Exception {
        WebView web = findWebView(screen.getWindow().getDecorView());
        // Robolectric's WebView shadow keeps each object added with addJavascriptInterface, so the
        // bridge is found under the name the page uses.
        Object bridge = shadowOf(web).getJavascriptInterface("Morefun");
        Method m = bridge.getClass().getMethod(method, String.class, String.class, String.class);
        // The bridge's class need not be public, so access is opened before the call to keep
        // invoke from failing.
        m.setAccessible(true);
        // The token is the first argument; the other two are always "0" and "".
        m.invoke(bridge, token, "0", "");
    }

    @Test
    public void facebookPageBridgeLogsInAndBackReportsTheCancel() throws Exception {
        start();
        MFActivity screen = openLoginScreen();
        click(screen, "account_login_fb");
        WebView web = findWebView(screen.getWindow().getDecorView());
        // The page URL carries the app key that GameTest gives the server.
        assertEquals("http://127.0.0.1:8765/web/facebook?app_id=YOUR_APP_KEY", shadowOf(web).getLastLoadedUrl());
        click(screen, "back");
        // Leaving the page with back before any bridge call reports a failure whose body is
        // {"status":"fail"}.
        assertEquals("2|106|{\"status\":\"fail\"}", awaitUnity("OnFaild: ").split(": ")[1]);
        // A fresh screen is opened for the second attempt.
        screen = openLoginScreen();
        click(screen, "account_login_fb");
        callBridge(screen, "FB_Login", "fb-token-1");
        // The reply's username is the token with an "fb:" prefix.
        assertTrue(awaitUnity("OnSuccess: 2|").contains("\"username\":\"fb:fb-token-1\""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageFileChooserHandsTheCameraAContentAddressAndACancelIsQuiet() throws Exception {
        start();
        MFActivity screen = openLoginScreen();
        click(screen, "account_login_fb");
        WebView web = findWebView(screen.getWindow().getDecorView());
        ComponentName camera = new ComponentName("camera", "camera.Shoot");
        // A camera activity that answers ACTION_IMAGE_CAPTURE in the default category is
        // registered, so the chooser has a capture intent to offer.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // Robolectric keeps public folders apart from the storage root and gives every test new ones,
        // while FileProvider keeps the roots it read first.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        boolean[] answered = new boolean[1];
        // The callback records true only when it is answered with null, which is what a cancel
        // should deliver.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answered[0] = uris == null, null);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent shoot = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The capture target must be a content URI from FileProvider rather than a plain file
        // path.
        assertEquals("content", ((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Cancelling with request code 9001 answers the pending file callback with null.
        screen.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
        // A second cancel, with no callback left to answer, must pass without throwing.
        screen.onActivityResult(9001, Activity.RESULT_CANCELED, null);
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
        // With native Facebook login turned on, the web page button is hidden and
        // account_login_fb2 is used instead.
        assertEquals(View.GONE, screen.findViewById(com.renlerel.gp.R.id.account_login_fb).getVisibility());
        click(screen, "account_login_fb2");
        assertTrue(ShadowLog.getLogsForTag("MFSDK").stream().anyMatch(l -> l.msg.contains("Facebook login is not available")));
        // The failure is only logged under MFSDK; the screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void googlePageBridgeLogsIn() throws Exception {
        start();
        MFActivity screen = openLoginScreen();
        click(screen, "account_login_google");
        callBridge(screen, "GG_Login", "google-id-1");
        // The Google bridge gives the username the prefix "gg:".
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
        // The native path starts Google's sign-in activity for a result instead of loading a web
        // page.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in leaves the screen open.
        assertFalse(screen.isFinishing());
    }
}
