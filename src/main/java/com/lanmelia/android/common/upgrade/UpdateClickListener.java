/*
 * Positive-button handler for the update dialog; it sends an UPDATE action with the dialog prefix
 * to UpdateReceiver.handleAction, which opens the store listing.
 */
package com.lanmelia.android.common.upgrade;

import android.content.DialogInterface;

final class UpdateClickListener implements
		DialogInterface.OnClickListener {
	final UpdateDialogTask task;

	UpdateClickListener(UpdateDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UpdateReceiver.handleAction(this.task.provider
				.getActivity(), "UPDATE", "Update(D): ");
	}
}
