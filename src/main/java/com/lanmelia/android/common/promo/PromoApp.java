/*
 * Defines the fixed set of apps that can be promoted. Each app carries its store package, a
 * fallback web address, a minimum SDK level, display resources, a short name used in tracking, and
 * the target apps whose presence makes it worth suggesting. PromotionManager and
 * InstallEventReceiver walk the constants in declaration order, so that order sets priority, and
 * PromotionReceiver maps a notification back to its app by ordinal, so reordering or inserting
 * constants changes which app a pending notification resolves to. Each app also derives the keys
 * under which its noticed flag and routed time live in the shared UTILS_SETTING preferences, and
 * shouldPromote combines the global switch, throttling, SDK, install and noticed checks.
 */
package com.lanmelia.android.common.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.PackageUtils;
import com.lanmelia.android.hotspotmanager.R;

import java.util.Arrays;
import java.util.List;

enum PromoApp {
    /**
     * Targets are listed in priority order; showPromoIfDue picks the first one it finds installed.
     */
    Wetuya("com.lanmelia.android.wetuya", "http://www.promo-apps.example/instant-pic", 16, R.string.common_promo_title_for_wetuya, R.drawable.common_wetuya_logo,
            R.drawable.common_notification_small_icon_instant_pic, R.drawable.common_promo_dialog_instant_pic,
            "Wetuya",
            new PromoTarget("com.tencent.mm", R.string.common_promo_notification_body_for_wetuya_wechat, R.string.common_promo_dialog_body_for_wetuya_wechat),
            new PromoTarget("com.whatsapp", R.string.common_promo_notification_body_for_wetuya_whatsapp, R.string.common_promo_dialog_body_for_wetuya_whatsapp),
            new PromoTarget("jp.naver.line.android", R.string.common_promo_notification_body_for_wetuya_lines, R.string.common_promo_dialog_body_for_wetuya_lines),
            new PromoTarget("com.zentertain.photoeditor", R.string.common_promo_notification_body_for_wetuya_general, R.string.common_promo_dialog_body_for_wetuya_general),
            new PromoTarget("com.zentertain.photocollage", R.string.common_promo_notification_body_for_wetuya_general, R.string.common_promo_dialog_body_for_wetuya_general),
            new PromoTarget("com.lyrebirdstudio.colorizer.lite", R.string.common_promo_notification_body_for_wetuya_general, R.string.common_promo_dialog_body_for_wetuya_general)
    ),
    HotspotManager("com.lanmelia.android.hotspotmanager", "http://www.promo-apps.example/hotspot-manager", 9, R.string.common_promo_title_hotspotmanager,
            R.drawable.common_hotspot_manager_logo, R.drawable.common_notification_small_icon_hotspot_manager,
            R.drawable.common_promo_dialog_hotspot_manager,
            "Hotspot",
            new PromoTarget("kr.core.technology.wifi.hotspot", R.string.common_promo_notification_body_for_hotspotmanager, R.string.common_promo_dialog_body_for_hotspotmanager),
            new PromoTarget("com.stt.mobilehotspot", R.string.common_promo_notification_body_for_hotspotmanager, R.string.common_promo_dialog_body_for_hotspotmanager),
            new PromoTarget("com.foxfi", R.string.common_promo_notification_body_for_hotspotmanager, R.string.common_promo_dialog_body_for_hotspotmanager),
            new PromoTarget("com.sharp_eu.ste.wifihotspot", R.string.common_promo_notification_body_for_hotspotmanager, R.string.common_promo_dialog_body_for_hotspotmanager)
    ),
    ShakingWear("com.lanmelia.android.shakeit", "http://www.promo-apps.example/shaking-wear", 18, R.string.common_promo_title_for_shakingwear, R.drawable.common_shakeit_logo,
            R.drawable.common_notification_small_icon_shakit, R.drawable.common_promo_dialog_shakeit,
            "Shakit",
            new PromoTarget("com.google.android.wearable.app", R.string.common_promo_notification_body_for_shakingwear, R.string.common_promo_dialog_body_for_shakingwear)
    ),
    Currency("com.lanmelia.android.currency", "http://www.promo-apps.example/currency", 14, R.string.common_promo_title_for_currency, R.drawable.common_currency_logo,
            R.drawable.common_notification_small_icon_currency, R.drawable.common_promo_dialog_currency,
            "Currency",
            new PromoTarget("com.easy.currency.extra.androary", R.string.common_promo_notification_body_for_currency, R.string.common_promo_dialog_body_for_currency),
            new PromoTarget("com.xe.currency", R.string.common_promo_notification_body_for_currency, R.string.common_promo_dialog_body_for_currency),
            new PromoTarget("com.oanda.currencyconverter", R.string.common_promo_notification_body_for_currency, R.string.common_promo_dialog_body_for_currency)
    );

