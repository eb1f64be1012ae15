package com.lanmelia.android.hotspotmanager.ui;

import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;

/**
 * Receives the delete and update actions of the edit dialog
 */
public interface ItemEditListener {
    void onDelete(Hotspot item);
    void onUpdate(Hotspot item);
}
