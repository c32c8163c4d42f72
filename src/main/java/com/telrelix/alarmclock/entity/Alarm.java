/*
 * Holds one alarm and moves it between the alarms table, parcels and the screens. The cursor
 * constructor reads a row by column name, while the parcel constructor and writeToParcel must keep
 * the same field order. Equality and hashing use only id. DaysOfWeek packs the repeat days into an
 * int bit set that the alarm stores, parcels and formats.
 */
package com.telrelix.alarmclock.entity;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.avzaker.alarmclock.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One alarm, as stored in the alarms table. Alarms are equal when their ids are equal.
 */
public class Alarm implements Parcelable {

	/**
	 * Parcel uses this to rebuild alarms from intent extras such as intent.extra.alarm.
	 */
	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		@Override
		public Alarm createFromParcel(Parcel p) {
			return new Alarm(p);
		}

		@Override
		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	/**
	 * -1 until the alarm is saved.
	 */
	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	/**
	 * Never null.
	 */
	public DaysOfWeek daysOfWeek;
	/**
	 * Milliseconds since the epoch.
	 */
	public long alarmTime;
	public boolean vibrate;
	/**
	 * The label, kept exactly as typed.
	 */
	public String message;
	/**
	 * null means silent; stored as "silent".
	 */
	public Uri alert;
	/**
	 * Not stored in the database; only carried in the parcel.
	 */
	public boolean snoozeEnabled;

