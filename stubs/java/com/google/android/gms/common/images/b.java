package com.google.android.gms.common.images;

/**
 * Stand-in for a Google Play services image class; only the type of a field of the bundled
 * ImageManager.
 */
public class b {
}
