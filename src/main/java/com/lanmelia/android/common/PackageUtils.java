/*
 * Reports whether a package is installed by asking PackageManager for its info.
 */
package com.lanmelia.android.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtils {
	/**
	 * Returns false only on NameNotFoundException; GET_ACTIVITIES makes the lookup also load
	 * activity info, which the result ignores.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
