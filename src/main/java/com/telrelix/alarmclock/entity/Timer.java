/*
 * Holds one countdown timer and moves it between the timers table, parcels and the screens. The
 * cursor constructor reads a row by column name, and the parcel constructor mirrors writeToParcel
 * field for field. getNotificationId gives timers notification ids that stay apart from alarms'.
 */
package com.telrelix.alarmclock.entity;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One countdown timer, as stored in the timers table. It runs out at startTime plus
 * hour:minutes:second.
 */
public class Timer implements Parcelable {

	public static final Parcelable.Creator<Timer> CREATOR = new Parcelable.Creator<Timer>() {
		@Override
		public Timer createFromParcel(Parcel p) {
			return new Timer(p);
		}

		@Override
		public Timer[] newArray(int size) {
			return new Timer[size];
		}
	};

	/**
	 * -1 until the timer is saved.
	 */
	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	public int second;
	/**
	 * Milliseconds since the epoch when the countdown started; 0 for a disabled timer.
	 */
	public long startTime;
	public boolean vibrate;
	public String message;
	/**
	 * null means silent; stored as "silent".
	 */
	public Uri alert;
	/**
	 * Not stored in the database; only carried in the parcel.
	 */
	public boolean pendingFlag;

	/**
	 * A new, unsaved and disabled timer of 0:0:0, with vibration on, no label and the default
	 * alarm ringtone.
	 */
	public Timer() {
		id = -1;
		enabled = false;
		hour = 0;
		minutes = 0;
		second = 0;
		startTime = 0;
		vibrate = true;
		// Unlike a new Alarm, whose label is empty, a new timer's label is null.
		message = null;
		alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		pendingFlag = false;
	}

	/**
	 * Reads the current row of a cursor over TimerColumns.PROJECTION. An alert of null or
	 * "silent" reads as null.
	 */
	public Timer(Cursor c) {
		id = c.getInt(c.getColumnIndexOrThrow("_id"));
		// Stored as an int, and only 1 reads as true.
		enabled = c.getInt(c.getColumnIndexOrThrow("enabled")) == 1;
		hour = c.getInt(c.getColumnIndexOrThrow("hour"));
		minutes = c.getInt(c.getColumnIndexOrThrow("minutes"));
		// getColumnIndexOrThrow throws when a column is missing, so queries must include all of
		// TimerColumns.PROJECTION.
		second = c.getInt(c.getColumnIndexOrThrow("second"));
		startTime = c.getLong(c.getColumnIndexOrThrow("starttime"));
		vibrate = c.getInt(c.getColumnIndexOrThrow("vibrate")) == 1;
		message = c.getString(c.getColumnIndexOrThrow("message"));
		String alertString = c.getString(c.getColumnIndexOrThrow("alert"));
		alert = (alertString == null || "silent".equals(alertString)) ? null : Uri
				.parse(alertString);
		// pendingFlag has no column, so it starts false for every row read.
		pendingFlag = false;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	Timer(Parcel p) {
		id = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minutes = p.readInt();
		second = p.readInt();
		startTime = p.readLong();
		vibrate = p.readInt() == 1;
		message = p.readString();
		String alertString = p.readString();
		// No "silent" check is needed here, because writeToParcel writes null for a silent alert.
		alert = alertString == null ? null : Uri.parse(alertString);
		pendingFlag = p.readInt() == 1;
	}

	/**
	 * -1 - id: never positive for a timer id of -1 or more, so it never meets an alarm's
	 * notification id, which is the alarm's positive row id.
	 */
	public int getNotificationId() {
		// Example: id 0 gives -1, id 5 gives -6, and the unsaved id -1 gives 0.
		return -1 - id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The alert is written as its string, null for silent.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeInt(second);
		p.writeLong(startTime);
		p.writeInt(vibrate ? 1 : 0);
		p.writeString(message);
		p.writeString(alert == null ? null : alert.toString());
		// Written last, matching the last read in the parcel constructor.
		p.writeInt(pendingFlag ? 1 : 0);
	}
}
