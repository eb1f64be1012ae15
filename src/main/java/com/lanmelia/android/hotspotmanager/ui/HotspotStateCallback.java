/*
 * A one-off watcher registered each time the user turns the hotspot off from the list; it clears
 * the "wifi_enabled_from_app" flag once the access point is off (1) or on (3).
 */
package com.lanmelia.android.hotspotmanager.ui;

import com.lanmelia.android.common.Logger;
import com.lanmelia.android.hotspotmanager.HotspotClientMonitor;
import com.lanmelia.android.hotspotmanager.HotspotStateListener;
import com.lanmelia.android.hotspotmanager.WifiHelper;

final class HotspotStateCallback implements HotspotStateListener {
    private final HotspotListFragment parent;
    HotspotStateCallback(final HotspotListFragment parent) {
        this.parent = parent;
    }
    @Override
    public final boolean onStateChanged(final int state) {
        // States 0, 2 and 4 leave the flag set.
        if (state == 1) {
            WifiHelper.clearFlag(parent.context, "wifi_enabled_from_app");
        } else if (state == 3) {
            Logger.trace();
            WifiHelper.clearFlag(parent.context, "wifi_enabled_from_app");
        }
        // Returning true for a settled state unregisters this listener.
        return HotspotClientMonitor.isSettledState(state);
    }
}
