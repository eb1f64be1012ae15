/*
 * Negative-button handler for the update dialog; it sends a DISMISS action with the dialog prefix
 * to UpdateReceiver.handleAction, which for DISMISS only calls the shared tracker when one is set.
 */
package com.lanmelia.android.common.upgrade;

import android.content.DialogInterface;

final class DismissClickListener implements
		DialogInterface.OnClickListener {
	final UpdateDialogTask task;

	DismissClickListener(UpdateDialogTask task) {
		this.task = task;
	}

	/**
	 * The activity is asked for at click time, not when the dialog was built.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UpdateReceiver.handleAction(this.task.provider.getActivity(),
				"DISMISS", "Update(D): ");
	}
}
