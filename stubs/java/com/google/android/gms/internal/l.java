package com.google.android.gms.internal;

/**
 * Stand-in for a Google Play services internal class; only the type of a field of the bundled
 * ImageManager.
 */
public class l {
}
