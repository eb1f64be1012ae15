package com.lanmelia.android.hotspotmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.android.vending.billing.InAppBillingService;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;

import org.robolectric.util.ReflectionHelpers;

/**
 * Used only under Robolectric (robolectric.properties): installs the Wi-Fi hotspot stand-in as
 * WIFI_SERVICE and clears the app's singletons, as a new process would, before the real onCreate.
 */
public class RobolectricApplication extends HotspotManagerApplication {
    @Override
    public void onCreate() {
        final Object service = ReflectionHelpers.getField(getSystemService(Context.WIFI_SERVICE), "mService");
        shadowOf(this).setSystemService(Context.WIFI_SERVICE, new WifiApStandIn(this, service));
        ReflectionHelpers.setStaticField(HotspotRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(HotspotClientMonitor.class, "instance", null);
        InAppBillingService.clearPurchases();
        super.onCreate();
    }
}
