/*
 * Robolectric tests of the update check against a local HTTP server that serves a JSON feed. Setup
 * starts the server on a free loopback port and swaps UpdateConfigHolder.provider for a config
 * that keeps the current web address but points the feed at this server. The answer latch can hold
 * each response until a test releases it, which lets a test pause the activity while a check is
 * still in flight. awaitChecks joins the check threads and drains the main looper, so assertions
 * see what a check posted.
 */
package com.lanmelia.android.common.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.lanmelia.android.common.UpdateConfig;
import com.lanmelia.android.common.UpdateConfigHolder;
import com.lanmelia.android.hotspotmanager.MainActivity;
import com.lanmelia.android.hotspotmanager.R;
import com.lanmelia.android.hotspotmanager.Screen;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences checks = app.getSharedPreferences("com.lanmelia.android.commom.upgrade.UpdateUtils", Context.MODE_PRIVATE);
    private final SharedPreferences promo = app.getSharedPreferences("com.lanmelia.android.hotspotmanager.Utils", Context.MODE_PRIVATE);
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * With no activity, every announcement goes to the notification path, as it does for a paused
     * MainActivity.
     */
    private final ActivityProvider noActivity = new ActivityProvider() {
        @Override
        public Activity getActivity() {
            return null;
        }
    };
    /**
     * A feed at version 2 is announced in these tests, while feed(1) announces nothing and only
     * stores the promo settings.
     */
    private volatile String feed = feed(2);
    /**
     * A count of zero lets the handler answer at once; a test replaces it with a count of one to
     * hold the response.
     */
    private volatile CountDownLatch answer = new CountDownLatch(0);
    private HttpServer server;

    private static String feed(final int versionCode) {
        // promoPeriod 24 is stored as PROMO_PERIOD in milliseconds, 24 × 3600000 = 86400000, as
        // the last test checks.
        return "{\"versionCode\":" + versionCode + ",\"minSdkVersion\":8,\"versionName\":\"2.0\",\"promo\":true,\"promoPeriod\":24}";
    }

    @Before
    public void serveTheFeed() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // feed address is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.json", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                try {
                    // The wait ends after ten seconds even if the latch is never released, so the
                    // handler still answers.
                    answer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                final byte[] body = feed.getBytes("UTF-8");
                // The length given is the body's byte count after UTF-8 encoding, matching what is
                // written next.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // The web address is read before the provider is replaced, so update notifications still
        // open the application's configured page.
        final String webUrl = UpdateConfigHolder.provider.getWebUrl();
        final String jsonUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.json";
        UpdateConfigHolder.provider = new UpdateConfig() {
            public String getWebUrl() {
                return webUrl;
            }

            public String getJsonUrl() {
                return jsonUrl;
            }
        };
    }

    @After
    public void stopTheFeed() {
        server.stop(0);
    }

    /** Waits for every running update check, then runs what it posted to the main looper. */
    private static void awaitChecks() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each running UpdateCheckTask is a Thread; joining every one, with a ten-second cap
            // each, waits out background checks before the looper is idled.
            if (thread instanceof UpdateCheckTask) thread.join(10000);
        }
        Screen.idle();
    }

    /** Runs a check as if the last one was over a day ago. */
    private void checkAgain(final ActivityProvider provider) throws InterruptedException {
        // Removing LAST_CHECK_TIME lifts the once-a-day limit, so checkForUpdate must start a
        // check and return true.
        checks.edit().remove("LAST_CHECK_TIME").apply();
        assertTrue(UpdateChecker.checkForUpdate(app, provider));
        awaitChecks();
    }

    private static String startedUrl(final Context context) {
        // Takes from the shadow the next activity started by the given context, which is either
        // the activity or the application.
        return shadowOf((android.content.ContextWrapper) context).getNextStartedActivity().getDataString();
    }

    @Test
    public void updateDialogOnResumeOpensTheStoreOrRecordsDismiss() throws InterruptedException {
        final PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        HotspotRepository.getInstance().saveOrUpdate(new Hotspot(-1, "Home", 0, "", false));
        final MainActivity activity = Screen.launch().get();
        awaitChecks();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 2.0 is out. Update now?", Screen.text(dialog.getWindow().getDecorView(), R.id.promotion_des));
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        // With the store package installed above, the positive button opens a market details URI
        // for this package.
        assertEquals("market://details?id=com.lanmelia.android.hotspotmanager", startedUrl(activity));
        assertTrue(Screen.hits().contains("action=Update(D): Play Store"));

        // The activity is still resumed, so its getActivity lets the second check show a dialog
        // again.
        checkAgain(activity);
        Screen.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Screen.hits().contains("action=Update(D): Dismiss"));
    }

    @Test
    public void withoutAnActivityTheNotificationOpensTheWebPageOrIsDismissed() throws Exception {
        HotspotRepository.getInstance().saveOrUpdate(new Hotspot(-1, "Home", 0, "", false));
        // Holding the response lets the activity pause while the check waits. When the answer
        // arrives, getActivity returns null and the check posts notification 2 instead of a
        // dialog.
        answer = new CountDownLatch(1);
        Screen.launch().pause();
        answer.countDown();
        awaitChecks();
        Notification notification = notifications.getNotification(2);
        assertEquals("Version 2.0 is out. Tap to update.", shadowOf(notification).getContentText().toString());
        // A tap opens the configured web page and cancels the notification; the delete intent,
        // sent afterwards, logs a Dismiss hit.
        notification.contentIntent.send();
        Screen.idle();
        assertEquals("http://www.promo-apps.example/hotspot-manager", startedUrl(app));
        assertNull(notifications.getNotification(2));
        assertTrue(Screen.hits().contains("action=Update(N): Web"));
        notification.deleteIntent.send();
        Screen.idle();
        assertTrue(Screen.hits().contains("action=Update(N): Dismiss"));
    }

    @Test
    public void atMostOneCheckADayAndThreeAnnouncementsPerVersion() throws InterruptedException {
        assertTrue(UpdateChecker.checkForUpdate(app, noActivity));
        awaitChecks();
        // Right after a check the day limit holds: the call returns false and the server sees no
        // second request.
        assertFalse(UpdateChecker.checkForUpdate(app, noActivity));
        assertEquals(1, requests.get());
        for (int i = 0; i < 3; i++) checkAgain(noActivity);
        // With limit -1, split keeps trailing empty parts, so length minus one counts every
        // occurrence. Four checks of version 2 ran, one plus three, yet only three show hits are
        // counted.
        assertEquals(3, Screen.hits().split("Update Notification Shows", -1).length - 1);
        feed = feed(3);
        checkAgain(noActivity);
        assertEquals(4, Screen.hits().split("Update Notification Shows", -1).length - 1);
    }

    @Test
    public void badFeedShowsNothingAndPromoSettingsAreStoredWithoutAnUpdate() throws InterruptedException {
        // A feed without the promo field and one that is not JSON both post no notification and
        // store no promo settings.
        for (String bad : new String[] {"{\"versionCode\":2,\"minSdkVersion\":8,\"versionName\":\"2.0\",\"promoPeriod\":24}", "not json"}) {
            feed = bad;
            checkAgain(noActivity);
            assertNull(notifications.getNotification(2));
            assertFalse(promo.contains("PROMO_ENABLED"));
        }
        feed = feed(1);
        // Version 1 posts no notification, yet its promo settings are still stored.
        checkAgain(noActivity);
        assertNull(notifications.getNotification(2));
        assertTrue(promo.getBoolean("PROMO_ENABLED", false));
        assertEquals(24 * 3600000L, promo.getLong("PROMO_PERIOD", 0));
    }
}
