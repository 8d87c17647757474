package com.renlerel.gp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.SdkConfig;
import com.dropbox.mfsdk.model.SdkConstants;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.ResourceResolver;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Starts the app as Android does (APP, then the launcher) against the stand-in server, which runs
 * in-process unless one is already listening on the manifest's port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * If another process holds the port, server stays null, and tests that use server.config or
     * lastRequest need the in-process one.
     */
    protected static StandInServer server;
    protected ActivityController<UnityPlayerActivity> game;

    static {
        try {
            server = new StandInServer(StandInServer.DEFAULT_PORT, "YOUR_APP_KEY").start();
        } catch (BindException e) {
            System.out.println("using the stand-in server already running");
        } catch (Exception e) {
            // Any other start failure aborts loading the class, and with it every test.
            throw new IllegalStateException(e);
        }
    }

    /** Brings up the launcher activity and waits for the game to get the init result. */
    protected UnityPlayerActivity start() {
        // Set before the activity is built, so the SDK sees the same ANDROID_ID in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // "OnSuccess: 1|" is the init result; a "2|" prefix marks login results.
        awaitUnity("OnSuccess: 1|");
        return game.get();
    }

    /** Calls Login as the game does and brings up the screen it opens (screen 101). */
    protected MFActivity openLoginScreen() {
        MFSdk.getInstance().Login(game.get());
        // The screen is started only after the server replies on a worker thread, so this waits
        // for the intent.
        await(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        // Robolectric only records started activities, so the screen is built here;
        // getNextStartedActivity also consumes the intent.
        return Robolectric.buildActivity(MFActivity.class, shadowOf(game.get()).getNextStartedActivity()).setup().get();
    }

    protected static void type(Activity activity, String id, String text) {
        ((EditText) activity.findViewById(ResourceResolver.getId(activity, id))).setText(text);
    }

    protected static void click(Activity activity, String id) {
        activity.findViewById(ResourceResolver.getId(activity, id)).performClick();
    }

    /** Registers an account through the register screen and waits until the game is logged in. */
    protected String register(String account) {
        // Every account gets the password "secret" and the email "<account>@example.com", and
        // later tests rely on both.
        MFActivity screen = openLoginScreen();
        click(screen, "sign_up");
        type(screen, "account", account);
        type(screen, "password", "secret");
        type(screen, "re_password", "secret");
        type(screen, "email", account + "@example.com");
        click(screen, "sign_up");
        return awaitUnity("OnSuccess: 2|");
    }

    /** The web page view shown inside the given view, or null. */
    protected static WebView findWebView(View view) {
        // A depth-first search that returns the first WebView found.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The parameters of the last request the stand-in server received at this path. */
    protected static Map<String, String> lastRequest(String path) {
        // A path that has received no request yet fails here.
        List<Map<String, String>> calls = server.received.get(path);
        return calls.get(calls.size() - 1);
    }

    /** What the game received (UnityPlayer.UnitySendMessage), oldest first. */
    protected static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
        return messages;
    }

    protected static String awaitUnity(String prefix) {
        String[] found = new String[1];
        await(() -> {
            // The last matching message wins, so callers clear the log when an older match would
            // end the wait too early.
            for (String m : unity()) {
                if (m.startsWith("PlatformInterfaces." + prefix)) found[0] = m;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (replies come from a worker thread). */
    protected static void await(BooleanSupplier condition) {
        // The wait lasts 10 seconds.
        await(condition, 10000);
    }

    protected static void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs the tasks posted to the main thread, which include replies handed over from the
            // worker.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // On timeout, every log line is dumped first to show where the flow stopped.
            if (System.currentTimeMillis() > end) for (ShadowLog.LogItem i : ShadowLog.getLogs()) System.out.println(i.tag + ": " + i.msg + (i.throwable == null ? "" : " " + i.throwable));
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives the worker thread time to reply before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The SDK keeps process-wide state in statics; each test starts from a new app. */
    @After
    public void resetSdk() throws Exception {
        // The fields are private, so reflection clears them; the next test must not reuse this
        // test's singletons.
        for (String name : new String[]{"com.dropbox.mfsdk.MFSdk.instance", "com.dropbox.mfsdk.floatview.FloatViewManager.instance",
                "com.dropbox.mfsdk.google.PurchaseManager.instance"}) {
            int dot = name.lastIndexOf('.');
            Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            f.setAccessible(true);
            f.set(null, null);
        }
        // Each static set here goes back to a fixed value, and any new SDK static needs a line
        // here too.
        MFSdk.mContext = null;
        SdkConfig.initialized = false;
        SdkConfig.sessionToken = "";
        SdkConfig.userName = "";
        SdkConfig.xtjEnabled = true;
        SdkConfig.needHideFloatButton = false;
        SdkConfig.singleActivity = true;
        SdkConfig.logoResId = 0;
        SdkConstants.updateUrl = "";
        SdkConstants.feedbackType = "0";
        RemoteRequestUrl.IsChessClass = false;
        RemoteRequestUrl.IsDebug = false;
        RemoteRequestUrl.IsKoLocal = false;
    }
}
