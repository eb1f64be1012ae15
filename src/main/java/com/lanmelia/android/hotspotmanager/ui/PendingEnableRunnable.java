/*
 * Enables a hotspot with a stored WifiConfiguration; HotspotListFragment keeps one as its
 * pendingAction and runs it once the previous hotspot reports state 1.
 */
package com.lanmelia.android.hotspotmanager.ui;

import android.net.wifi.WifiConfiguration;

import com.lanmelia.android.hotspotmanager.WifiHelper;

final class PendingEnableRunnable implements Runnable {
    private final HotspotListFragment parent;
    private final WifiConfiguration config;
    PendingEnableRunnable(final HotspotListFragment parent,
                          final WifiConfiguration config) {
        this.parent = parent;
        this.config = config;
    }
    @Override
    public final void run() {
        // Reads the fragment's activity when it runs, not when it is created.
        WifiHelper.enableHotspot(parent.getActivity(), config);
    }
}
