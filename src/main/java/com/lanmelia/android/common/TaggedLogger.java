/*
 * Binds one fixed tag to Logger's static methods, so callers pass only the message.
 */
package com.lanmelia.android.common;

public final class TaggedLogger {
	public final String tag;

	public TaggedLogger(String tag) {
		this.tag = tag;
	}

	public final void info(String msg) {
		Logger.info(tag, msg);
	}

	public final void warn(String msg) {
		Logger.warn(tag, msg);
	}

	/**
	 * Goes through errorWithThrowable, so a null e produces an extra error entry.
	 */
	public final void error(String msg, Throwable e) {
		Logger.errorWithThrowable(tag, msg, e);
	}
}
