/*
 * Gives the content uri and the column list for queries of the timers table, so that callers and
 * Timer(Cursor) agree on column names.
 */
package com.telrelix.alarmclock.entity;

import android.net.Uri;

/**
 * The timers table's content uri and columns.
 */
public final class TimerColumns {

	/**
	 * The uri AlarmProvider matches for timers.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.telrelix.alarmclock/timer");

	/**
	 * The timers table's columns, in DatabaseHelper's order; Timer(Cursor) reads a row of these.
	 */
	public static final String[] PROJECTION = { "_id", "hour", "minutes",
			"second", "starttime", "enabled", "vibrate", "message", "alert" };

	/**
	 * Private, so this holder of constants is never instantiated.
	 */
	private TimerColumns() {
	}
}