	/**
	 * A new, unsaved and disabled alarm at the current hour and minute, with no repeat days,
	 * vibration on, an empty label and the default alarm ringtone.
	 */
	public Alarm() {
		Calendar c = Calendar.getInstance();
		id = -1;
		enabled = false;
		// Takes the local time at construction, so a new alarm opens at the current hour and
		// minute.
		hour = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);
		daysOfWeek = new DaysOfWeek(0);
		alarmTime = 0;
		vibrate = true;
		message = "";
		// getDefaultUri returns the settings uri that follows the user's default alarm sound, not
		// a fixed file.
		alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		snoozeEnabled = false;
	}

	/**
	 * Reads the current row of a cursor over AlarmColumns.PROJECTION. An alert of null or
	 * "silent" reads as null.
	 */
	public Alarm(Cursor c) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
		// the cursor must include every one of these.
		id = c.getInt(c.getColumnIndexOrThrow("_id"));
		// Booleans are stored as ints, and any value other than 1 reads as false.
		enabled = c.getInt(c.getColumnIndexOrThrow("enabled")) == 1;
		hour = c.getInt(c.getColumnIndexOrThrow("hour"));
		minutes = c.getInt(c.getColumnIndexOrThrow("minutes"));
		daysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndexOrThrow("daysofweek")));
		alarmTime = c.getLong(c.getColumnIndexOrThrow("alarmtime"));
		vibrate = c.getInt(c.getColumnIndexOrThrow("vibrate")) == 1;
		// message is null when the column is null.
		message = c.getString(c.getColumnIndexOrThrow("message"));
		String alertString = c.getString(c.getColumnIndexOrThrow("alert"));
		alert = (alertString == null || "silent".equals(alertString)) ? null : Uri
				.parse(alertString);
		// snoozeEnabled has no column, so it always starts false for rows read from the database.
		snoozeEnabled = false;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	Alarm(Parcel p) {
		id = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minutes = p.readInt();
		daysOfWeek = new DaysOfWeek(p.readInt());
		alarmTime = p.readLong();
		vibrate = p.readInt() == 1;
		message = p.readString();
		String alertString = p.readString();
		// No "silent" check is needed here, because writeToParcel writes null for a silent alert.
		alert = alertString == null ? null : Uri.parse(alertString);
		snoozeEnabled = p.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The days are written as their coded int, and the alert as its string (null for silent).
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeInt(daysOfWeek.getCoded());
		p.writeLong(alarmTime);
		p.writeInt(vibrate ? 1 : 0);
		p.writeString(message);
		p.writeString(alert == null ? null : alert.toString());
		// Written last, and the parcel constructor reads it last.
		p.writeInt(snoozeEnabled ? 1 : 0);
	}

	/**
	 * By id, so AlarmHelper's set of snoozed and enabled alarms holds each alarm once.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Alarm)) {
			return false;
		}
		// Two unsaved alarms both have id -1 and so count as equal.
		return id == ((Alarm) o).id;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hashes.
		return id;
	}

	/**
	 * The days an alarm repeats on, as bits: bit 0 is Monday, bit 6 is Sunday. 0 means no repeat.
	 */
	public static class DaysOfWeek implements Parcelable {

		public static final Parcelable.Creator<DaysOfWeek> CREATOR = new Parcelable.Creator<DaysOfWeek>() {
			@Override
			public DaysOfWeek createFromParcel(Parcel p) {
				return new DaysOfWeek(p.readInt());
			}

			@Override
			public DaysOfWeek[] newArray(int size) {
				return new DaysOfWeek[size];
			}
		};

		/**
		 * Calendar constants in the Monday-first order of the day indexes.
		 */
		private static final int[] CALENDAR_DAYS = { Calendar.MONDAY,
				Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
				Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

		/**
		 * Only the low 7 bits are days. toString masks with 0x7f, while isRepeating tests the
		 * whole int.
		 */
		private int coded;

		public DaysOfWeek(int coded) {
			this.coded = coded;
		}

		public int getCoded() {
			return coded;
		}

		/**
		 * day is 0 for Monday to 6 for Sunday.
		 */
		public void set(int day, boolean set) {
			if (set) {
				// Example: coded 0 with set(2, true) becomes 0b100 = 4, which is Wednesday.
				coded |= (1 << day);
			} else {
				// Clearing a day that is not set leaves coded unchanged.
				coded &= ~(1 << day);
			}
		}

		private boolean isSet(int day) {
			return (coded & (1 << day)) != 0;
		}

		/**
		 * Seven entries, Monday first.
		 */
		public boolean[] getBooleanArray() {
			boolean[] days = new boolean[7];
			for (int i = 0; i < 7; i++) {
				days[i] = isSet(i);
			}
			return days;
		}

		public boolean isRepeating() {
			return coded != 0;
		}

		/**
		 * Days from the date of c to the next set day: 0 when that date's day is set, -1 when no
		 * day is set.
		 */
		public int daysUntil(Calendar c) {
			// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); Monday becomes 0.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			// Example: a Saturday gives today = (7 + 5) % 7 = 5. With only Monday (bit 0) set, n =
			// 2 reaches (5 + 2) % 7 = 0, so the result is 2.
			for (int n = 0; n < 7; n++) {
				if (isSet((today + n) % 7)) {
					return n;
				}
			}
			// Reached only when none of bits 0 to 6 is set.
			return -1;
		}

		public String toString(Context context) {
			return toString(context, false);
		}

		/**
		 * No day gives R.string.never when showNever is set, else "". All seven give
		 * R.string.every_day. Otherwise the short weekday names, Monday first, joined with ", ".
		 */
		public String toString(Context context, boolean showNever) {
			// Example: coded 0x1f, Monday to Friday, is neither 0 nor 0x7f, so it lists five
			// names.
			if ((coded & 0x7f) == 0) {
				return showNever ? context.getString(R.string.never) : "";
			}
			if ((coded & 0x7f) == 0x7f) {
				return context.getString(R.string.every_day);
			}
			// getShortWeekdays is indexed by Calendar day constants in the default locale, hence
			// the CALENDAR_DAYS lookup instead of using i directly.
			String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
			StringBuilder ret = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if (isSet(i)) {
					if (ret.length() > 0) {
						ret.append(", ");
					}
					ret.append(shortWeekdays[CALENDAR_DAYS[i]]);
				}
			}
			return ret.toString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel p, int flags) {
			// Only the int is written, and createFromParcel reads it back.
			p.writeInt(coded);
		}
	}
}
