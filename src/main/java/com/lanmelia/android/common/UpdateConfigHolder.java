/*
 * Static slot for the UpdateConfig; it must be set before an update check or an UPDATE action,
 * since both read it without a null check.
 */
package com.lanmelia.android.common;

public final class UpdateConfigHolder {
	public static UpdateConfig provider;
}
