/*
 * Robolectric tests of push handling: each builds an FCM data message, hands it to a fresh
 * FcmListenerService, then checks either the screen intent it starts or the notification it posts.
 * Other tests open the notice and vote screens directly and check the front-end URL each loads
 * from its vid extra, how links and the close scheme are handled, and the wake lock kept while
 * vote screens are open. The last test checks that a refreshed token is stored, reaches the server
 * and lands in a cookie. Before each test keepEvent stores the event id and token these checks are
 * compared against.
 */
package com.valmerel.tango;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.valmerel.tango.util.BudUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppRun {
    /**
     * Base front-end URL; the screens append a path and the vid, so vid 5 on the notice screen
     * gives FRONT + "/notice/5". Its event segment equals the USER_ID stored in keepEvent.
     */
    private static final String FRONT = "http://cf2-front.app.example/#/event/dong2018";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void keepEvent() {
        // Pushes are matched against this event id, so a push for seoul2019 starts no screen while
        // one for dong2018 does.
        BudUtil.setShareValue(app, BudUtil.USER_ID, "dong2018");
        BudUtil.setShareValue(app, BudUtil.USER_GCM, "tok-push");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds a data-only message where ptype picks the screen ("notice" or "vote"); a null ptype
     * is stored as a null map value, and the tests expect no screen for it.
     */
    private static RemoteMessage push(String ptype, String vid, String event) {
        Map<String, String> data = new HashMap<>();
        data.put("ptype", ptype);
        data.put("vid", vid);
        data.put("sid", "s1");
        data.put("event", event);
        data.put("title", "title");
        return new RemoteMessage("sender", data);
    }

    private static void deliver(RemoteMessage message) {
        // A new service instance is set up for every delivery, so nothing carries over between
        // messages except static state such as isAppInFront.
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(message);
    }

    private <T extends Act_CallNotifications> WebView screen(ActivityController<T> controller) {
        // setup() runs the activity through create, start and resume, so the WebView has already
        // loaded its first URL when it is returned.
        return (WebView) controller.setup().get().findViewById(R.id.wv_voting);
    }

    @Test
    public void noticeScreenShowsTheNoticeAndClosesOnRequest() {
        ActivityController<Act_CallNotifications> controller = Robolectric.buildActivity(Act_CallNotifications.class,
                new Intent(app, Act_CallNotifications.class).putExtra("vid", "5"));
        WebView web = screen(controller);
        assertEquals(FRONT + "/notice/5", shadowOf(web).getLastLoadedUrl());

        // as the system delivers a new intent to a resumed singleTop screen
        controller.pause().newIntent(new Intent(app, Act_CallNotifications.class).putExtra("vid", "6")).resume();
        assertEquals(FRONT + "/notice/6", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/n");
        assertEquals("http://www.example.org/n", shadowOf(web).getLastLoadedUrl());
        assertFalse(controller.get().isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cfm://close");
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void voteScreenShowsTheVoteAndKeepsTheScreenOnWhileOpen() {
        ActivityController<Act_Voting> controller = Robolectric.buildActivity(Act_Voting.class,
                new Intent(app, Act_Voting.class).putExtra("vid", "9"));
        assertEquals(FRONT + "/voting/9", shadowOf(screen(controller)).getLastLoadedUrl());
        // The wake lock spans all open vote screens: with two open, destroying the first leaves it
        // held, and only closing the last releases it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ActivityController<Act_Voting> second = Robolectric.buildActivity(Act_Voting.class,
                new Intent(app, Act_Voting.class).putExtra("vid", "10"));
        screen(second);
        controller.pause().stop().destroy();
        assertTrue("the second screen is still open", ShadowPowerManager.getLatestWakeLock().isHeld());
        second.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pushWithTheAppInFrontOpensItsScreen() {
        Robolectric.setupActivity(Act_Home.class);
        // Home shows a notice page here so the test can see the notice push trigger exactly one
        // reload of it.
        Act_Home.wb_home.loadUrl(FRONT + "/notice");

        deliver(push("notice", "3", "dong2018"));
        Intent notice = nextStarted();
        assertEquals(Act_CallNotifications.class.getName(), notice.getComponent().getClassName());
        assertEquals("notice", notice.getStringExtra("ptype"));
        assertEquals("3", notice.getStringExtra("vid"));
        assertEquals("s1", notice.getStringExtra("sid"));
        // The reload is awaited by polling rather than asserted at once, as it may not have
        // happened when deliver returns.
        waitFor(() -> shadowOf(Act_Home.wb_home).getReloadInvocations() == 1);

        deliver(push("vote", "4", "dong2018"));
        assertEquals(Act_Voting.class.getName(), nextStarted().getComponent().getClassName());
        // Same vote but for an event other than the stored one, so no screen is started.
        deliver(push("vote", "4", "seoul2019"));
        assertNull(nextStarted());
        deliver(push(null, "5", "dong2018"));
        assertNull(nextStarted());
    }

    private static void assertNotification(String title, String text, int icon, Class<?> screen) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Both notice and vote are read under id 1, so the second push's notification replaces the
        // first and each check sees the latest one.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(icon, notification.getSmallIcon().getResId());
        assertEquals(screen.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithTheAppNotInFrontRaisesANotification() {
        // Forces the background path; the flag is static, so this test sets it explicitly rather
        // than relying on its earlier value.
        FcmListenerService.isAppInFront = false;
        deliver(push("notice", "3", "dong2018"));
        assertNotification("Notice", "notice", R.mipmap.ic_stat_notice_2, Act_CallNotifications.class);
        deliver(push("vote", "4", "dong2018"));
        assertNotification("Voting", "Voting", R.mipmap.ic_stat_check_3, Act_Voting.class);
    }

    @Test
    public void refreshedTokenIsKeptAndRegisteredByHome() {
        Robolectric.setupActivity(Act_Home.class);
        Robolectric.setupService(FcmInstanceIDListenerService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, BudUtil.getShareValue(app, BudUtil.USER_GCM));
        // Registration with the server is awaited by polling, since the token is only registered
        // after the refresh has run.
        waitFor(() -> server.devices.containsKey(token));
        assertTrue(CookieManager.getInstance().getCookie(FRONT).contains("device_token=" + token));
    }
}
