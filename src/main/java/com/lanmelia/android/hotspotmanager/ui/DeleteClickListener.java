/*
 * Handles the edit dialog's delete button by passing a Hotspot built from the dialog's current
 * fields to the dialog's ItemEditListener.
 */
package com.lanmelia.android.hotspotmanager.ui;

import android.content.DialogInterface;

import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;

final class DeleteClickListener implements DialogInterface.OnClickListener {
    private final HotspotEditDialog parent;
    DeleteClickListener(final HotspotEditDialog parent) {
        this.parent = parent;
    }
    @Override
    public final void onClick(final DialogInterface dialog,
                               final int whichButton) {
        // HotspotListFragment.onDelete uses only hotspotId to pick what it removes, but its toast
        // shows this object's ssid, so a name edited before pressing delete appears in the
        // message.
        parent.listener.onDelete(new Hotspot(
                parent.item.hotspotId,
                parent.ssidField.getText().toString(),
                parent.securitySpinner.getSelectedItemPosition(),
                parent.passwordField.getText().toString(),
                parent.showPasswordBox.isChecked()));
    }
}
