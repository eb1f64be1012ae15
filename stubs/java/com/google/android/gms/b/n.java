package com.google.android.gms.b;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Play services analytics' tracker, under the name the app calls: a(Map)
 * records a hit by logging it (tag "Analytics") instead of sending it.
 */
public class n {
	public static final String TAG = "Analytics";

	public void a(Map<String, String> hit) {
		Log.i(TAG, "hit " + hit);
	}
}
