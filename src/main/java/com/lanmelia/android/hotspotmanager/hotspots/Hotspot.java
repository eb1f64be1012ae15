/*
 * Holds one immutable hotspot configuration: id, SSID, encryption type, password and a
 * show-password flag. It also stores and loads that configuration in SharedPreferences under keys
 * suffixed with the id, such as "SSID3" and "PASSWORD3" for id 3. An id of -1 marks a hotspot not
 * yet stored. HotspotRepository replaces it with a real id before calling saveTo.
 */
package com.lanmelia.android.hotspotmanager.hotspots;

import android.content.SharedPreferences;
import android.os.Build;

import java.security.SecureRandom;
import java.util.Random;

public final class Hotspot {
	/**
	 * Evaluated once at class load: 1 below Honeycomb, 2 otherwise. It is used both for new
	 * defaults and as the fallback when a stored encryption type is absent.
	 */
	private static final int DEFAULT_ENCRYPTION_TYPE = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 1 : 2;

	public final long hotspotId;

	public final String ssid;

	public final int encryptionType;

	public final String password;

	public final boolean showPassword;

	private static final Random random = new Random(System
			.currentTimeMillis());

	private static final SecureRandom secureRandom = new SecureRandom();

	public Hotspot(long hotspotId, String ssid, int encryptionType,
			String password, boolean showPassword) {
		this.hotspotId = hotspotId;
		this.ssid = ssid;
		this.encryptionType = encryptionType;
		this.password = password;
		this.showPassword = showPassword;
	}

	/**
	 * Guards persistence, because a -1 id would write keys like "SSID-1" that the repository never
	 * loads.
	 */
	public final void requireValidId() {
		if (this.hotspotId == -1) {
			throw new RuntimeException(
					"Can't operate on the item with invalid ID: "
							+ toString());
		}
	}

	final void saveTo(SharedPreferences preferences) {
		requireValidId();
		// apply writes asynchronously, so a failed write is not reported here.
		preferences
				.edit()
				.putString("SSID" + this.hotspotId, this.ssid)
				.putInt("ENCRYPTION_TYPE" + this.hotspotId, this.encryptionType)
				.putString("PASSWORD" + this.hotspotId, this.password)
				.putBoolean("SHOW_PASSWORD" + this.hotspotId, this.showPassword)
				.apply();
	}

	/**
	 * Presence is decided only by the SSID key. If it exists, any other missing key falls back to
	 * a default: "Ap", the default encryption type, "12345678" and true.
	 */
	static Hotspot load(SharedPreferences preferences, long hotspotId) {
		if (!preferences.contains("SSID" + hotspotId)) {
			return null;
		}
		return new Hotspot(hotspotId, preferences.getString("SSID" + hotspotId,
				"Ap"),
				preferences.getInt("ENCRYPTION_TYPE" + hotspotId,
						DEFAULT_ENCRYPTION_TYPE),
				preferences.getString("PASSWORD" + hotspotId, "12345678"),
				preferences.getBoolean("SHOW_PASSWORD" + hotspotId, true));
	}

	public static Hotspot createDefault() {
		// The SSID suffix is 0 to 999, for example "Ap42". Math.abs is taken after %, so a
		// negative nextInt still yields a non-negative suffix. The password is 16 random hex digits.
		return new Hotspot(-1, "Ap" + Math.abs(random.nextInt() % 1000),
				DEFAULT_ENCRYPTION_TYPE, String.format("%016x", secureRandom.nextLong()), true);
	}

	/**
	 * hashCode is not overridden.
	 */
	public final boolean equals(Object o) {
		// Two hotspots are equal only if all five fields match. The ssid and password are compared
		// with equals, so a null ssid or password on this object would throw.
		boolean result = false;
		if (o != null) {
			if (o instanceof Hotspot) {
				Hotspot other = (Hotspot) o;
				if (other != null) {
					if (this.hotspotId == other.hotspotId
							&& this.ssid.equals(other.ssid)
							&& this.encryptionType == other.encryptionType
							&& this.showPassword == other.showPassword
							&& this.password.equals(other.password)) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	public final String toString() {
		// Includes the password in plain text, and this string is placed in the message of
		// requireValidId's exception.
		return Long.toString(this.hotspotId) + '/' + this.ssid + '/'
				+ this.encryptionType + '/' + this.showPassword + '/'
				+ this.password;
	}
}
