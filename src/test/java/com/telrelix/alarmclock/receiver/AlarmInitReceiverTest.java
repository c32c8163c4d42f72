/*
 * Checks, under Robolectric, that boot and time-change broadcasts re-arm the app's pending alerts.
 * An alarm, an enabled timer and a snooze are created through the app's helpers. Before each
 * broadcast, receive() empties the shadow AlarmManager, so whatever armed() then finds by alert
 * action was scheduled by that broadcast. Before the boot broadcast, an expired alarm and an
 * expired timer are written straight to the providers, to check that boot switches them off.
 */
package com.telrelix.alarmclock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telrelix.alarmclock.Alarms;
import com.telrelix.alarmclock.TestUtil;
import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.entity.AlarmColumns;
import com.telrelix.alarmclock.entity.Timer;
import com.telrelix.alarmclock.entity.TimerColumns;
import com.telrelix.alarmclock.helper.AlarmHelper;
import com.telrelix.alarmclock.helper.TimerHelper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/**
 * AlarmInitReceiver on boot and on time set.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmInitReceiverTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	/**
	 * The shadow lets the test list and remove what the app scheduled on the AlarmManager service.
	 */
	private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/**
	 * Time of the pending alert with this action; fails if there is none.
	 */
	private long armed(String action) {
		for (ScheduledAlarm scheduled : alarmManager.getScheduledAlarms()) {
			// Only the first scheduled alert with a matching action is checked; any later one with
			// the same action is never looked at.
			if (action.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
				return scheduled.triggerAtTime;
			}
		}
		throw new AssertionError("no " + action + " scheduled");
	}

	/**
	 * The AlarmManager forgets everything, then the system broadcast arrives.
	 */
	private void receive(String action) {
		// The empty loop drains the schedule, since the shadow's getNextScheduledAlarm removes the
		// alarm it returns.
		while (alarmManager.getNextScheduledAlarm() != null) {
		}
		context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
		ShadowLooper.idleMainLooper();
		// The broadcast is handled on the main looper, and TestUtil.awaitBackground is also waited
		// on before the schedule is read.
		TestUtil.awaitBackground();
	}

	@Test
	public void rearmsOnBootAndTimeSet() {
		Alarm alarm = Alarms.get(context, Alarms.add(context, Alarms.minutesAhead(120), ""));
		Timer timer = new Timer();
		timer.enabled = true;
		timer.hour = 1;
		timer.message = "Bread";
		TimerHelper.insertTimer(context, timer);
		// 5 * 60 * 1000 = 300000 ms ahead, earlier than the alarm's 120 minutes, so after the time
		// change the ALARM_ALERT must carry exactly this time.
		long snoozeTime = System.currentTimeMillis() + 5 * 60 * 1000L;
		AlarmHelper.setSnoozeAlert(context, alarm.id, snoozeTime);

		// Time set: the alarm and the timer re-armed, the snooze kept.
		receive(Intent.ACTION_TIME_CHANGED);
		assertEquals(snoozeTime, armed("com.telrelix.alarmclock.ALARM_ALERT"));
		long timerEnd = TimerHelper.getTriggerTime(TimerHelper.loadTimer(resolver, timer.id));
		assertEquals(timerEnd, armed("com.telrelix.alarmclock.TIMER_ALERT"));

		// Boot, with a one-off alarm and a timer that ran out an hour ago: the snooze is cleared,
		// the alarm armed at its own time, the timer again, the expired ones switched off.
		long hourAgo = System.currentTimeMillis() - 3600 * 1000L;
		ContentValues values = new ContentValues();
		values.put("enabled", 1);
		// 3600 * 1000 = 3600000 ms in the past; columns are given by their raw names.
		values.put("alarmtime", hourAgo);
		Uri oldAlarm = resolver.insert(AlarmColumns.CONTENT_URI, values);
		// The same values become the timer row: enabled stays 1, alarmtime is dropped and
		// starttime is added.
		values.remove("alarmtime");
		values.put("starttime", hourAgo);
		Uri oldTimer = resolver.insert(TimerColumns.CONTENT_URI, values);
		receive(Intent.ACTION_BOOT_COMPLETED);
		// The alarm's own computed time, not snoozeTime, so boot must have dropped the snooze.
		assertEquals(AlarmHelper.computeAlarmTime(alarm), armed("com.telrelix.alarmclock.ALARM_ALERT"));
		assertEquals(timerEnd, armed("com.telrelix.alarmclock.TIMER_ALERT"));
		assertFalse(context.getSharedPreferences("AlarmClock", Context.MODE_PRIVATE).contains("snooze_time" + alarm.id));
		assertFalse(AlarmHelper.getAlarmById(resolver, (int) ContentUris.parseId(oldAlarm)).enabled);
		assertFalse(TimerHelper.loadTimer(resolver, (int) ContentUris.parseId(oldTimer)).enabled);
	}
}
