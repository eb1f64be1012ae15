/*
 * Holds one shared static value, null until set; every reader in this code checks it for null
 * before calling it.
 */
package com.lanmelia.android.common;

import com.google.android.gms.b.n;

public final class AnalyticsHolder {
	public static n tracker;
}
