/*
 * Worker thread that fetches the version feed, decides whether to announce a newer version, and
 * passes the promotion settings on. It reads versionCode, minSdkVersion, versionName, promo and
 * promoPeriod, compares the feed's versionCode with the installed one, and limits repeat
 * announcements of one version with two counters in the preferences it shares with UpdateChecker.
 * An announcement is posted as an UpdateDialogTask to UpdateChecker's main-thread handler, since
 * dialogs must be built on the UI thread.
 */
package com.lanmelia.android.common.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateUtils;

import com.lanmelia.android.common.JsonFetcher;
import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.UpdateConfigHolder;
import com.lanmelia.android.common.promo.PromotionManager;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateCheckTask extends Thread {
	final Context context;
	final ActivityProvider provider;
	final SharedPreferences preferences;

	UpdateCheckTask(Context context, ActivityProvider provider,
			SharedPreferences preferences) {
		this.context = context;
		this.provider = provider;
		this.preferences = preferences;
	}

	@Override
	public final void run() {
		Logger.trace();
		JSONObject obj = JsonFetcher.fetchJson(UpdateConfigHolder.provider
				.getJsonUrl());
		if (obj != null) {
			try {
				// All five keys are required: a missing or wrongly typed one throws JSONException
				// before anything is written, so the promotion settings are not updated either.
				int versionCode = obj.getInt("versionCode");
				int requiredSdk = obj.getInt("minSdkVersion");
				String versionName = obj.getString("versionName");
				boolean promoEnabled = obj.getBoolean("promo");
				int promoPeriodHours = obj.getInt("promoPeriod");
				PackageInfo packageInfo = context
						.getPackageManager().getPackageInfo(
								context.getPackageName(), 0);

				// Prepare update notification
				if (Build.VERSION.SDK_INT >= requiredSdk
						&& packageInfo.versionCode < versionCode
						&& provider != null) {
					SharedPreferences.Editor editor = preferences
							.edit();
					boolean skip = false;
					// The same versionCode is announced at most three times. The first sighting
					// stores count 1, the next two runs raise it to 2 and 3, and a run that reads
					// 3 sets skip; a different versionCode resets the count to 1.
					if (preferences.getInt(
							"LAST_NOTIFY_VERSION_CODE", -1) == versionCode) {
						int lastVersionNotifyTime = preferences
								.getInt("VERSION_NOTIFY_TIME", 0);
						if (lastVersionNotifyTime >= 3) {
							Logger.trace();
							skip = true;
						} else {
							editor.putInt("VERSION_NOTIFY_TIME",
									++lastVersionNotifyTime);
						}
					} else {
						editor.putInt("VERSION_NOTIFY_TIME", 1);
					}

					// The editor is applied only when not skipping, so a skipped run leaves both
					// counters unchanged; apply writes asynchronously.
					if (!skip) {
						editor.putInt("LAST_NOTIFY_VERSION_CODE",
								versionCode).apply();
						Logger.trace();
						// Posted rather than run here because this is a background thread and
						// views must be created on the main thread.
						UpdateChecker.mainHandler
								.post(new UpdateDialogTask(provider,
										context, versionName));
					}
				}

				// Runs whether or not a version was announced; promoPeriod is in hours and becomes
				// milliseconds, so 24 gives 86,400,000, computed as a long.
				PromotionManager.updatePromoSettings(promoEnabled,
						promoPeriodHours * DateUtils.HOUR_IN_MILLIS);
			} catch (JSONException e) {
				UpdateChecker.log.error("Fail to access JSON object", e);
			} catch (NumberFormatException e) {
				UpdateChecker.log.error("Fail to access JSON object", e);
			} catch (PackageManager.NameNotFoundException e) {
				UpdateChecker.log.error("Fail to get hte package info\u00df", e);
			}
		} else {
			// Reached when fetchJson returned null after a network, status or parse failure.
			UpdateChecker.log
					.warn("Something went wrong while making AJAX call");
		}
	}
}
