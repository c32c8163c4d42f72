/*
 * Keeps countdown timers in a content provider and points a single AlarmManager alert at the
 * enabled timer that runs out first. A timer's deadline is its starttime in epoch milliseconds
 * plus its hour, minute and second duration. Insert, update and delete each write the row and then
 * call setNextAlert. setNextAlert scans the enabled rows, disables those already due, and either
 * schedules a TIMER_ALERT broadcast carrying the nearest timer or cancels the alert. Enabling
 * stamps starttime with the current time, and disabling writes 0.
 */
package com.telrelix.alarmclock.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.application.MyApplication;
import com.telrelix.alarmclock.entity.Timer;
import com.telrelix.alarmclock.entity.TimerColumns;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores timers in the database and schedules the alert of the next timer to run out.
 */
public class TimerHelper {

	public static long millisUntil(int hour, int minutes, int second,
			long startTime) {

		// The duration is summed in int before startTime is added, so it overflows past
		// 2,147,483,647 ms, about 596 hours. Example: 0h 1m 30s from start 1,000,000 ends at
		// 1,090,000. At now 1,050,000 the result is 40,000.
		long endTime = (hour * 60 * 60 * 1000) + (minutes * 60 * 1000)
				+ (second * 1000) + startTime;

		final long currentTime = System.currentTimeMillis();

		if (currentTime > endTime ) {

			// A past deadline gives 0, which calculateNextAlert treats as due.
			return 0;

		} else
			return endTime - currentTime;
	}

	public static long insertTimer(Context context, Timer timer) {
		ContentValues values = toContentValues(timer);

		Uri uri = context.getContentResolver().insert(TimerColumns.CONTENT_URI, values);

		// The new row id comes from the returned Uri. The trigger time below uses startTime as
		// held in the object, not the starttime column just written.
		timer.id = (int) ContentUris.parseId(uri);

		long timeInMillis = getTriggerTime(timer);


		TimerHelper.setNextAlert(context);

		return timeInMillis;
	}

	public static long millisUntilTimer(Timer timer) {
		return millisUntil(timer.hour, timer.minutes, timer.second, timer.startTime);

	}
	


	/**
	 * Only rows with enabled=1. calculateNextAlert collects them into a HashSet, so the sort
	 * order does not reach it.
	 */
	private static Cursor queryEnabledTimers(ContentResolver contentResolver) {
		// Get all enabled timers from the database. For a single timer, use loadTimer(id)
		// instead.
		final String SELECTION = "enabled=1";
		final String SORT = "hour, minutes, second, starttime ASC";
		return contentResolver.query(TimerColumns.CONTENT_URI,
				TimerColumns.PROJECTION, SELECTION, null, SORT);
	}

