/*
 * Drives the account login screen end to end with Robolectric against the local server that
 * GameTest starts: registering, logging out, logging back in, wrong passwords, registration
 * checks, password mail, guest login, saved tokens and the force update dialog. Each test calls
 * start() first, because openLoginScreen and register both use the game activity it builds.
 * Results are read from the messages logged under the Unity tag (through awaitUnity), from toasts
 * and from the SDK's preferences. The server's config map is shared by all tests, so any test that
 * changes it restores it in a finally block.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.SdkConfig;
import com.dropbox.mfsdk.utils.PreferenceUtils;
import com.dropbox.mfsdk.utils.ResourceResolver;
import com.renlerel.gp.GameTest;
import com.renlerel.gp.Singnature;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LoginTest extends GameTest {

    /**
     * Registers, logs out, then logs in from the prefilled form and checks the reply the game
     * gets, including its signature and the session token.
     */
    @Test
    public void accountLoginSignsTheUserForTheGameAndRemembersTheCredentials() {
        start();
        register("alice");
        MFSdk.getInstance().Logout(game.get());
        // Logout must drop the account from the "sharep" entry of the "info" preferences, yet the
        // screen opened next is still expected to prefill both name and password.
        assertFalse(game.get().getSharedPreferences("info", 0).getString("sharep", "").contains("alice"));
        MFActivity screen = openLoginScreen();
        EditText account = screen.findViewById(ResourceResolver.getId(screen, "account"));
        assertEquals("alice", account.getText().toString());
        assertEquals("secret", ((EditText) screen.findViewById(ResourceResolver.getId(screen, "password"))).getText().toString());
        // A luminance below 0.5 is a dark colour, so typed text and hint both stay readable on the
        // light background.
        assertTrue("typed text and hint show on the white screen", Color.luminance(account.getCurrentTextColor()) < 0.5f && Color.luminance(account.getCurrentHintTextColor()) < 0.5f);
        // Clearing the log removes the OnSuccess left by register; without it awaitUnity would
        // match that older message at once.
        ShadowLog.clear();
        click(screen, "login");
        String message = awaitUnity("OnSuccess: 2|");
        // The JSON payload starts after the first '|', so "PlatformInterfaces.OnSuccess: 2|{...}"
        // yields "{...}".
        JSONObject user = JSON.parseObject(message.substring(message.indexOf('|') + 1));
        assertEquals("alice", user.getString("username"));
        assertEquals(PreferenceUtils.getInstance(screen).getString("token"), user.getString("token"));
        // The signature is taken out first, so the recomputed value covers the same fields the
        // sender signed.
        String signature = (String) user.remove("signature");
        assertEquals(Singnature.singnature((Map<String, Object>) (Map) user), signature);
        assertEquals(user.getString("uuid"), SdkConfig.sessionToken);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndReportsTheFailure() {
        start();
        register("bob");
        MFSdk.getInstance().Logout(game.get());
        MFActivity screen = openLoginScreen();
        type(screen, "password", "wrong");
        click(screen, "login");
        // Splitting at ": " keeps only the payload, whose parts are separated by '|' and end with
        // the server's message.
        assertEquals("2|204|Wrong account or password", awaitUnity("OnFaild: ").split(": ")[1]);
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        // Neither Logout nor the failed attempt may leave a token in the preferences.
        assertNull(PreferenceUtils.getInstance(screen).getString("token"));
    }

    @Test
    public void registerWithTheRulePageAndATakenAccount() {
        start();
        MFActivity screen = openLoginScreen();
        click(screen, "sign_up");
        click(screen, "rule");
        // The rule page replaces the form, so re_password is not found until back returns to
        // registration.
        assertNull(screen.findViewById(ResourceResolver.getId(screen, "re_password")));
        click(screen, "back");
        type(screen, "account", "carol");
        type(screen, "password", "secret");
        type(screen, "re_password", "other");
        click(screen, "sign_up");
        // A mismatch is reported to the game and shown as a toast, and the form stays open so the
        // same screen can be retried below.
        assertEquals("2|204|The passwords do not match", awaitUnity("OnFaild: ").split(": ")[1]);
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        type(screen, "re_password", "secret");
        type(screen, "email", "carol@example.com");
        click(screen, "sign_up");
        // The retry on the same screen succeeds once the passwords match and an email is set.
        assertTrue(awaitUnity("OnSuccess: 2|").contains("\"username\":\"carol\""));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.equals("event sign_up")));
    }

    @Test
    public void forgotPasswordSendsTheMailOnlyForARegisteredEmail() {
        start();
        register("dave");
        MFSdk.getInstance().Logout(game.get());
        MFActivity screen = openLoginScreen();
        click(screen, "forgot_psw");
        type(screen, "email", "nobody@example.com");
        click(screen, "find_psw");
        // The reply comes from a worker thread, so the toast is polled with await instead of being
        // asserted at once.
        await(() -> "This email is not registered".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, "email", "dave@example.com");
        click(screen, "find_psw");
        await(() -> screen.getString(com.renlerel.gp.R.string.mf_send_email_success).equals(ShadowToast.getTextOfLatestToast()));
        // After the mail is sent the screen shows the login form again.
        assertTrue(screen.findViewById(ResourceResolver.getId(screen, "login")) != null);
    }

    @Test
    public void guestLoginAsksForStorageThenLogsInTheDevicesAccount() {
        start();
        MFActivity screen = openLoginScreen();
        click(screen, "account_login_visitor");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The click only asks for storage access with request code 1002; login waits for the
        // permission result.
        assertEquals(1002, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(screen.getApplication()).grantPermissions(storage);
        // The grant is given to the shadow and the result callback is called by hand, as the
        // system dialog would deliver it.
        screen.onRequestPermissionsResult(1002, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        String first = awaitUnity("OnSuccess: 2|");
        assertTrue(first.contains("\"username\":\"guest"));
        MFSdk.getInstance().Logout(game.get());
        ShadowLog.clear();
        // Login3 after Logout must return the same uuid, because the guest account follows the
        // device id that start() sets to "device-1".
        MFSdk.getInstance().Login3(game.get());
        String again = awaitUnity("OnSuccess: 2|");
        // Splitting with a limit of 2 keeps everything after the first '|', so a '|' inside the
        // JSON would not cut it.
        assertEquals(JSON.parseObject(first.split("\\|", 2)[1]).getString("uuid"), JSON.parseObject(again.split("\\|", 2)[1]).getString("uuid"));
    }

    @Test
    public void loginWithASavedTokenNeedsNoScreenAndAStaleOneOpensIt() {
        start();
        register("erin");
        ShadowLog.clear();
        // The token saved by register is enough: the login succeeds and no activity is started.
        MFSdk.getInstance().Login(game.get());
        awaitUnity("OnSuccess: 2|");
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        // Replacing the token with a value the server rejects makes Login report the expiry and
        // open the screen instead.
        PreferenceUtils.getInstance(game.get()).putString("token", "stale");
        MFActivity screen = openLoginScreen();
        assertEquals("2|204|Your login has expired, please log in again", awaitUnity("OnFaild: ").split(": ")[1]);
        assertEquals(SdkConfig.sdkVersion, ((TextView) screen.findViewById(ResourceResolver.getId(screen, "version"))).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(ResourceResolver.getId(screen, "account_login_google")).getVisibility());
    }

    @Test
    public void loginShowsTheForceUpdateDialogWhenTheConfigAsksForIt() {
        // The update URL is read while start() runs, and finally restores it even if start()
        // fails, so later tests do not see the update dialog.
        server.config.put("update_url", "http://127.0.0.1:8765/update");
        try {
            start();
        } finally {
            server.config.put("update_url", "");
        }
        MFSdk.getInstance().Login(game.get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceUpdateDialog && dialog.isShowing());
        dialog.findViewById(ResourceResolver.getId(game.get(), "update")).performClick();
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The update button starts an activity whose data is the configured URL.
        assertEquals("http://127.0.0.1:8765/update", update.getDataString());
    }
}
