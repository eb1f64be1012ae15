/*
 * Entry point for update checks: it starts at most one background check per 24 hours, tracked by
 * LAST_CHECK_TIME in a private preferences file that the check task also uses for its announcement
 * counters.
 */
package com.lanmelia.android.common.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.TaggedLogger;

public class UpdateChecker {

	/**
	 * Bound to the main Looper so UpdateCheckTask can post dialog work to the UI thread.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());
	final static TaggedLogger log = new TaggedLogger(
			UpdateChecker.class.getSimpleName());

	/**
	 * Returns true only when a background check was started. The time is saved before the fetch,
	 * so a failed fetch still waits a full day; with a last check at t, a call at t+23h returns
	 * false and one at t+25h starts a check. The first call reads 0 and always starts.
	 */
	public static boolean checkForUpdate(Context context,
			ActivityProvider activityProvider) {
		Logger.trace();

		final SharedPreferences preferences = context.getSharedPreferences(
				"com.lanmelia.android.commom.upgrade.UpdateUtils",
				Context.MODE_PRIVATE);

		final long lastCheckTime = preferences
				.getLong("LAST_CHECK_TIME", 0);

		if (lastCheckTime + DateUtils.DAY_IN_MILLIS > System.currentTimeMillis()) {
			Logger.trace();
			return false;
		}
		
		preferences.edit().putLong("LAST_CHECK_TIME", System.currentTimeMillis()).apply();

		new UpdateCheckTask(context, activityProvider, preferences).start();
		return true;
	}
}