	/**
	 * Returns null when the query gives no cursor or no row. The cursor is closed either way.
	 */
	public static Timer loadTimer(ContentResolver contentResolver, int id) {
		Cursor cursor = contentResolver.query(
				ContentUris.withAppendedId(TimerColumns.CONTENT_URI, id),
				TimerColumns.PROJECTION, null, null, null);
		Timer result = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = new Timer(cursor);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Formats the time at which a timer with the given duration and start time runs out.
	 * 
	 * @return String with formatted time.
	 */
	public static String formatTime(final Context context, int hour,
			int minutes, int second,long startTime) {
		// Formats the deadline, not the duration.
		Calendar c = toCalendar(hour, minutes, second,startTime);
		return formatCalendar(context, c);
	}

	/**
	 * Formats a calendar as 24-hour time with seconds.
	 * 
	 * @return String with formatted time.
	 */
	public static String formatCalendar(final Context context,
			Calendar calendar) {
		if (calendar == null) {
			return "";
		}

		final String pattern = "kk:mm:ss";
		return (String) DateFormat.format(pattern, calendar);
	}

	/**
	 * Disables enabled timers that have run out.
	 */
	public static void disableExpiredTimers(final Context context) {
		Cursor cur = queryEnabledTimers(context.getContentResolver());
		long now = System.currentTimeMillis();
		try {
			if (cur.moveToFirst()) {
				do {
					Timer timer = new Timer(cur);
					// A timer due exactly now is kept here; calculateNextAlert disables it.
					if (getTriggerTime(timer) < now) {
						Logger.verbose(
								"TimerHelper",
								"Disabling expired timer set for "
										+ TimerHelper.formatTime(context,
												timer.hour, timer.minutes,timer.second, timer.startTime));
						// This only updates rows. The alert is not rescheduled here.
						TimerHelper.setTimerEnabled(context, timer,
								false);
					}
				} while (cur.moveToNext());
			}
		} finally {
			cur.close();
		}
	}

	public static void deleteTimer(Context context, int id) {
		// -1 returns without touching the database or the alert.
		if (id == -1)
			return;

		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(
				ContentUris.withAppendedId(TimerColumns.CONTENT_URI, id), "", null);

		// Rescheduling replaces or cancels any alert still pointing at the deleted timer.
		TimerHelper.setNextAlert(context);
	}

	/**
	 * Creates a new Alert and adds it to the AlarmManagerService.
	 * 
	 * @param atTimeInMillis
	 *            milliseconds since epoch
	 */
	private static void enableAlert(final Context context,
			final Timer timer, final long atTimeInMillis) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent("com.telrelix.alarmclock.TIMER_ALERT");

		Parcel out = Parcel.obtain();
		// The timer travels as the raw bytes of a Parcel. The parcel is recycled once the bytes
		// are copied into the extra.
		timer.writeToParcel(out, 0);
		out.setDataPosition(0);
		intent.putExtra("intent.extra.timer_raw", out.marshall());
		out.recycle();
		// The action and request code 1 match disableAlert so cancel finds this alert.
		// FLAG_CANCEL_CURRENT replaces the previous one, so only one timer alert is pending at a
		// time.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP fires at wall-clock time and wakes the device.
		am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(atTimeInMillis);
		String timeString = formatCalendar(context, calendar);

		Logger.verbose("TimerHelper", "enableAlert()--->timer[" + timer.id + "]"
				+ timer.message + " atTime:" + timeString);
	}

	private static void setTimerEnabled(final Context context, Timer timer,
			boolean enabled) {
		if (timer != null) {
			// Enabling stamps starttime with now, restarting the countdown. Disabling writes 0.
			// Only these two columns change, and a null timer is ignored.
			long time = 0;

			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues(
					2);
			values.put("enabled",
					enabled ? 1 : 0);

			if (enabled) {
				time = System.currentTimeMillis();
			}
			values.put("starttime", time);
			resolver.update(
					ContentUris.withAppendedId(TimerColumns.CONTENT_URI,
							timer.id), values, null, null);
			Logger.verbose("TimerHelper", "enableTimerInternal()--->timer["
					+ timer.id + "]" + timer.message + ",enable:"
					+ enabled);

		}
	}

	/**
	 * Updates a timer in the database.
	 */
	public static long updateTimer(final Context context, Timer timer) {
		// toContentValues restamps starttime for an enabled timer, so saving one restarts its
		// countdown from now.
		ContentValues values = toContentValues(timer);
		ContentResolver resolver = context.getContentResolver();
		resolver.update(
				ContentUris.withAppendedId(TimerColumns.CONTENT_URI, timer.id),
				values, null, null);
		long timeInMillis = getTriggerTime(timer);

		TimerHelper.setNextAlert(context);

		return timeInMillis;
	}

	public static long getTriggerTime(Timer timer) {
		Calendar c = TimerHelper.toCalendar(timer.hour,
				timer.minutes,timer.second, timer.startTime);

		return c.getTimeInMillis();
	}

