/*
 * Checks DaysOfWeek.daysUntil against fixed dates in June 2024 and AlarmHelper.getNextOccurrence
 * against times built from the real clock. It also checks the countdown toast of
 * SetAlarmActivity.scheduleAlarm. only() turns a Calendar's weekday into a one-day mask, and
 * restoreZone undoes the UTC zone that the toast test sets.
 */
package com.telrelix.alarmclock.entity;

import static org.junit.Assert.assertEquals;

import com.telrelix.alarmclock.Alarms;
import com.telrelix.alarmclock.activity.SetAlarmActivity;
import com.telrelix.alarmclock.entity.Alarm.DaysOfWeek;
import com.telrelix.alarmclock.helper.AlarmHelper;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Repeat days and the next time of an alarm, and the countdown text built on them.
 */
@RunWith(RobolectricTestRunner.class)
public class DaysOfWeekTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static DaysOfWeek only(Calendar day) {
		DaysOfWeek days = new DaysOfWeek(0);
		// Calendar's SUNDAY is 1; the app's day 0 is Monday.
		days.set((day.get(Calendar.DAY_OF_WEEK) + 5) % 7, true);
		return days;
	}

	private static Calendar date(int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() drops all fields, including milliseconds, so each date is exactly noon.
		c.set(2024, Calendar.JUNE, day, 12, 0);
		return c;
	}

	/**
	 * From a date to the next set day, across the week's end; 0 on a set day, -1 with none.
	 * 1 June 2024 is a Saturday.
	 */
	@Test
	public void daysUntilCountsAcrossTheWeekEnd() {
		DaysOfWeek monday = new DaysOfWeek(1);
		assertEquals(2, monday.daysUntil(date(1)));
		assertEquals(1, monday.daysUntil(date(2)));
		assertEquals(0, monday.daysUntil(date(3)));
		assertEquals(6, monday.daysUntil(date(4)));
		// 1 << 6 is Sunday, which is six days on from Monday 3 June.
		assertEquals(6, new DaysOfWeek(1 << 6).daysUntil(date(3)));
		assertEquals(-1, new DaysOfWeek(0).daysUntil(date(1)));
	}

	/**
	 * A time still ahead today stays today, one at or before this minute moves to tomorrow, and a
	 * repeating alarm then moves on to its next repeat day.
	 */
	@Test
	public void nextOccurrenceMovesOnToTheRepeatDay() {
		Calendar soon = Alarms.minutesAhead(2);
		int h = soon.get(Calendar.HOUR_OF_DAY), m = soon.get(Calendar.MINUTE);
		assertEquals(soon.getTimeInMillis(), AlarmHelper.getNextOccurrence(h, m, new DaysOfWeek(0)).getTimeInMillis());
		assertEquals(soon.getTimeInMillis(), AlarmHelper.getNextOccurrence(h, m, only(soon)).getTimeInMillis());

		// The start of this minute is at or before now, so it counts as passed and a one-shot
		// alarm moves a day on.
		Calendar tomorrow = Alarms.minutesAhead(0);
		h = tomorrow.get(Calendar.HOUR_OF_DAY);
		m = tomorrow.get(Calendar.MINUTE);
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(tomorrow.getTimeInMillis(), AlarmHelper.getNextOccurrence(h, m, new DaysOfWeek(0)).getTimeInMillis());
		// The repeat day is tomorrow plus ahead. When ahead is 6, that is today's weekday, which
		// must go a full week on because today's time has passed.
		for (int ahead = 0; ahead < 7; ahead++) {
			Calendar day = (Calendar) tomorrow.clone();
			day.add(Calendar.DAY_OF_YEAR, ahead);
			assertEquals(day.getTimeInMillis(), AlarmHelper.getNextOccurrence(h, m, only(day)).getTimeInMillis());
		}
	}

	/**
	 * SetAlarmActivity.scheduleAlarm's toast: whole days, hours and minutes left, each present unit
	 * a bit (days 1, hours 2, minutes 4) picking the R.array.alarm_set format, one of them singular.
	 */
	@Test
	public void countdownToastPicksTheFormatByUnitsLeft() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Object[][] cases = { { 1, 0, "Alarm set for less than one minute from now." },
				{ 61, 1, "Alarm set for 1 day and 1 hour from now." },
				{ 2, 0, "Alarm set for 1 minute from now." },
				{ 4, 2, "Alarm set for 2 days and 3 minutes from now." },
				{ 183, 0, "Alarm set for 3 hours and 2 minutes from now." },
				{ 123, 3, "Alarm set for 3 days, 2 hours and 2 minutes from now." } };
		// The whole minutes left are one below c[0], because the alarm sits at a minute start that
		// is less than a minute further on. For example, 183 gives 182, which is 3 hours 2
		// minutes, and 61 with one day gives 1 day 1 hour. The wait keeps the minute from changing
		// between minutesAhead and the toast.
		Alarms.awayFromMinuteEnd();
		for (Object[] c : cases) {
			Calendar at = Alarms.minutesAhead((Integer) c[0]);
			Alarm alarm = new Alarm();
			alarm.hour = at.get(Calendar.HOUR_OF_DAY);
			alarm.minutes = at.get(Calendar.MINUTE);
			if ((Integer) c[1] > 0) {
				// Setting only the weekday c[1] days on makes the next ring that many days later,
				// at the same hour and minutes.
				at.add(Calendar.DAY_OF_YEAR, (Integer) c[1]);
				alarm.daysOfWeek = only(at);
			}
			SetAlarmActivity.scheduleAlarm(RuntimeEnvironment.getApplication(), alarm);
			ShadowLooper.idleMainLooper();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}
}
