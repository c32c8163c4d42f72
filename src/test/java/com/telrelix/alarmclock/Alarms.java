/*
 * Test helpers that add alarm rows through the app's own AlarmHelper, read them back by id or
 * count, and read the alerts that Robolectric's AlarmManager shadow has recorded. Times are built
 * from the real clock, as the app's scheduling code does. Call awayFromMinuteEnd first, then build
 * times with minutesAhead and run the code under test quickly, so the minute does not change in
 * between.
 */
package com.telrelix.alarmclock;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.entity.AlarmColumns;
import com.telrelix.alarmclock.helper.AlarmHelper;

import java.util.Calendar;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Alarm rows, alerts and times for the alarm tests. The app reads the real clock.
 */
public final class Alarms {

	private Alarms() {
	}

	/**
	 * Waits past a minute's last seconds: code run in the next seconds then finds the same whole
	 * minutes up to a time taken now, as the countdown toasts count.
	 */
	public static void awayFromMinuteEnd() {
		// Loops while the millisecond within the minute is exactly 0 or past 45000. For example,
		// at 10:15:50.000 it sleeps in 100 ms steps until about 10:16:00.100, which leaves at
		// least 15 s before the next minute change.
		while (System.currentTimeMillis() % 60000 == 0 || System.currentTimeMillis() % 60000 > 45000) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The start of the minute that begins the given minutes from now.
	 */
	public static Calendar minutesAhead(int minutes) {
		// Example: at 10:58:30.400, minutesAhead(2) gives 11:00:00.000, which is between one and
		// two whole minutes away. minutesAhead(0) gives the start of the current minute, which is
		// never after now.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Inserts through AlarmHelper.addAlarm, as the editor does; returns the new id.
	 */
	public static int add(Context context, int hour, int minutes, int days, String label, boolean enabled) {
		Alarm alarm = new Alarm();
		alarm.hour = hour;
		alarm.minutes = minutes;
		alarm.daysOfWeek = new Alarm.DaysOfWeek(days);
		alarm.message = label;
		alarm.enabled = enabled;
		AlarmHelper.addAlarm(context, alarm);
		// addAlarm is expected to fill in the id on the passed object, and the id is read from
		// there.
		return alarm.id;
	}

	public static int add(Context context, Calendar at, String label) {
		return add(context, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0, label, true);
	}

	/**
	 * The stored alarm, or null.
	 */
	public static Alarm get(Context context, int id) {
		return AlarmHelper.getAlarmById(context.getContentResolver(), id);
	}

	public static int count(Context context) {
		Cursor c = context.getContentResolver().query(AlarmColumns.CONTENT_URI, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * The AlarmManager alerts set.
	 */
	public static List<ShadowAlarmManager.ScheduledAlarm> alerts(Context context) {
		return Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * The time of the one alert set.
	 */
	public static long alert(Context context) {
		// Fails unless exactly one alert is scheduled, so callers also prove that no other alert
		// is left.
		assertEquals(1, alerts(context).size());
		return alerts(context).get(0).triggerAtTime;
	}
}
