/*
 * Turns the user's reaction to a promotion into stored state and a store visit. Notification taps
 * and swipes arrive as broadcasts built by createAcceptIntent and createDismissIntent, carrying
 * the action and the PromoApp ordinal. onReceive checks the ordinal, clears the notification and
 * calls handleAction, which the dialog listeners also call directly. handleAction writes the
 * noticed flag for every action, opens the store page on accept and saves the routed time that
 * InstallEventReceiver later compares against.
 */
package com.lanmelia.android.common.promo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanmelia.android.common.AnalyticsHolder;
import com.lanmelia.android.common.AppStoreLauncher;
import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.TaggedLogger;
import com.google.android.gms.b.i;

public class PromotionReceiver extends BroadcastReceiver {
    private final static TaggedLogger logger = new TaggedLogger(PromotionReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, final Intent intent) {
        Logger.trace();
        // -1 marks a missing extra; any value outside the enum range is ignored without touching
        // the notification.
        final int index = intent.getIntExtra(PromotionManager.KEY_PROMOTION_TYPE, -1);
        if (index >= 0 && index < PromoApp.values().length) {
            PromotionManager.cancelNotification();
            final PromoApp promoApp = PromoApp.values()[index];
            handleAction(context, intent.getAction(), PromotionManager.NOTIFICATION_PREFIX, promoApp);
        }
    }

    public static void handleAction(Context context, String action, String prefix, final PromoApp promoApp) {
        // 이제 확인하거나 삭제했다고 써둔다.
        final SharedPreferences pref = PromotionManager.appContext.getSharedPreferences(PromotionManager.UTILS_SETTING, Context.MODE_PRIVATE);
        // Written before the action is examined, so even an action that is neither ACCEPT nor
        // DISMISS marks the app noticed.
        pref.edit().putBoolean(promoApp.getNoticedKey(), true).apply();
        Logger.trace();

        String traceMessage = null;
        String traceAction = null;
        if ("ACCEPT".equals(action)) {
            // Google play 스토어로 열어보기를 해본다.
            if (AppStoreLauncher.openStore(context, promoApp.packageName, promoApp.url)) {
                traceAction = "Accept(p) for "+promoApp.shortName;
                traceMessage = prefix+"Play Store for "+promoApp.shortName;
            } else {
                traceAction = "Accept(p) for "+promoApp.shortName;
                traceMessage = prefix+"Web for "+promoApp.shortName;
            }

            // 현재 시각을 routed time 키에 저장한다.
            pref.edit().putLong(promoApp.getRoutedTimeKey(), System.currentTimeMillis()).apply();

        } else if ("DISMISS".equals(action)) {
            traceAction = "Cancel(P) for "+promoApp.shortName;
            traceMessage = prefix+"Dismiss for "+promoApp.shortName;
        }

        // 트레킹하기
        if (traceMessage != null && AnalyticsHolder.tracker != null) {
            AnalyticsHolder.tracker.a(new i()
                    .a("Promotion")
                    .b(traceMessage)
                    .c(traceAction)
                    .a());
        }
    }

    public static PendingIntent createAcceptIntent(Context context, PromoApp promoApp) {
        final Intent intent = new Intent(context.getApplicationContext(), PromotionReceiver.class);
        // Accept and dismiss intents differ only in action, which keeps them distinct
        // PendingIntents despite sharing request code 0; FLAG_UPDATE_CURRENT then refreshes the
        // extras on reuse.
        intent.setAction("ACCEPT");
        // The ordinal is the only link back to the app, so it relies on PromoApp's constant order
        // staying the same.
        intent.putExtra(PromotionManager.KEY_PROMOTION_TYPE, promoApp.ordinal());
        // 이 요청에 의한 pendingintent 의 인스턴스를 하나만 유지한다.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createDismissIntent(Context context, PromoApp promoApp) {
        final Intent intent = new Intent(context.getApplicationContext(), PromotionReceiver.class);
        intent.setAction("DISMISS");
        intent.putExtra(PromotionManager.KEY_PROMOTION_TYPE, promoApp.ordinal());
        // 이 요청에 의한 pendingintent 의 인스턴스를 하나만 유지한다.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
