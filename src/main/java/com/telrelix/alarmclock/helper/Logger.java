/*
 * Static wrappers that each pass their tag and message unchanged to one android.util.Log method,
 * with no filtering of their own.
 */
package com.telrelix.alarmclock.helper;

import android.util.Log;

/**
 * Hands log calls on to android.util.Log. log and info log at INFO, trace and verbose at
 * VERBOSE.
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void trace(String tag, String msg) {
		Log.v(tag, msg);
	}

	/**
	 * debug is the only wrapper that logs at DEBUG level.
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
