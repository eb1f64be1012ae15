package com.lanmelia.android.hotspotmanager;

/**
 * Registered through HotspotClientMonitor.addListener and checked on every setApState.
 */
public interface HotspotStateListener {
 // Called with the new hotspot state; returning true unregisters the listener.
 boolean onStateChanged(int apState);
}
