/*
 * Closes the hotspot edit dialog without saving when its neutral cancel button is pressed, and
 * never calls the dialog's listener.
 */
package com.lanmelia.android.hotspotmanager.ui;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private final HotspotEditDialog parent;
    CancelClickListener(final HotspotEditDialog parent) {
        this.parent = parent;
    }
    @Override
    public final void onClick(final DialogInterface dialog,
                               final int whichButton) {
        dialog.dismiss();
    }
}
