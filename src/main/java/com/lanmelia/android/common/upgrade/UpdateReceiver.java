/*
 * Handles the user's answer to an update announcement, whether it came from the dialog or the
 * notification, and builds that notification. showNotification posts a notification under id 2
 * whose tap broadcasts UPDATE and whose removal broadcasts DISMISS to this receiver. onReceive
 * passes the action to handleAction with the notification prefix and, for UPDATE, cancels the
 * notification. The dialog listeners call handleAction directly with their own prefix, so both
 * paths share one place for opening the store and reporting the choice.
 */
package com.lanmelia.android.common.upgrade;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.lanmelia.android.common.AnalyticsHolder;
import com.lanmelia.android.common.AppStoreLauncher;
import com.lanmelia.android.common.JsonFetcher;
import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.TaggedLogger;
import com.lanmelia.android.common.UpdateConfigHolder;
import com.lanmelia.android.hotspotmanager.R;

public class UpdateReceiver extends BroadcastReceiver {
	private static final TaggedLogger log = new TaggedLogger(
			JsonFetcher.class.getSimpleName());

	@Override
	public void onReceive(Context context, Intent intent) {
		log.info("receive " + intent);

		// Actions other than UPDATE and DISMISS pass through handleAction with only a log line.
		handleAction(context, intent.getAction(), "Update(N): ");

		// The builder never sets auto-cancel, so a tapped notification stays until it is removed
		// here; a swiped-away one is already gone, so DISMISS needs no cancel.
		if ("UPDATE".equals(intent.getAction())) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Must match the id used in showNotification.
			notificationManager.cancel(2);
		}
	}

	/**
	 * prefix tells the two sources apart in the reported label; a notification tap that reaches
	 * the Play Store reports "Update(N): Play Store". UPDATE needs UpdateConfigHolder.provider to
	 * be set, since its web URL is read as an argument even when the Play Store opens.
	 */
	public static void handleAction(Context context, String action, String prefix) {
		log.info("handle " + action);
		if ("UPDATE".equals(action)) {
			boolean fromPlayStore = AppStoreLauncher.openStore(
					context,
					context.getApplicationInfo().packageName,
					UpdateConfigHolder.provider.getWebUrl());
			if (AnalyticsHolder.tracker != null) {
				AnalyticsHolder.tracker.a((new com.google.android.gms.b.i())
						.a("Update")
						.b(fromPlayStore ? prefix + "Play Store"
								: prefix + "Web").a());
			}
		} else if ("DISMISS".equals(action)) {
			if (AnalyticsHolder.tracker != null) {
				AnalyticsHolder.tracker.a((new com.google.android.gms.b.i()).a("Update")
						.b(prefix + "Dismiss").a());
			}
		}
	}

	@SuppressLint("NewApi")
	public static void showNotification(Context context, String title,
			String text) {
		// Below API 11 nothing is shown, because Notification.Builder exists only from Honeycomb,
		// which is why NewApi is suppressed for the code below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (AnalyticsHolder.tracker != null) {
				AnalyticsHolder.tracker.a((new com.google.android.gms.b.i()).a("Update")
						.b("SDK Low for notification " + Build.VERSION.SDK_INT).a());
			}
			Logger.trace();
			return;
		}

		if (AnalyticsHolder.tracker != null) {
			AnalyticsHolder.tracker.a((new com.google.android.gms.b.i()).a("Update")
					.b("Update Notification Shows").a());
		}
		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(text)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.common_hotspot_manager_logo))
				.setSmallIcon(
						R.drawable.common_notification_small_icon_hotspot_manager);
		// Explicit intents aimed at this receiver, so only it gets these broadcasts.
		Intent updateIntent = new Intent(context.getApplicationContext(),
				UpdateReceiver.class);
		updateIntent.setAction("UPDATE");
		// Both PendingIntents use request code 0 but differ by action, so they stay distinct;
		// FLAG_UPDATE_CURRENT reuses a matching existing one and replaces its extras.
		builder.setContentIntent(PendingIntent.getBroadcast(context, 0,
				updateIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		Intent deleteIntent = new Intent(context.getApplicationContext(),
				UpdateReceiver.class);
		deleteIntent.setAction("DISMISS");
		builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0,
				deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id means a newer notice replaces the previous one.
		// Notification.Builder.build() exists from API 16; getNotification() does the same before.
		notificationManager.notify(2, Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? builder.getNotification()
				: builder.build());
	}
}
