package com.lanmelia.android.hotspotmanager;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the phone's Wi-Fi hotspot (a device), used only under Robolectric: SDK 35's
 * WifiManager has no setWifiApEnabled. It keeps the AP state and configuration itself, starting
 * at 11 (disabled) with no configuration; enabling stores the configuration and goes 12 then 13,
 * disabling goes 10 then 11, each change posted on the main looper and sent as the
 * WIFI_AP_STATE_CHANGED broadcast with the "wifi_state" extra.
 */
public class WifiApStandIn extends WifiManager {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int apState = 11;
    private volatile WifiConfiguration apConfig;

    public WifiApStandIn(final Context context, final Object service) {
        super(context, (IWifiManager) service, Looper.getMainLooper());
        this.context = context;
    }

    public boolean setWifiApEnabled(final WifiConfiguration config, final boolean enabled) {
        if (enabled) apConfig = config;
        postState(enabled ? 12 : 10);
        postState(enabled ? 13 : 11);
        // Always succeeds here, while the platform call goes through the Wi-Fi service and can
        // return false.
        return true;
    }

    @Override
    public int getWifiApState() {
        return apState;
    }

    @Override
    public WifiConfiguration getWifiApConfiguration() {
        return apConfig;
    }

    private void postState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                apState = state;
                context.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                        .putExtra("wifi_state", state));
            }
        });
    }
}
