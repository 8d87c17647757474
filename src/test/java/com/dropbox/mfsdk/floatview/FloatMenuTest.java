/*
 * Robolectric tests of the floating logo and its menu, both in the in-activity layout and in the
 * window a service shows. They check when the logo is visible, what each menu item opens, the
 * unread red dot, account switching, and the drag that snaps the logo to an edge. Views are found
 * by resource name. Page launches are read from the intent the game started, where V is the screen
 * code and R the URL.
 */
package com.dropbox.mfsdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.floatwindow.FloatViewService;
import com.dropbox.mfsdk.floatwindow.FloatWindow;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.PreferenceUtils;
import com.dropbox.mfsdk.utils.ResourceResolver;
import com.dropbox.mfsdk.view.MFActivity;
import com.renlerel.gp.GameTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class FloatMenuTest extends GameTest {

    /**
     * Looks a view up by name in the game activity; gives null when the view isn't in its
     * hierarchy, as before login.
     */
    private View view(String id) {
        return game.get().findViewById(ResourceResolver.getId(game.get(), id));
    }

    /**
     * Returns the next started intent not yet taken, or null when there is none; each call takes
     * one.
     */
    private Intent nextScreen() {
        return shadowOf(game.get()).getNextStartedActivity();
    }

    @Test
    public void logoFollowsLoginPauseResumeAndTheHideSetting() {
        start();
        // There is no logo before login. It appears on register, turns invisible on pause and
        // comes back on resume, unless hiding is set, which takes effect at the next resume.
        assertNull(view("logo"));
        register("frank");
        assertEquals(View.VISIBLE, view("logo").getVisibility());
        game.pause();
        assertEquals(View.INVISIBLE, view("logo").getVisibility());
        game.resume();
        assertEquals(View.VISIBLE, view("logo").getVisibility());
        MFSdk.getInstance().setIsNeedHideFloatButton(true);
        game.pause().resume();
        assertEquals(View.INVISIBLE, view("logo").getVisibility());
    }

    @Test
    public void aRecreatedGameGetsTheLogoAndTheOldLayoutStopsItsTimer() {
        start();
        register("mia");
        DraggableFrameLayout old = (DraggableFrameLayout) view("logo").getParent();
        // After recreate the new activity gets a new layout, and the old layout must have no
        // message 11001 still pending on its hide handler.
        game.recreate();
        assertNotSame(old, view("logo").getParent());
        assertEquals(View.VISIBLE, view("logo").getVisibility());
        assertFalse(old.hideHandler.hasMessages(11001));
    }

    @Test
    public void tappingTheLogoTogglesTheMenuAndItsItemsOpenThePages() {
        start();
        register("grace");
        String token = PreferenceUtils.getInstance(game.get()).getString("token");
        // Tapping the logo toggles the menu between VISIBLE and GONE.
        view("logo").performClick();
        assertEquals(View.VISIBLE, view("ll_menu").getVisibility());
        view("logo").performClick();
        assertEquals(View.GONE, view("ll_menu").getVisibility());
        view("tv_account").performClick();
        Intent page = nextScreen();
        assertEquals(102, page.getIntExtra("V", 0));
        // The account page URL carries the stored token, device_type 0 and the app key. It opens
        // as screen 102, whose web view loads that URL unchanged.
        assertEquals(RemoteRequestUrl.User_Center + "?token=" + token + "&device_type=0&app_id=YOUR_APP_KEY", page.getStringExtra("R"));
        MFActivity screen = Robolectric.buildActivity(MFActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("R"), shadowOf(findWebView(screen.getWindow().getDecorView())).getLastLoadedUrl());
        view("tv_fs").performClick();
        assertEquals(RemoteRequestUrl.FB_Page, nextScreen().getStringExtra("R"));
        // With an empty customer-service URL, feedback starts nothing and shows the warning toast.
        RemoteRequestUrl.Customer = "";
        view("tv_feedback").performClick();
        assertNull(nextScreen());
        assertEquals(game.get().getString(com.renlerel.gp.R.string.warn_notice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadMessagesShowTheRedDotUntilCustomerServiceOpens() {
        server.unread.put("heidi", 3);
        start();
        register("heidi");
        // Advancing the main looper by a second lets the unread check run. The dot then stays
        // visible until feedback is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> view("feedback_red_message").getVisibility() == View.VISIBLE);
        view("tv_feedback").performClick();
        assertEquals(View.INVISIBLE, view("feedback_red_message").getVisibility());
        Intent page = nextScreen();
        assertEquals(102, page.getIntExtra("V", 0));
        assertTrue(page.getStringExtra("R").startsWith(RemoteRequestUrl.Customer + "?app_id=YOUR_APP_KEY&token="));
    }

    @Test
    public void apiOpensThePagesAndTheOtherFeedbackTypeUsesScreen1021() {
        // feedback_type 1 applies only to this start. It makes feedback open screen 1021, with the
        // username appended to the URL.
        server.config.put("feedback_type", "1");
        try {
            start();
        } finally {
            server.config.put("feedback_type", "0");
        }
        register("ivan");
        MFSdk.getInstance().openUserCenter();
        assertEquals(102, nextScreen().getIntExtra("V", 0));
        MFSdk.getInstance().openFs(game.get());
        assertEquals(RemoteRequestUrl.FB_Page, nextScreen().getStringExtra("R"));
        MFSdk.getInstance().openFeedback(game.get());
        Intent page = nextScreen();
        assertEquals(1021, page.getIntExtra("V", 0));
        assertTrue(page.getStringExtra("R").endsWith("&username=ivan"));
        // RequestOpenFaceBook starts an intent whose data is the given address as it stands.
        MFSdk.getInstance().RequestOpenFaceBook(game.get(), "https://example.com/page");
        assertEquals("https://example.com/page", nextScreen().getDataString());
    }

    @Test
    public void switchAccountLogsOutAndHidesTheLogo() {
        start();
        register("judy");
        view("logo").performClick();
        // Switching account reports 4|success and clears the stored token, and the logo stays
        // hidden after the next resume.
        view("tv_change").performClick();
        assertEquals("4|success", awaitUnity("OnSuccess: 4").split(": ")[1]);
        assertNull(PreferenceUtils.getInstance(game.get()).getString("token"));
        game.pause().resume();
        assertEquals(View.INVISIBLE, view("logo").getVisibility());
    }

    @Test
    public void draggedLogoSnapsToTheNearerEdgeAndTheMenuOpensOnThatSide() {
        Activity activity = start();
        register("kate");
        DraggableFrameLayout layout = (DraggableFrameLayout) view("logo").getParent();
        View logo = view("logo");
        int width = DraggableFrameLayout.getScreenWidth(activity);
        View account = view("tv_account");
        float laidOut = account.getX();
        logo.performClick();
        // With the logo on the left, the menu starts at 0 and each item sits 42 px right of its
        // laid-out x.
        assertEquals(0, view("ll_menu").getLeft());
        assertEquals(laidOut + 42, account.getX(), 0.5);
        long t = SystemClock.uptimeMillis();
        // The drag runs from x 10 to width minus 60 in 20 px steps, then releases. With a width of
        // 1080, the moves go x = 20 to 1020 and the release is at 1020, nearer the right edge.
        // Stepping the looper and computeScroll 100 times at 20 ms lets the snap finish at width
        // minus the logo's width.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int x = 20; x <= width - 60; x += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + width, MotionEvent.ACTION_UP, width - 60, 40, 0));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout.computeScroll();
        }
        assertEquals(width - logo.getWidth(), logo.getLeft());
        logo.performClick();
        MenuView menu = (MenuView) view("ll_menu");
        assertEquals(View.VISIBLE, menu.getVisibility());
        // On the right side, the menu's right edge lines up with the logo's, and the items go back
        // to their laid-out x.
        assertEquals(logo.getRight(), menu.getRight());
        assertEquals(laidOut, account.getX(), 0.5);
    }

    @Test
    public void serviceModeShowsTheFloatingWindowWithTheSameItems() throws Exception {
        // The service is bound through Robolectric's shadow with single-activity mode off. Its
        // private floatWindow is then read by reflection.
        ServiceController<FloatViewService> service = Robolectric.buildService(FloatViewService.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatViewService.class), service.get().onBind(null));
        MFSdk.getInstance().setSingleActivity(false);
        server.unread.put("liam", 1);
        start();
        service.create();
        Field field = FloatViewService.class.getDeclaredField("floatWindow");
        field.setAccessible(true);
        FloatWindow window = (FloatWindow) field.get(service.get());
        // The window is gone before login, visible after it, and gone again once the game pauses
        // and the looper runs.
        assertEquals(View.GONE, window.getVisibility());
        register("liam");
        assertEquals(View.VISIBLE, window.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View dot = window.findViewById(ResourceResolver.getId(app, "feedback_red_message"));
        await(() -> dot.getVisibility() == View.VISIBLE);
        View menu = window.findViewById(ResourceResolver.getId(app, "ll_menu"));
        // Tapping the window's first child opens the menu, and tapping feedback hides the red dot
        // and opens screen 102.
        window.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        window.findViewById(ResourceResolver.getId(app, "tv_feedback")).performClick();
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertEquals(102, nextScreen().getIntExtra("V", 0));
        game.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, window.getVisibility());
        // While the window is hidden, openUserCenter still starts the account page.
        MFSdk.getInstance().openUserCenter();
        assertTrue(nextScreen().getStringExtra("R").startsWith(RemoteRequestUrl.User_Center + "?token="));
        View change = window.findViewById(ResourceResolver.getId(app, "tv_change"));
        // After destroyFloat, the switch view taken from the old window still reports 4|success
        // when tapped.
        service.get().destroyFloat();
        MFSdk.getInstance().openFeedback(game.get());
        change.performClick();
        assertEquals("4|success", awaitUnity("OnSuccess: 4").split(": ")[1]);
    }
}
