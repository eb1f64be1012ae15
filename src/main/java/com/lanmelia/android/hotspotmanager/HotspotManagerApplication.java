/*
 * Creates the process-wide singletons and also serves as the update configuration, giving the
 * update checker its web page and feed addresses. The repository, client monitor and promotion
 * manager are set up before the two holders are filled, so later reads of
 * UpdateConfigHolder.provider or AnalyticsHolder.tracker find them set.
 */
package com.lanmelia.android.hotspotmanager;

import android.app.Application;

import com.google.android.gms.b.n;
import com.lanmelia.android.common.AnalyticsHolder;
import com.lanmelia.android.common.UpdateConfig;
import com.lanmelia.android.common.UpdateConfigHolder;
import com.lanmelia.android.common.promo.PromotionManager;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;

/**
 * Creates the app's singletons once per process, before any activity or receiver runs.
 */
public class HotspotManagerApplication extends Application implements UpdateConfig {
    static final String WEB_URL = "http://www.promo-apps.example/hotspot-manager";
    static final String JSON_URL = "http://www.promo-apps.example/hotspot-manager/update.json";

    @Override
    public void onCreate() {
        super.onCreate();
        HotspotRepository.init(this);
        HotspotClientMonitor.initialize(this);
        PromotionManager.init(this);
        // The provider is this object, so getWebUrl and getJsonUrl below answer update checks
        // unless a test swaps the holder.
        UpdateConfigHolder.provider = this;
        AnalyticsHolder.tracker = new n();
    }

    @Override
    public String getWebUrl() {
        return WEB_URL;
    }

    @Override
    public String getJsonUrl() {
        return JSON_URL;
    }
}
