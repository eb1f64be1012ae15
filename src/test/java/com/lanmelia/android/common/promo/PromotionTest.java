/*
 * Robolectric tests of the promotion flow: the dialog shown on resume, the notification posted
 * when a target package is installed, the receiver that handles a tap, a swipe or a bad index, and
 * the tracking of an install that follows routing. Each test starts with promotions enabled at a
 * one-hour period and a target package installed. Outcomes are read from the promotion
 * SharedPreferences, the shadow notification manager, the started activities and the analytics
 * hits that Screen collects. The static lastDialogTime and lastNotificationTime on
 * PromotionManager are set directly to step past the rate limits.
 */
package com.lanmelia.android.common.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.lanmelia.android.hotspotmanager.MainActivity;
import com.lanmelia.android.hotspotmanager.R;
import com.lanmelia.android.hotspotmanager.Screen;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PromotionManager.UTILS_SETTING, Context.MODE_PRIVATE);
    private final SharedPreferences checks = app.getSharedPreferences("com.lanmelia.android.commom.upgrade.UpdateUtils", Context.MODE_PRIVATE);
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void enablePromotionsWithATargetAppInstalled() {
        // The period is 3600000 ms, one hour; one test moves lastDialogTime back 3600001 ms, one
        // millisecond past it, to make the dialog due again.
        PromotionManager.updatePromoSettings(true, 3600000L);
        // This installed target is what makes Wetuya worth promoting; both the dialog and the
        // notification tests rely on it.
        install("com.whatsapp");
    }

    private void install(final String packageName) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Robolectric drops the manifest filter's data scheme, so the receiver is named. */
    private void packageEvent(final String action, final String packageName) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)).setClass(app, InstallEventReceiver.class));
        Screen.idle();
    }

    private MainActivity launchWithUpdateCheckedToday() {
        // A check time of now makes checkForUpdate return false on resume, so MainActivity goes on
        // to showPromoIfDue. The saved hotspot keeps the first-start add dialog from becoming the
        // latest dialog.
        checks.edit().putLong("LAST_CHECK_TIME", System.currentTimeMillis()).apply();
        HotspotRepository.getInstance().saveOrUpdate(new Hotspot(-1, "Home", 0, "", false));
        return Screen.launch().get();
    }

    @Test
    public void dueDialogPromotionOnResumeOpensTheWebPageAndIsNoticed() {
        final MainActivity activity = launchWithUpdateCheckedToday();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wetuya", shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.common_promo_dialog_body_for_wetuya_whatsapp),
                Screen.text(dialog.getWindow().getDecorView(), R.id.promotion_des));
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://www.promo-apps.example/instant-pic", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(prefs.getLong(PromoApp.Wetuya.getRoutedTimeKey(), 0) > 0);
        assertTrue(prefs.getBoolean(PromoApp.Wetuya.getNoticedKey(), false));
        assertTrue(Screen.hits().contains("action=Promotion(D): Web for Wetuya"));
    }

    @Test
    public void dialogWaitsOutItsPeriodAndIsNeverOfferedOnceNoticed() {
        final MainActivity activity = launchWithUpdateCheckedToday();
        // The launch already showed the dialog and stamped lastDialogTime, so an immediate second
        // call returns false.
        assertFalse(PromotionManager.showPromoIfDue(activity));
        PromotionManager.lastDialogTime = System.currentTimeMillis() - 3600001L;
        assertTrue(PromotionManager.showPromoIfDue(activity));
        Screen.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Screen.hits().contains("action=Promotion(D): Dismiss for Wetuya"));
        // Even with the period cleared, shouldPromote answers false, because the dismiss marked
        // Wetuya as noticed.
        PromotionManager.lastDialogTime = 0;
        assertFalse(PromoApp.Wetuya.shouldPromote(true));
    }

    @Test
    public void installedTargetPostsANotificationWhoseTapOrSwipeIsHandled() throws Exception {
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.whatsapp");
        // The promotion notification uses id 1; the update notification in UpdateCheckTest uses id
        // 2.
        final Notification wetuya = notifications.getNotification(1);
        assertEquals("Wetuya", shadowOf(wetuya).getContentTitle().toString());
        assertTrue(Screen.hits().contains("action=Promotion(N): Wetuya"));
        wetuya.contentIntent.send();
        Screen.idle();
        assertNull(notifications.getNotification(1));
        assertEquals("http://www.promo-apps.example/instant-pic", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean(PromoApp.Wetuya.getNoticedKey(), false));

        // Resetting lastNotificationTime lifts the notification rate limit, so the next target
        // install can post again, this time for Currency.
        PromotionManager.lastNotificationTime = 0;
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.xe.currency");
        final Notification currency = notifications.getNotification(1);
        assertEquals("Currency", shadowOf(currency).getContentTitle().toString());
        // deleteIntent is what a swipe sends: it cancels the notification and marks the promotion
        // noticed, but logs a Dismiss hit and opens no page.
        currency.deleteIntent.send();
        Screen.idle();
        assertNull(notifications.getNotification(1));
        assertTrue(prefs.getBoolean(PromoApp.Currency.getNoticedKey(), false));
        assertTrue(Screen.hits().contains("action=Promotion(N): Dismiss for Currency"));
    }

    @Test
    public void notificationIntentWithoutAValidPromoIndexIsIgnored() {
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.whatsapp");
        // -1 and values().length are the nearest indices on either side of the PromoApp range;
        // neither may cancel the notification, set the noticed flag or start an activity.
        for (int index : new int[] {-1, PromoApp.values().length}) {
            app.sendBroadcast(new Intent(app, PromotionReceiver.class).setAction("ACCEPT")
                    .putExtra(PromotionManager.KEY_PROMOTION_TYPE, index));
            Screen.idle();
        }
        assertNotNull(notifications.getNotification(1));
        assertFalse(prefs.contains(PromoApp.Wetuya.getNoticedKey()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void promotedAppInstalledWithinTwentyMinutesOfRoutingIsRecorded() {
        // Routed five minutes earlier, the install is logged with "Installed in 5m"; at twenty
        // minutes no such label is logged.
        prefs.edit().putLong(PromoApp.Wetuya.getRoutedTimeKey(), System.currentTimeMillis() - 5 * 60000L).apply();
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.lanmelia.android.wetuya");
        assertTrue(Screen.hits().contains("label=Installed in 5m"));
        prefs.edit().putLong(PromoApp.Wetuya.getRoutedTimeKey(), System.currentTimeMillis() - 20 * 60000L).apply();
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.lanmelia.android.wetuya");
        assertFalse(Screen.hits().contains("label=Installed in 20m"));
    }

    @Test
    public void packageReplaceChecksForUpdatesAndPromotesOnlyWhenNoCheckStarted() {
        // The first replace of the app's own package finds no check recorded, starts one and posts
        // no promotion. The second replace finds LAST_CHECK_TIME set, starts no check and posts
        // notification 1.
        packageEvent(Intent.ACTION_PACKAGE_REPLACED, "com.lanmelia.android.hotspotmanager");
        assertTrue(checks.contains("LAST_CHECK_TIME"));
        assertNull(notifications.getNotification(1));
        packageEvent(Intent.ACTION_PACKAGE_REPLACED, "com.lanmelia.android.hotspotmanager");
        assertNotNull(notifications.getNotification(1));
    }
}
