/*
 * Robolectric tests of the pay entry points. They cover the web pay centre and MOL pages, Google
 * Play, Amazon and OneStore purchases, routing by minimum level, a stopped server, and the polling
 * service that reports purchases left owned. Each test logs in through login, which changes the
 * server's init config only for that start. The store stubs are told whether to answer paid.
 * Results are read as the text the activity sends to Unity, where state 3 marks a pay result.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.amazon.device.iap.PurchasingService;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.google.PurchaseManager;
import com.dropbox.mfsdk.onestore.OneStorePay;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.view.MFActivity;
import com.google.billing.v3.BillingProcessor;
import com.google.billing.v3.PurchaseInfo;
import com.google.billing.v3.TransactionDetails;
import com.onestore.iap.api.PurchaseClient;
import com.renlerel.gp.GameTest;
import com.renlerel.gp.Singnature;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;


public class PayTest extends GameTest {

    /**
     * Every test ends with the three store stubs answering unpaid, so a paid answer can't carry
     * into the next test.
     */
    @After
    public void unpaid() {
        BillingProcessor.answerPaidForTest(false);
        PurchasingService.answerPaidForTest(false);
        PurchaseClient.answerPaidForTest(false);
    }

    /**
     * The config is restored in finally right after start, so only this init sees min_level and
     * verify_mode. ShadowLog is then cleared so awaitUnity only sees lines from the pay under
     * test.
     */
    private void login(String account, String minLevel, String verifyMode) {
        server.config.put("min_level", minLevel);
        server.config.put("verify_mode", verifyMode);
        try {
            start();
        } finally {
            server.config.put("min_level", "0");
            server.config.put("verify_mode", "on");
        }
        register(account);
        ShadowLog.clear();
    }

    /**
     * Polls until the game activity has started a new screen and returns its intent; the
     * one-element array lets the lambda hand the intent out.
     */
    private Intent nextScreen() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(game.get()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void payNeedsInitThenLogin() {
        // Before init, pay shows the init toast; after init but before login, MOL shows the login
        // toast.
        MFSdk.getInstance().OpenPayCenter(RuntimeEnvironment.getApplication(), "gem1", "0.99", 1, "ext");
        assertEquals("Please init first!", ShadowToast.getTextOfLatestToast());
        start();
        MFSdk.getInstance().MOLPay(game.get(), "ext");
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPayOpensThePayCentreWithASignedUrlAndMolItsPage() {
        // With verify_mode off and min_level 0, level 1 goes to the web pay centre, screen code
        // 103.
        login("pay-web", "0", "off");
        MFSdk.getInstance().OpenPayCenter(game.get(), "gem1", "0.99", 1, "lv 5&gift=1");
        Intent page = nextScreen();
        assertEquals(103, page.getIntExtra("V", 0));
        String url = page.getStringExtra("R");
        assertTrue(url.startsWith(RemoteRequestUrl.PayCenter() + "?app_id=YOUR_APP_KEY&uuid=" + SdkConfig.sessionToken + "&order_id=ORD"));
        // The order id and token are cut out of the URL so the expected signature can be rebuilt.
        String order = url.split("order_id=")[1].split("&")[0];
        String token = url.split("token=")[1].split("&")[0];
        // values in key order: app_id, device_type, extInfo, order_id, product_id, tag, token, uuid
        assertEquals("lv 5&gift=1", Uri.parse(url).getQueryParameter("extInfo"));
        // The extInfo contains a space and an ampersand yet reads back unchanged, so the URL
        // escapes it. The signature, however, is built from the raw values in key order plus the
        // app key, hashed with MD5.
        String plain = "YOUR_APP_KEY" + "0" + "lv 5&gift=1" + order + "gem1" + "1" + token + SdkConfig.sessionToken;
        assertTrue(url.endsWith("&signature=" + Singnature.md5(plain + "YOUR_APP_KEY")));
        MFActivity screen = Robolectric.buildActivity(MFActivity.class, page).setup().get();
        // Pressing back on the pay page reports state 3, code 106, with the product id in the
        // message.
        screen.findViewById(com.renlerel.gp.R.id.back).performClick();
        assertTrue(awaitUnity("OnFaild: 3|106|").contains("gem1"));
        MFSdk.getInstance().MOLPay(game.get(), "a=1&b");
        page = nextScreen();
        // MOL opens screen 104 on its own base URL and also keeps extInfo intact.
        assertEquals(104, page.getIntExtra("V", 0));
        assertTrue(page.getStringExtra("R").startsWith(RemoteRequestUrl.Mol() + "?app_id=YOUR_APP_KEY"));
        assertEquals("a=1&b", Uri.parse(page.getStringExtra("R")).getQueryParameter("extInfo"));
    }

    @Test
    public void payRoutingFollowsTheMinimumLevel() {
        // With min_level 5, a level equal to the minimum opens the web page activity, while level
        // 4, one below, opens the Google Play bridge.
        login("pay-level", "5", "on");
        MFSdk.getInstance().OpenPayCenter(game.get(), "gem1", "0.99", 5, "ext");
        assertEquals(MFActivity.class.getName(), nextScreen().getComponent().getClassName());
        MFSdk.getInstance().OpenPayCenter(game.get(), "gem1", "0.99", 4, "ext");
        assertEquals(GPBridgeActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void anOrderTheServerCannotMakeReportsThePayFailure() throws Exception {
        login("pay-down", "5", "on");
        // With the server stopped, order creation fails on every route (web, Google Play, OneStore
        // and Amazon), and each reports state 3 with code -1.
        server.stop();
        try {
            for (int level : new int[]{5, 4}) {
                MFSdk.getInstance().OpenPayCenter(game.get(), "gem1", "0.99", level, "ext");
                // A failed order request gives code -1 with the text null as its message.
                assertEquals("3|-1|null", awaitUnity("OnFaild: 3").split(": ")[1]);
                ShadowLog.clear();
            }
            MFSdk.getInstance().OpenPayCenterToOneStore(game.get(), "gem1", "0.99", 4, "ext");
            awaitUnity("OnFaild: 3|-1|");
            ShadowLog.clear();
            MFSdk.getInstance().OpenPayCenterToAWS(game.get(), "gem1", "0.99", 4, "ext");
            awaitUnity("OnFaild: 3|-1|");
        } finally {
            // A new server on the default port replaces the stopped one so later tests have one.
            server = new StandInServer(StandInServer.DEFAULT_PORT, "YOUR_APP_KEY").start();
        }
    }

    @Test
    public void googlePlayPayReportsUnpaidAndNotifiesConsumesAndReportsAPaidOne() {
        login("pay-gp", "0", "on");
        MFSdk.getInstance().OpenPayCenter(game.get(), "gem1", "0.99", 1, "ext");
        Intent bridge = nextScreen();
        assertEquals("gem1", bridge.getStringExtra("sku"));
        // With the stub unpaid, the bridge finishes at once and reports 3|3|pay fail.
        assertTrue(Robolectric.buildActivity(GPBridgeActivity.class, bridge).setup().get().isFinishing());
        assertEquals("3|3|pay fail", awaitUnity("OnFaild: 3").split(": ")[1]);
        BillingProcessor.answerPaidForTest(true);
        // A second bridge with the stub answering paid reports success. The server marks the order
        // paid, and the product is consumed, so nothing stays owned.
        Robolectric.buildActivity(GPBridgeActivity.class, bridge).setup();
        assertEquals("3|success", awaitUnity("OnSuccess: 3").split(": ")[1]);
        assertEquals("paid", server.orderState(bridge.getStringExtra("extraData")));
        assertTrue(PurchaseManager.getInstance().billingProcessor.listOwnedProducts().isEmpty());
    }

    @Test
    public void amazonPayNotifiesAndFulfilsAPaidPurchase() {
        login("pay-amazon", "0", "on");
        MFSdk.getInstance().OpenPayCenterToAWS(game.get(), "gem2", "1.99", 1, "ext");
        // An unpaid Amazon attempt reports -1|FAILED. A paid one orders through gp_order with the
        // product, notifies amazon_notify, and logs the purchase as fulfilled.
        assertEquals("3|-1|FAILED", awaitUnity("OnFaild: 3").split(": ")[1]);
        PurchasingService.answerPaidForTest(true);
        MFSdk.getInstance().OpenPayCenterToAWS(game.get(), "gem2", "1.99", 1, "ext");
        assertEquals("3|success", awaitUnity("OnSuccess: 3").split(": ")[1]);
        assertEquals("gem2", lastRequest("api/gp_order").get("product_id"));
        assertEquals("paid", server.orderState(lastRequest("api/amazon_notify").get("orderId")));
        assertTrue(ShadowLog.getLogsForTag("AmazonIAP").get(0).msg.endsWith("FULFILLED"));
    }

    @Test
    public void oneStorePayOrdersWithItsTagAndNotifiesAPaidPurchase() {
        login("pay-onestore", "0", "on");
        // OneStore creates its order with tag OneStore before opening its pay activity; an unpaid
        // answer there reports code 2.
        MFSdk.getInstance().OpenPayCenterToOneStore(game.get(), "gem3", "2.99", 1, "ext");
        Intent pay = nextScreen();
        assertEquals(OneStorePay.class.getName(), pay.getComponent().getClassName());
        assertEquals("OneStore", lastRequest("api/gp_order").get("tag"));
        Robolectric.buildActivity(OneStorePay.class, pay).setup();
        assertEquals("3|2|pay fail", awaitUnity("OnFaild: 3").split(": ")[1]);
        PurchaseClient.answerPaidForTest(true);
        Robolectric.buildActivity(OneStorePay.class, pay).setup();
        assertEquals("3|success", awaitUnity("OnSuccess: 3").split(": ")[1]);
        assertEquals("paid", server.orderState(pay.getStringExtra("extraData")));
    }

    /**
     * Builds an owned purchase made age milliseconds ago, whose developer payload carries the
     * order.
     */
    private static TransactionDetails owned(String productId, String payload, long age) throws Exception {
        String json = new JSONObject().put("productId", productId).put("developerPayload", payload)
                .put("purchaseTime", System.currentTimeMillis() - age).toString();
        return new TransactionDetails(new PurchaseInfo(json, "sig"));
    }

    @Test
    public void pollingReportsYoungPurchasesAndLogsOldOnesThenConsumesBoth() throws Exception {
        login("poll", "0", "on");
        MFSdk.getInstance().OpenPayCenter(game.get(), "gem1", "0.99", 1, "ext");
        String order = nextScreen().getStringExtra("extraData");
        // The two purchases are 47 and 49 hours old. The younger one is notified and reported as
        // success; the older one is only logged as a GPNotify time-out. Both are consumed.
        long hour = 60 * 60 * 1000L;
        BillingProcessor.ownForTest(owned("young", "uid:srv:" + order, 47 * hour));
        BillingProcessor.ownForTest(owned("old", "uid:srv:" + order, 49 * hour));
        game.pause().resume();
        PollingService service = Robolectric.buildService(PollingService.class).create().get();
        // onHandleIntent blocks while it works through the products, so it runs on its own thread
        // while the test waits for that thread to end.
        Thread worker = new Thread(() -> service.onHandleIntent(null));
        worker.start();
        // The service waits 10 s after each product, so two products take 20 s.
        await(() -> !worker.isAlive(), 40000);
        assertTrue(PurchaseManager.getInstance().billingProcessor.listOwnedProducts().isEmpty());
        assertEquals(order, lastRequest("api/gp_notify").get("order_id"));
        assertEquals("GPNotify Time out", lastRequest("api/log").get("error_detail"));
        assertEquals("3|success", awaitUnity("OnSuccess: 3").split(": ")[1]);
    }

    @Test
    public void aPurchaseTheServerRefusesGoesToTheTimeoutLogAndTheOrderIsThePayloadsLastField() throws Exception {
        login("poll-refused", "0", "on");
        // A payload without colons is taken whole as the order id. The server refuses it, so it
        // reaches the log with that order id, and the purchase is still consumed.
        BillingProcessor.ownForTest(owned("unknown", "ORD-NOT-ISSUED", 0));
        game.pause().resume();
        // reportPurchase is called directly here, not through onHandleIntent.
        new PollingService().reportPurchase(owned("unknown", "ORD-NOT-ISSUED", 0).purchaseInfo);
        await(() -> PurchaseManager.getInstance().billingProcessor.listOwnedProducts().isEmpty());
        assertEquals("ORD-NOT-ISSUED", lastRequest("api/gp_notify").get("order_id"));
        assertEquals("ORD-NOT-ISSUED", lastRequest("api/log").get("order_id"));
    }
}
