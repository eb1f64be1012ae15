/*
 * Supplies the current Activity, or null when none is available, in which case the update flow
 * shows a notification instead of a dialog.
 */
package com.lanmelia.android.common.upgrade;

import android.app.Activity;

public interface ActivityProvider {
	Activity getActivity();
}
