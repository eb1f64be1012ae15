/*
 * Callbacks through which a HotspotItemView reports clicks and toggles and asks whether its
 * hotspot is on.
 */
package com.lanmelia.android.hotspotmanager.ui;

import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;

public interface ItemActionListener {
    void onItemToggle(Hotspot item, boolean enable);
    void onItemClick(Hotspot item);
    boolean isItemEnabled(Hotspot item);
}
