/*
 * A Handler bound to a newly started HandlerThread with the caller's name, so messages posted to
 * it run on that thread rather than the caller's.
 */
package com.lanmelia.android.common;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundHandler extends Handler {

	public BackgroundHandler(String name) {
		super(startThread(name).getLooper());
	}

	/**
	 * Must start the thread before the super call, because getLooper returns a Looper only once
	 * the thread is running.
	 */
	private static HandlerThread startThread(String name) {
		final HandlerThread thread = new HandlerThread(name);
		thread.start();
		return thread;
	}
}
