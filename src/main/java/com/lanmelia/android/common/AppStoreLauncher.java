/*
 * Opens an app's store listing, first trying the Play Store app through a market URI and falling
 * back to a web page given by the caller.
 */
package com.lanmelia.android.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppStoreLauncher {
	private static final TaggedLogger log = new TaggedLogger(AppStoreLauncher.class.getSimpleName());

	/**
	 * Returns true only when the market intent was started; in every other case marketUrl is
	 * opened instead, and an ActivityNotFoundException from that second launch is not caught here.
	 */
	public static boolean openStore(Context context, String packageName, String marketUrl) {
		boolean fromPlayStore = false;
		if (PackageUtils.isPackageInstalled(context, "com.android.vending")) {
			// Open app in Google Play Store
			Logger.trace();
			try {
				Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
				// NEW_TASK is required because the context may not be an Activity, and starting an
				// activity from such a context without it throws.
				storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(storeIntent);
				fromPlayStore = true;
			} catch (android.content.ActivityNotFoundException anfe) {
				log.error("No Gogole Play available", anfe);
			}
		}

		// Reached when the com.android.vending package is absent or no activity accepted the
		// market URI.
		if (!fromPlayStore) {
			// Open app page from website
			Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
			websiteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(websiteIntent);
		}

		return fromPlayStore;
	}
}
