/*
 * Robolectric tests for the timer list in MainActivity, the SetTimerActivity editor and the toast
 * shown when a timer starts. addTimer writes rows directly through TimerHelper; showTimers builds
 * MainActivity, opens the list from the sliding menu and waits for the loader; editAndSave takes
 * the editor intent MainActivity started and drives that editor to save. storedAndArmed reloads
 * the saved row and checks that the AlarmManager shadow holds its alert. The main field is set by
 * showTimers and read by editAndSave, so showTimers must run first in each test.
 */
package com.telrelix.alarmclock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.TestUtil;
import com.telrelix.alarmclock.activity.MainActivity;
import com.telrelix.alarmclock.activity.SetTimerActivity;
import com.telrelix.alarmclock.entity.Timer;
import com.telrelix.alarmclock.entity.TimerColumns;
import com.telrelix.alarmclock.helper.TimerHelper;

import net.simonvt.timepicker.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The timer list, new, edit and delete timers, the remaining-time toast.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Set by showTimers; editAndSave and the tests read the started activity and lifecycle from
	 * it.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void awaitLoaders() {
		TestUtil.awaitLoaders();
	}

	/**
	 * Opens the timer list from the sliding menu and waits until it shows the given row count.
	 */
	private TimerListFragment showTimers(int count) {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.sm_timerlist).performClick();
		ShadowLooper.idleMainLooper();
		TimerListFragment list = (TimerListFragment) main.get().getSupportFragmentManager()
				.findFragmentByTag(TimerListFragment.TAG);
		// Waiting for the child count as well as the adapter count ensures rows are laid out,
		// since the tests call getChildAt on them.
		TestUtil.waitFor(() -> list.adapter.getCursor() != null && list.listView.getCount() == count
				&& list.listView.getChildCount() == count);
		return list;
	}

	private Timer addTimer(int minutes, String label) {
		Timer timer = new Timer();
		timer.enabled = true;
		timer.minutes = minutes;
		timer.message = label;
		// The tests read timer.id after this call, relying on insertTimer to fill it in.
		TimerHelper.insertTimer(context, timer);
		return timer;
	}

	/**
	 * Opens the started editor, sets minutes and seconds on its time picker (and a label), saves.
	 */
	private void editAndSave(int minutes, int seconds, String label) {
		// getNextStartedActivity consumes the intent, and Robolectric does not launch it, so the
		// editor is built by hand from that intent.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SetTimerActivity.class.getName(), intent.getComponent().getClassName());
		SetTimerActivity editor = Robolectric.buildActivity(SetTimerActivity.class, intent).setup().get();
		TimePicker picker = (TimePicker) editor.findViewById(R.id.alarm_timePicker);
		picker.setCurrentMinute(minutes);
		picker.setCurrentSecond(seconds);
		if (label != null) {
			((EditText) editor.findViewById(R.id.alarm_label)).setText(label);
		}
		editor.findViewById(R.id.timer_save).performClick();
		// A finishing editor is the sign that the save went through.
		assertTrue(editor.isFinishing());
	}

	/**
	 * The timer row as stored, and checks that its alert is the one armed, when it runs out.
	 */
	private Timer storedAndArmed(int id, long savedAfter) {
		Timer timer = TimerHelper.loadTimer(context.getContentResolver(), id);
		assertTrue(timer.enabled);
		// The start time must fall between the moment before saving and now, which shows that
		// saving restarts the timer.
		assertTrue(timer.startTime >= savedAfter && timer.startTime <= System.currentTimeMillis());
		ScheduledAlarm armed = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		// peekNextScheduledAlarm returns the earliest alarm without removing it; its PendingIntent
		// must carry the timer alert action and fire at TimerHelper's trigger time.
		assertEquals("com.telrelix.alarmclock.TIMER_ALERT", shadowOf(armed.operation).getSavedIntent().getAction());
		assertEquals(TimerHelper.getTriggerTime(timer), armed.triggerAtTime);
		return timer;
	}

	@Test
	public void newTimer() {
		TimerListFragment list = showTimers(0);
		assertEquals("Timer", main.get().getSupportActionBar().getTitle().toString());
		assertEquals(View.VISIBLE, list.emptyView.getVisibility());
		list.getView().findViewById(R.id.btn_new_timer).performClick();
		long before = System.currentTimeMillis();
		editAndSave(1, 30, "Tea");
		// Pausing and resuming MainActivity stands in for returning from the editor before the
		// list is read.
		main.pause().resume();
		TestUtil.waitFor(() -> list.listView.getCount() == 1);
		Timer timer = storedAndArmed((int) list.listView.getItemIdAtPosition(0), before);
		// 1 minute 30 seconds is 90 s, so the trigger lies 90,000 ms after the start time.
		assertEquals(90000L, TimerHelper.getTriggerTime(timer) - timer.startTime);
		View row = list.adapter.getView(0, null, list.listView);
		assertEquals("Tea", ((TextView) row.findViewById(R.id.timer_label)).getText().toString());
		// The duration is written as hours, minutes and seconds: 1 minute 30 seconds gives
		// 00:01:30.
		assertEquals("00:01:30", ((TextView) row.findViewById(R.id.timer_duration)).getText().toString());
	}

	@Test
	public void editTimer() {
		Timer timer = addTimer(5, "Eggs");
		ContentValues started = new ContentValues();
		// Backdating the start by one minute means the later startTime check proves the edit
		// restarted the timer rather than keeping the old start.
		started.put("starttime", System.currentTimeMillis() - 60000L);
		context.getContentResolver().update(ContentUris.withAppendedId(TimerColumns.CONTENT_URI, timer.id),
				started, null, null);
		TimerListFragment list = showTimers(1);
		// Clicking the row with its id opens the editor for this timer, and editAndSave then picks
		// up that editor.
		list.listView.performItemClick(list.listView.getChildAt(0), 0, timer.id);
		long before = System.currentTimeMillis();
		// With no label passed, the label field is left alone, so the saved row must keep "Eggs"
		// while minutes go from 5 to 2.
		editAndSave(2, 0, null);
		main.pause().resume();
		TestUtil.waitFor(() -> list.listView.getCount() == 1);
		assertEquals(timer.id, list.listView.getItemIdAtPosition(0));
		Timer saved = storedAndArmed(timer.id, before);
		assertEquals(2, saved.minutes);
		assertEquals("Eggs", saved.message);
	}

	@Test
	public void deleteCheckedTimers() {
		Timer a = addTimer(1, "A");
		Timer b = addTimer(2, "B");
		Timer c = addTimer(3, "C");
		TimerListFragment list = showTimers(3);
		// The long click starts the action mode with row 0 checked; the item click adds row 2, and
		// the title reads checked over total.
		list.listView.getChildAt(0).performLongClick();
		list.listView.performItemClick(list.listView.getChildAt(2), 2, c.id);
		assertEquals("2/3", list.actionMode.getTitle().toString());
		View delete = list.getView().findViewById(R.id.btn_delete_timer);

		delete.performClick();
		// The negative button leaves both checked rows in place and keeps the selection for the
		// second delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(TimerHelper.loadTimer(context.getContentResolver(), a.id));
		assertNotNull(TimerHelper.loadTimer(context.getContentResolver(), c.id));

		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(TimerHelper.loadTimer(context.getContentResolver(), a.id));
		assertNull(TimerHelper.loadTimer(context.getContentResolver(), c.id));
		assertNotNull(TimerHelper.loadTimer(context.getContentResolver(), b.id));
		// A confirmed delete also ends the action mode.
		assertNull(list.actionMode);
		TestUtil.waitFor(() -> list.listView.getCount() == 1);
	}

	@Test
	public void startTimerToast() {
		Timer timer = new Timer();
		timer.minutes = 1;
		timer.second = 30;
		// Half a second of slack, so the whole seconds left are not cut by the time the test takes.
		timer.startTime = System.currentTimeMillis() + 500;
		SetTimerActivity.startTimer(context, timer);
		ShadowLooper.idleMainLooper();
		// One minute gives the singular "minute", and the half-second slack keeps the remaining
		// time from dropping to 1:29.
		assertEquals("Timer set for 1 minute and 30 seconds from now.", ShadowToast.getTextOfLatestToast());
		// Zero minutes are left out of the toast, giving "2 hours and 5 seconds".
		timer.hour = 2;
		timer.minutes = 0;
		timer.second = 5;
		SetTimerActivity.startTimer(context, timer);
		ShadowLooper.idleMainLooper();
		assertEquals("Timer set for 2 hours and 5 seconds from now.", ShadowToast.getTextOfLatestToast());
	}
}