	public static Calendar toCalendar(int hour, int minutes, int second,
			long startTime) {
		Calendar c = Calendar.getInstance();
		
		// Same arithmetic as millisUntil. Example: 1h from start 0 gives a calendar at 3,600,000
		// ms after the epoch.
		long endTime = (hour * 60 * 60 * 1000) + (minutes * 60 * 1000)
				+ (second * 1000) + startTime;
		
		c.setTimeInMillis(endTime);
		return c;
	}

	/**
	 * Schedules the alert of the next timer to run out, or cancels the alert if there is none.
	 */
	public static void setNextAlert(final Context context) {
		Logger.verbose("TimerHelper", "setNextAlert()--->start");
		// calculateNextAlert also disables due timers, so the set of enabled rows can shrink
		// during this call.
		Timer timer = calculateNextAlert(context);
		if (timer != null) {
			enableAlert(context, timer, getTriggerTime(timer));
		} else {
			disableAlert(context);
		}
		Logger.verbose("TimerHelper", "setNextAlert()--->end");
	}

	private static ContentValues toContentValues(Timer timer) {
		ContentValues values = new ContentValues(8);
		values.put("enabled",
				timer.enabled ? 1 : 0);
		values.put("hour",
				timer.hour);
		values.put("minutes",
				timer.minutes);
		values.put("second",
				timer.second);
		// The current time when enabled, 0 otherwise.
		values.put("starttime",
				timer.enabled ? System.currentTimeMillis() : 0);
		values.put("vibrate",
				timer.vibrate ? 1 : 0);
		if (timer.message == null|| TextUtils.isEmpty(timer.message)) {
			// An empty message is replaced by the R.string.timer text, and the replacement is also
			// written back into the Timer object.
			timer.message = MyApplication.context.getString(R.string.timer);
	}	
		
		values.put("message", timer.message);
		// A null alert is stored as "silent".
		values.put("alert",
				timer.alert == null ? "silent" : timer.alert.toString());

		return values;
	}

	public static String formatTimer(final Context context, Timer timer) {

		return formatTime(context, timer.hour, timer.minutes, timer.second,timer.startTime);
	}

	/**
	 * Cancels the timer alert in the AlarmManager.
	 */
	private static void disableAlert(final Context context) {
		Logger.verbose("TimerHelper", "disableAlert()");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// PendingIntent matching ignores extras, so this bare intent with request code 1 matches
		// the one enableAlert registered.
		Intent intent = new Intent("com.telrelix.alarmclock.TIMER_ALERT");

		PendingIntent sender = PendingIntent.getBroadcast(context,
				1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
	}


	private static Timer calculateNextAlert(final Context context) {
		
		Logger.verbose("TimerHelper", "calculateNextAlert()-------->start");
		
		Set<Timer> timers = new HashSet<Timer>();
		Cursor cursor = queryEnabledTimers(context.getContentResolver());
		Logger.verbose("TimerHelper", "calculateNextAlert() avaliable timer count:"+cursor.getCount());
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						timers.add(new Timer(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		
		
		Timer nextTimer = null;
		// Starting at Long.MAX_VALUE lets any positive remaining time replace it. Example: timers
		// with 5,000 and 2,000 ms left pick the 2,000 one. A tie keeps whichever the set yields
		// first.
		long minTime = Long.MAX_VALUE;
		for (Timer timer : timers) {
			long millisUntil = TimerHelper.millisUntilTimer(timer);
			// 0 remaining means due, so the timer is disabled rather than scheduled.
			if (millisUntil <= 0) {
				Logger.verbose(
						"TimerHelper",
						"Disabling expired timer [" + timer.id + "]" + timer.message + " set for "
								+ TimerHelper.formatTime(context,
										timer.hour, timer.minutes, timer.second, timer.startTime));
				setTimerEnabled(context, timer,false);
			} else {
				if (millisUntil < minTime) {
					minTime = millisUntil;
					nextTimer = timer;
				}
			}
		}

		Logger.verbose("TimerHelper", "calculateNextAlert()-------->end");
		return nextTimer;
	}
}
