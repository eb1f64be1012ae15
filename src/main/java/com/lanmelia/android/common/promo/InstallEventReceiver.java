/*
 * Reacts to package broadcasts to drive promotions. When a package is added and it is a promoted
 * app itself, its install time is checked against the routed time saved on accept, and an install
 * within 20 minutes is passed to the tracker. When the added package is one that a promoted app
 * lists as a target, a notification promotion for that app is started instead. Any other action,
 * and a replace for which UpdateChecker.checkForUpdate returns false, falls through to
 * PromotionManager.showPromoIfDue with no activity, so only notifications come from here.
 * PromotionManager.init must have set appContext first.
 */
package com.lanmelia.android.common.promo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;

import com.lanmelia.android.common.AnalyticsHolder;
import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.TaggedLogger;
import com.lanmelia.android.common.upgrade.UpdateChecker;
import com.google.android.gms.b.i;

public class InstallEventReceiver extends BroadcastReceiver {
    private static final String logTag = InstallEventReceiver.class.getSimpleName();
    private static final TaggedLogger logger = new TaggedLogger(logTag);

    @Override
    public void onReceive(Context context, final Intent intent) {
        Logger.trace();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // 설치됨
            final String installedPackageName = intent.getData().getSchemeSpecificPart();
            // Walks PromoApp in declaration order, and the first app that either matches or gets
            // promoted ends the broadcast, so later apps are not looked at.
            for (PromoApp promoApp : PromoApp.values()) {
                if (promoApp.packageName.equals(installedPackageName)) {
                    // the promoted app is installed.
                    // We'd like to check if it was routed here within 20 minutes.
                    final SharedPreferences pref = PromotionManager.appContext.getSharedPreferences(PromotionManager.UTILS_SETTING, Context.MODE_PRIVATE);
                    final long routedTime = pref.getLong(promoApp.getRoutedTimeKey(), 0);
                    if (routedTime == 0) {
                        // not routed here.
                    } else {
                        // Integer division rounds down: a routing 19 minutes 59 seconds ago gives
                        // 19, which still counts, while exactly 20 minutes does not.
                        final long minutesPast = (System.currentTimeMillis() - routedTime) / DateUtils.MINUTE_IN_MILLIS;
                        if (minutesPast < 20) {
                            if (AnalyticsHolder.tracker != null) {
                                AnalyticsHolder.tracker.a(new i()
                                        .a("Promotion")
                                        .b("Installed due to promo: "+promoApp.shortName)
                                        .c("Installed in "+minutesPast+"m")
                                        .a());
                            }

                            Logger.trace();
                        }
                    }
                    return;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // 다른 앱이 설치됨.

                    // 지금 프로모션을 해도 되나?
                    if (!promoApp.shouldPromote(false)) {
                        continue;
                    }
                    // 설치된 앱이 targetApp 을 추천하는 부류의 targetApp 인가?
                    final PromoTarget target = promoApp.findTarget(installedPackageName);
                    if (target == null) {
                        continue;
                    }

                    // OK. promoApp 을 추천하자.
                    PromotionManager.promote(promoApp, target, null);

                    return;
                }
            }

        } else if (!Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())
                || UpdateChecker.checkForUpdate(context, null) == false) {
            Logger.trace();
            PromotionManager.showPromoIfDue(null);
        }
    }
}
