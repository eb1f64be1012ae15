package com.lanmelia.android.hotspotmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

/**
 * Turns the AP on and off through HotspotClientMonitor and keeps the flags that tell whether
 * Wi-Fi client mode must come back afterwards.
 */
public final class WifiHelper {

    public static void enableHotspot(final Context context, final WifiConfiguration config) {
        HotspotClientMonitor.getInstance().setApEnabled(config, true);
    }

    /**
     * Unless keepWifiOff is set, Wi-Fi is switched back on when the app turned it off to enable
     * the AP ("wifi_enabled_from_app").
     */
    public static boolean disableHotspot(final Context context, final boolean keepWifiOff) {
        // The AP call's result is what this method returns; re-enabling Wi-Fi does not change it.
        final boolean result = HotspotClientMonitor.getInstance().setApEnabled(null, false);
        // The flag defaults to false, so without it Wi-Fi stays off after the AP is disabled.
        if (!keepWifiOff && prefs(context).getBoolean("wifi_enabled_from_app", false)) {
            wifiManager(context).setWifiEnabled(true);
        }
        return result;
    }

    public static void setFlag(final Context context, final String key) {
        prefs(context).edit().putBoolean(key, true).apply();
    }

    public static void clearFlag(final Context context, final String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Records whether Wi-Fi is on now, for restoreWifiState to read back under the same key.
     */
    public static void saveWifiState(final Context context, final String key) {
        prefs(context).edit().putBoolean(key, wifiManager(context).isWifiEnabled()).apply();
    }

    public static void restoreWifiState(final Context context, final String key) {
        // Wi-Fi is only ever switched on here, never off. The key is removed either way, so a
        // saved state is restored at most once.
        if (prefs(context).getBoolean(key, false)) {
            wifiManager(context).setWifiEnabled(true);
        }
        clearFlag(context, key);
    }

    private static SharedPreferences prefs(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static WifiManager wifiManager(final Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
}
