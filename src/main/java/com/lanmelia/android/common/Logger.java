/*
 * Static logging front end over android.util.Log with one method per level; each writes the
 * message, then calls flush, and an exception thrown during those steps is caught and reported
 * with Log.e under the same tag. trace and flush have empty bodies, so calls to them do nothing.
 */
package com.lanmelia.android.common;

import android.util.Log;

import java.text.SimpleDateFormat;

public final class Logger {
	/**
	 * SimpleDateFormat is not thread-safe, so using these shared instances from several threads
	 * needs outside locking.
	 */
	public final static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
	public final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

	public static void trace() {
	}

	public static void info(String tag, String message) {
		try {
			Log.i(tag, message);
			flush();
		} catch (Exception e) {
			Log.e(tag, "Fail to write log.", e);
		}
	}

	public static void warn(String tag, String message) {
		try {
			Log.w(tag, message);
			flush();
		} catch (Exception e) {
			Log.e(tag, "Fail to write log.", e);
		}
	}

	public static void error(String tag, String message) {
		try {
			Log.e(tag, message);
			flush();
		} catch (Exception e) {
			Log.e(tag, "Fail to write log.", e);
		}
	}

	/**
	 * With a null t the message is still logged, then t.getMessage throws and the catch adds a
	 * second error entry.
	 */
	public static void errorWithThrowable(String tag, String message,
			Throwable t) {
		try {
			Log.e(tag, message, t);
			StringBuilder sb = new StringBuilder().append(message).append(
					t.getMessage());
			flush();
		} catch (Exception e) {
			Log.e(tag, "Fail to write log.", e);
		}
	}

	private synchronized static void flush() {
	}
}