    public final String packageName;
    public final String url;
    /**
     * Compared with Build.VERSION.SDK_INT in shouldPromote; an app whose minimum is above the
     * device level is never offered.
     */
    public final int minSdkVersion;
    public final int titleRes;
    public final int logoRes;
    public final int smallIconRes;
    public final int dialogImageRes;
    /**
     * Used in tracking text, for example "Promotion(N): Hotspot" when HotspotManager is shown as a
     * notification.
     */
    public final String shortName;
    /**
     * Fixed-size list backed by the constructor array.
     */
    public final List<PromoTarget> targets;
    private PromoApp(String aPackageName, String aUrl, int aMinSdkVersion, int aTitleRes, int aLogoRes, int aSmallIconRes, int aDialogImageRes,
            String aShortName,
            PromoTarget... aTargets) {
        packageName = aPackageName;
        url = aUrl;
        minSdkVersion = aMinSdkVersion;
        titleRes = aTitleRes;
        logoRes = aLogoRes;
        smallIconRes = aSmallIconRes;
        dialogImageRes = aDialogImageRes;
        shortName = aShortName;
        targets = Arrays.asList(aTargets);
    }

    public final String getNoticedKey() {
        // Wetuya keeps fixed key names while the other apps build theirs from the package, so
        // Currency's flag lives under "promo.noticed.com.lanmelia.android.currency"; changing
        // either form means values stored under the old key are no longer found.
        return (this == Wetuya ? "KEY_NOTIFICATION_IS_NOTICED" : "promo.noticed." + packageName);
    }

    public final String getRoutedTimeKey() {
        // Same scheme as getNoticedKey; the stored value is the wall-clock millis of the last
        // accept, and 0, the read default, means never routed.
        return (this == Wetuya ? "KEY_WETUYA_ROUTED_TIME" : "promo.routed.time." +packageName);
    }

    /**
     * Linear search by exact package name; returns null when the package is not among the targets,
     * which callers treat as nothing to promote.
     */
    public final PromoTarget findTarget(String packageName) {
        for (PromoTarget target : targets) {
            if (target.packageName.equals(packageName)) {
                return target;
            }
        }
        return null;
    }

    /**
     * 이번 요청의 해당하는 promoApp 을 자신이 추천할 수 있는지 알려준다.
     * @param fromDialog 앱이 실행중인 다이얼로그 형태로 추천해야하는가? 여부
     * @return 추천할 수 있으면 true
     */
    public final boolean shouldPromote(boolean fromDialog) {
        if (PromotionManager.promoEnabled == false) {
            Logger.trace();
            return false;
        }

        // 최근에 한 추천으로 충분한가?
        if (fromDialog) {
            // With periodMs of one week and lastDialogTime of 0 (never shown), 0 plus a week is
            // below the current time, so the check passes; a dialog shown an hour ago blocks
            // further dialogs for the rest of the week. Dialogs and notifications keep separate
            // clocks, so one does not block the other.
            if (PromotionManager.lastDialogTime + PromotionManager.periodMs > System.currentTimeMillis()) {
                Logger.trace();
                return false;
            }

        } else {
            if (PromotionManager.lastNotificationTime + PromotionManager.periodMs > System.currentTimeMillis()) {
                Logger.trace();
                return false;
            }
        }

        // promoApp 이 설치가능한 SDK 버전인가?
        if (this.minSdkVersion > Build.VERSION.SDK_INT) {
            Logger.trace();
            return false;
        }

        // 이미 설치되어 있는가?
        if (PackageUtils.isPackageInstalled(PromotionManager.appContext, packageName)) {
            Logger.trace();
            return false;
        }

        // 이전에 사용자가 추천을 확인한 적이 있는가?
        final SharedPreferences pref = PromotionManager.appContext.getSharedPreferences(PromotionManager.UTILS_SETTING, Context.MODE_PRIVATE);
        // Set by PromotionReceiver.handleAction on any user reaction, so one accept or dismiss
        // stops this app from then on.
        if (pref.getBoolean(getNoticedKey(), false)) {
            Logger.trace();
            return false;
        }

        return true;
    }
}
