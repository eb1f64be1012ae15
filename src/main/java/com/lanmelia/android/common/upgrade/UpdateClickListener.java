package com.lanmelia.android.common.upgrade;

import android.content.DialogInterface;

/**
 * Opens the store from the dialog, using the "Update(D): " prefix for tracking.
 */
final class UpdateClickListener implements
		DialogInterface.OnClickListener {
	final UpdateDialogTask dialog;

	UpdateClickListener(UpdateDialogTask dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UpdateReceiver.handleAction(this.dialog.provider
				.getActivity(), "UPDATE", "Update(D): ");
	}
}
