/*
 * Handles the edit dialog's OK button by passing a Hotspot built from the current form values to
 * the dialog's ItemEditListener.
 */
package com.lanmelia.android.hotspotmanager.ui;

import android.content.DialogInterface;

import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;

final class SaveClickListener implements DialogInterface.OnClickListener {
    private final HotspotEditDialog parent;
    SaveClickListener(final HotspotEditDialog parent) {
        this.parent = parent;
    }
    @Override
    public final void onClick(final DialogInterface dialog,
                               final int whichButton) {
        // Keeps the dialog's hotspotId, so -1 makes onUpdate add a new entry and any other id
        // updates that entry; the spinner position becomes encryptionType.
        parent.listener.onUpdate(new Hotspot(
                parent.item.hotspotId,
                parent.ssidField.getText().toString(),
                parent.securitySpinner.getSelectedItemPosition(),
                parent.passwordField.getText().toString(),
                parent.showPasswordBox.isChecked()));
    }
}
