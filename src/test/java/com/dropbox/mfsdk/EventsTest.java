/*
 * Robolectric tests built on GameTest's start, register, await and lastRequest, plus a test server
 * that records requests by path. They check the analytics fan-out, the statistics token and its
 * platform flag, the auto-login signature, the storage-permission flow, and the navigation, logo
 * and billing settings. Request counts are taken before each action, so assertions only look at
 * new entries. Analytics calls are observed as log lines under each library's tag.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.callback.LoginCallback;
import com.dropbox.mfsdk.fcm.FcmPush;
import com.dropbox.mfsdk.google.PurchaseManager;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.PreferenceUtils;
import com.dropbox.mfsdk.view.MFActivity;
import com.google.billing.v3.BillingProcessor;
import com.google.billing.v3.PurchaseInfo;
import com.google.billing.v3.TransactionDetails;
import com.renlerel.gp.GameTest;
import com.renlerel.gp.R;
import com.renlerel.gp.Singnature;
import com.renlerel.gp.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EventsTest extends GameTest {

    /**
     * Returns the live list of parameter maps the server got on a path. computeIfAbsent stores an
     * empty list, so a path never hit counts as zero rather than null.
     */
    private static List<Map<String, String>> calls(String path) {
        return server.received.computeIfAbsent(path, k -> new java.util.ArrayList<>());
    }

    /**
     * True only when some log line under the tag equals the message exactly; a partial match
     * doesn't count.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void logEventReachesFacebookAppsFlyerAndTheServerOnlyWithStatisticsOn() {
        start();
        // Counting first makes the later check independent of event_log requests sent by start or
        // by earlier tests.
        int before = calls("api/event_log").size();
        MFSdk.getInstance().setStatistics(false);
        // With statistics off, the event must not reach AppsFlyer; the same call after switching
        // it on must reach all three targets.
        MFSdk.getInstance().LogEvent(game.get(), "level_up");
        assertFalse(logged("AppsFlyer", "event level_up"));
        MFSdk.getInstance().setStatistics(true);
        MFSdk.getInstance().LogEvent(game.get(), "level_up");
        assertTrue(logged("FacebookEvents", "event level_up app YOUR_FACEBOOK_APP_ID"));
        assertTrue(logged("AppsFlyer", "event level_up"));
        // The server upload is asynchronous, so the test waits for exactly one new event_log
        // request instead of asserting at once.
        await(() -> calls("api/event_log").size() == before + 1);
        assertEquals("level_up", calls("api/event_log").get(before).get("event_name"));
    }

    @Test
    public void sdkStepsReachAnalytics() {
        start();
        // activate_app is already logged after start, before any login.
        assertTrue(logged("AppsFlyer", "event activate_app"));
        register("events-user");
        // Every step of a registration must show in both the AppsFlyer and Firebase logs. Firebase
        // lines carry parameters after the event name, hence startsWith with a trailing space.
        for (String event : new String[]{"login_start", "login_view", "click", "sign_up", "login"}) {
            assertTrue(event, logged("AppsFlyer", "event " + event));
            assertTrue(event, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event " + event + " ")));
        }
    }

    @Test
    public void statisticsTokenIsFetchedOnceAndTheEnteredEventCarriesIt() {
        // Counted before start, so the init that start triggers is the one expected call.
        int before = calls("xtj/init").size();
        start();
        await(() -> PreferenceUtils.getInstance(game.get()).getString("xtj_token") != null);
        // A second init while a token is stored must not reach the server, so the count stays at
        // before + 1.
        RequestApi.xtjInit();
        assertEquals(before + 1, calls("xtj/init").size());
        register("entered-user");
        // Reporting the role sends the entered event. The wait matches "s7" in its data so that
        // only an event carrying this server is taken.
        MFSdk.getInstance().updateUserInfo("s7", "Server 7", "Knight", true);
        await(() -> !calls("xtj/event").isEmpty() && lastRequest("xtj/event").get("data").contains("s7"));
        Map<String, String> event = lastRequest("xtj/event");
        assertEquals("entered", event.get("event"));
        assertEquals(PreferenceUtils.getInstance(game.get()).getString("xtj_token"), event.get("token"));
        JSONObject data = JSON.parseObject(event.get("data"));
        assertEquals("entered-user", data.getString("username"));
        assertEquals("Server 7", data.getString("server_name"));
        // serv_new is "1" here because updateUserInfo was called with true as its last argument.
        assertEquals("1", data.getString("serv_new"));
    }

    @Test
    public void statisticsPlatformFollowsTheFirstSetFlag() {
        start();
        // Each row pairs the expected platform with a flag set. chess sets all three flags and
        // expects 3; debug sets debug and KoLocal and expects -1; ko sets only KoLocal and expects
        // 5; no flag expects 2. The first set flag in that order wins.
        String[][] cases = {{"3", "chess"}, {"-1", "debug"}, {"5", "ko"}, {"2", ""}};
        for (String[] c : cases) {
            RemoteRequestUrl.IsChessClass = c[1].equals("chess");
            RemoteRequestUrl.IsDebug = !c[1].equals("ko") && !c[1].isEmpty();
            RemoteRequestUrl.IsKoLocal = !c[1].isEmpty();
            // Removing the stored token makes xtjInit ask the server again instead of stopping
            // early.
            PreferenceUtils.getInstance(game.get()).remove("xtj_token");
            int before = calls("xtj/init").size();
            RequestApi.xtjInit();
            await(() -> calls("xtj/init").size() > before);
            assertEquals(c[0], calls("xtj/init").get(before).get("platform"));
        }
    }

    @Test
    public void autoLoginSignatureCoversThePushToken() throws Exception {
        start();
        register("push-user");
        // The push token is a private static field, set by reflection so the request carries a
        // known value. The finally block clears it again for later tests.
        Field token = FcmPush.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(null, "push-1");
        try {
            boolean[] done = new boolean[1];
            RequestApi.autoLogin(PreferenceUtils.getInstance(game.get()).getString("token"), new LoginCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    done[0] = true;
                }
            });
            await(() -> done[0]);
        } finally {
            token.set(null, null);
        }
        // The TreeMap sorts the sent parameters by key. The signature must equal the MD5 of all
        // other values joined in key order, followed by the app key.
        Map<String, String> sent = new TreeMap<>(lastRequest("api/auto_login"));
        assertEquals("push-1", sent.get("fcm_token"));
        String signature = sent.remove("signature");
        assertEquals(Singnature.md5(String.join("", sent.values()) + "YOUR_APP_KEY"), signature);
    }

    /**
     * Records which permission callback fired last; null means neither did.
     */
    private static class Answer implements MFSdk.OnPermissionListener {
        String result;

        @Override
        public void onPermissionGranted() {
            result = "granted";
        }

        @Override
        public void onPermissionDenied() {
            result = "denied";
        }
    }

    @Test
    public void storagePermissionIsExplainedAskedAndADenialReportedOrSentToSettings() {
        UnityPlayerActivity activity = start();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Answer answer = new Answer();
        // The first request shows an explanation dialog with the notice text. Only its positive
        // button leads to the system request, with code 1002.
        MFSdk.getInstance().RequestPermissions(activity, answer);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.auth_notice_msg), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        // While the rationale may still be shown, a denial is reported to the listener as denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        activity.onRequestPermissionsResult(1002, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied", answer.result);
        answer.result = null;
        MFSdk.getInstance().RequestPermissions(activity, answer);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the rationale no longer shown, a denial isn't reported. Instead, the app-details
        // settings page for this package is started for a result.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        activity.onRequestPermissionsResult(1002, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(answer.result);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.renlerel.gp", settings.getDataString());
        // Once the permission is held, the request answers granted at once, with no button press.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        MFSdk.getInstance().RequestPermissions(activity, answer);
        assertEquals("granted", answer.result);
    }

    @Test
    public void settingsChangeTheNavigationTheLogosAndDestroyReleasesBilling() throws Exception {
        UnityPlayerActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        // Visibility starts at 0 so the test can show that hideNav leaves it untouched while
        // hiding is off.
        decor.setSystemUiVisibility(0);
        MFSdk.getInstance().setIsNeedHideNav(false);
        MFSdk.getInstance().hideNav(activity);
        assertEquals(0, decor.getSystemUiVisibility());
        MFSdk.getInstance().setIsNeedHideNav(true);
        MFSdk.getInstance().hideNav(activity);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // Chess mode picks the chess logo, and a later setLogo overrides it on the next login
        // screen.
        MFSdk.getInstance().setChessClass(true);
        MFActivity screen = openLoginScreen();
        ImageView logo = screen.findViewById(R.id.mf_logo);
        assertEquals(R.drawable.chess_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        MFSdk.getInstance().setLogo(R.drawable.bz_logo);
        screen = openLoginScreen();
        assertEquals(R.drawable.bz_logo, shadowOf(((ImageView) screen.findViewById(R.id.mf_logo)).getDrawable()).getCreatedFromResId());

        // The owned purchase is listed after pause and resume, and game.destroy must empty the
        // owned list.
        BillingProcessor.ownForTest(new TransactionDetails(new PurchaseInfo(
                "{\"productId\":\"kept\",\"purchaseTime\":" + System.currentTimeMillis() + "}", "")));
        game.pause().resume();
        BillingProcessor billing = PurchaseManager.getInstance().billingProcessor;
        assertFalse(billing.listOwnedProducts().isEmpty());
        game.destroy();
        assertTrue(billing.listOwnedProducts().isEmpty());
        // Consuming the product keeps it from staying owned in the billing stub for later tests.
        billing.consumePurchase("kept");
    }
}
