/*
 * Holds the shared promotion state and shows a promotion either as a dialog over a given activity
 * or as a status-bar notification. init loads the switch, period and last-shown times from the
 * UTILS_SETTING preferences into static volatile fields, and it must run before any other call
 * here or in PromoApp, PromotionReceiver and InstallEventReceiver, since they all read appContext.
 * showPromoIfDue picks the first PromoApp whose shouldPromote passes and that has a target
 * installed; promote then records the time, shows the UI and wires its buttons or intents to
 * PromotionReceiver. Only notification id 1 is used, so at most one promotion notification exists
 * at a time.
 */
package com.lanmelia.android.common.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmelia.android.common.AnalyticsHolder;
import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.PackageUtils;
import com.lanmelia.android.common.TaggedLogger;
import com.lanmelia.android.hotspotmanager.R;
import com.google.android.gms.b.i;

public class PromotionManager {
    private static final String logTag = PromotionManager.class.getSimpleName();
    final static TaggedLogger logger = new TaggedLogger(logTag);

    /**
     * Set only by init; every method here dereferences it, so calls before init fail with a
     * NullPointerException.
     */
    static Context appContext;
    /**
     * False until the stored PROMO_ENABLED flag or updatePromoSettings turns it on; while false,
     * shouldPromote refuses every app.
     */
    static volatile boolean promoEnabled = false;
    static volatile long periodMs;
    /**
     * Millis of the last shown notification and dialog, kept in memory for throttling and mirrored
     * to preferences so the period survives restarts.
     */
    static volatile long lastNotificationTime;
    static volatile long lastDialogTime;
    static final String KEY_PROMOTION_TYPE = "KEY_PROMOTION_TYPE";
    public static final String NOTIFICATION_PREFIX = "Promotion(N): ";
    public static final String DIALOG_PREFIX = "Promotion(D): ";
    static final String UTILS_SETTING = "com.lanmelia.android.hotspotmanager.Utils";
    static final String PROMO_ENABLED = "PROMO_ENABLED";
    static final boolean PROMO_ENABLED_DEFAULT = false;
    static final String PROMO_PERIOD = "PROMO_PERIOD";
    static final long PROMO_PERIOD_DEFAULT = DateUtils.WEEK_IN_MILLIS; // 7일
    static final String LAST_DIALOG_PROMO_TIME = "LAST_DIALOG_PROMO_TIME";
    static final String LAST_NOTIFICATION_PROMO_TIME = "LAST_NOTIFICATION_PROMO_TIME";

    public static void init(Context ctx) {
        appContext = ctx;
        final SharedPreferences pref = appContext.getSharedPreferences(UTILS_SETTING, Context.MODE_PRIVATE);
        promoEnabled = pref.getBoolean(PROMO_ENABLED, PROMO_ENABLED_DEFAULT);
        periodMs = pref.getLong(PROMO_PERIOD, PROMO_PERIOD_DEFAULT);
        lastDialogTime = pref.getLong(LAST_DIALOG_PROMO_TIME, 0);
        lastNotificationTime = pref.getLong(LAST_NOTIFICATION_PROMO_TIME, 0);
    }

    /**
     * Updates memory at once and persists with apply, which writes asynchronously; last-shown
     * times are left alone, so a shorter period can make a promotion due immediately.
     */
    public static void updatePromoSettings(boolean anEnabled, long aPeriodMs) {
        promoEnabled = anEnabled;
        periodMs = aPeriodMs;
        Logger.trace();
        final SharedPreferences pref = appContext.getSharedPreferences(UTILS_SETTING, Context.MODE_PRIVATE);
        pref.edit()
                .putBoolean(PROMO_ENABLED, anEnabled)
                .putLong(PROMO_PERIOD, aPeriodMs)
                .apply();

    }

    public static boolean showPromoIfDue(Activity activity) {
        for (PromoApp promoApp : PromoApp.values()) {
            // A non-null activity selects the dialog path and its throttle; with null, only
            // notifications are considered.
            if (promoApp.shouldPromote(activity != null)) {
                // 디바이스에 설치되어 있는 targetApp 을 얻는다.
                PromoTarget target = null;
                // The first installed target wins, so target order in PromoApp decides which body
                // text is shown; an app with no installed target is skipped and the next app
                // tried.
                for (PromoTarget t : promoApp.targets) {
                    if (PackageUtils.isPackageInstalled(appContext, t.packageName)) {
                        target = t;
                        break;
                    }
                }

                if (target != null) {
                    return promote(promoApp, target, activity);
                }
            }
        }
        // False when no app qualified, so the caller knows nothing was shown.
        return false;

    }

    public static boolean promote(PromoApp promoApp, PromoTarget target, Activity activity) {
        // Below Honeycomb nothing is shown and no time is recorded, and the caller gets false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        }

        Logger.trace();
        if (AnalyticsHolder.tracker != null) {
            AnalyticsHolder.tracker.a( new i()
                    .a("Promotion")
                    .b( (activity != null ? DIALOG_PREFIX : NOTIFICATION_PREFIX)+promoApp.shortName )
                    .c("Promo due to "+target.packageName).a());
        }

        if (activity != null) {
            SharedPreferences pref = appContext.getSharedPreferences(UTILS_SETTING, Context.MODE_PRIVATE);

            // Dialog 버전
            lastDialogTime = System.currentTimeMillis();
            // The time is saved before the dialog is built, so a failure later in this branch
            // still counts toward the throttle.
            pref.edit().putLong(LAST_DIALOG_PROMO_TIME, lastDialogTime).apply();
            // 기존에 Notification 으로 노출되어 있다면 닫는다.
            cancelNotification();

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Inflated without a parent because the dialog supplies the container through setView.
            final View content = activity.getLayoutInflater().inflate(R.layout.promotion_or_update_dialog, null);
            ((TextView)content.findViewById(R.id.promotion_des)).setText(target.dialogBodyRes);
            ((ImageView)content.findViewById(R.id.promotion_app_image)).setImageResource(promoApp.dialogImageRes);

            // Both buttons end in PromotionReceiver.handleAction, which marks the app noticed, so
            // either answer stops future offers of that app.
            builder.setTitle(activity.getString(promoApp.titleRes))
                    .setIcon(promoApp.logoRes)
                    .setView(content)
                    .setPositiveButton(android.R.string.yes, new AcceptClickListener(promoApp))
                    .setNegativeButton(android.R.string.no, new DismissClickListener(promoApp))
            ;
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            SharedPreferences pref = appContext.getSharedPreferences(UTILS_SETTING, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            lastNotificationTime = System.currentTimeMillis();
            editor.putLong(LAST_NOTIFICATION_PROMO_TIME, lastNotificationTime).apply();

            Notification.Builder notificationBuilder = new Notification.Builder(appContext)
                    .setContentTitle(appContext.getString(promoApp.titleRes))
                    .setContentText(appContext.getString(target.notificationBodyRes))
                    .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), promoApp.logoRes))
                    .setSmallIcon(promoApp.smallIconRes)
                    .setContentIntent(PromotionReceiver.createAcceptIntent(appContext, promoApp))
                    .setDeleteIntent(PromotionReceiver.createDismissIntent(appContext, promoApp));
            // Notification.Builder.build() exists from API 16; getNotification() does the same before.
            Notification notification = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                    ? notificationBuilder.getNotification() : notificationBuilder.build();

            NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // With the fixed id 1, a new promotion notification replaces the previous one, and
            // cancelNotification removes it.
            notificationManager.notify(1, notification);

        }
        return true;
    }

    public static void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

}
