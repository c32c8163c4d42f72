/*
 * Gives the content uri and the column list for queries of the alarms table, so that callers and
 * Alarm(Cursor) agree on column names.
 */
package com.telrelix.alarmclock.entity;

import android.net.Uri;

/**
 * The alarms table's content uri and columns.
 */
public final class AlarmColumns {

	/**
	 * The uri AlarmProvider matches for alarms.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.telrelix.alarmclock/alarm");

	/**
	 * The alarms table's columns, in DatabaseHelper's order; Alarm(Cursor) reads a row of these.
	 */
	public static final String[] PROJECTION = { "_id", "hour", "minutes",
			"daysofweek", "alarmtime", "enabled", "vibrate", "message", "alert" };

	/**
	 * Private, so this holder of constants is never instantiated.
	 */
	private AlarmColumns() {
	}
}
