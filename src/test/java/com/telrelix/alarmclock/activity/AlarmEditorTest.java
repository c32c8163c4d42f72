/*
 * Drives SetAlarmActivity as a user would. MainActivity's list or new-alarm button yields the
 * start intent, which is replayed into the controller field. The helpers then read views, click
 * and turn the picker through that activity. Results are checked in the content provider through
 * Alarms and in AlarmManager's shadow. Expected alert times come from
 * AlarmHelper.getNextOccurrence. Each test starts from an empty store, so the first inserted row
 * is expected to get id 1.
 */
package com.telrelix.alarmclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.Alarms;
import com.telrelix.alarmclock.TestUtil;
import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.helper.AlarmHelper;

import net.simonvt.timepicker.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * SetAlarmActivity opened from the alarm list, and its save, cancel and
 * recreation rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditorTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<SetAlarmActivity> controller;

	@After
	public void awaitLoaders() {
		TestUtil.awaitLoaders();
	}

	/**
	 * MainActivity with its alarm list drawn.
	 */
	private ListView showList(int rows) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.list_alarmclock);
		// Both counts are awaited. The adapter count is right once the loader delivers, but the
		// rows must also be laid out before getChildAt can tap them.
		TestUtil.waitFor(() -> list.getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	private void openEditor(Intent intent) {
		// Checks that the captured intent targets the editor before it is replayed.
		assertEquals(SetAlarmActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(SetAlarmActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
	}

	private void openEditor(int alarmId) {
		// Opens the editor with the stored Alarm under the same extra key the list puts on its
		// intent, as tappedRowIsEditedInPlace checks.
		openEditor(new Intent(context, SetAlarmActivity.class).putExtra("intent.extra.alarm",
				AlarmHelper.getAlarmById(context.getContentResolver(), alarmId)));
	}

	private View view(int id) {
		return controller.get().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * In the time panel: the picker turned to the time, then the label typed.
	 */
	private void setTimeAndLabel(int hour, int minutes, String label) {
		TimePicker picker = (TimePicker) view(R.id.alarm_timePicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minutes);
		((EditText) view(R.id.alarm_label)).setText(label);
	}

	/**
	 * Opens the repeat panel and taps these days (0 is Monday).
	 */
	private void tapDays(int... days) {
		click(R.id.btn_repeat);
		ListView list = (ListView) view(R.id.list_repeat);
		for (int day : days) {
			// The child view at the day's index is passed as the clicked view, with the same index
			// as its position.
			list.performItemClick(list.getChildAt(day), day, list.getItemIdAtPosition(day));
		}
	}

	private static void assertAlarm(Alarm alarm, int hour, int minutes, int days, String label, boolean enabled) {
		assertEquals(hour, alarm.hour);
		assertEquals(minutes, alarm.minutes);
		// Repeat days are compared through getCoded(), the mask where bit i is day i counted from
		// Monday. For example, Tue and Thu give 2 | 8 = 10.
		assertEquals(days, alarm.daysOfWeek.getCoded());
		assertEquals(label, alarm.message);
		assertEquals(enabled, alarm.enabled);
	}

	/**
	 * New-alarm button, time, label, two repeat days, silent from the ringtone dialog, save:
	 * the row holds those values, enabled, and the alert is set at its next time.
	 */
	@Test
	public void newAlarmIsSavedEnabledAndArmed() {
		ListView list = showList(0);
		MainActivity main = (MainActivity) list.getContext();
		main.findViewById(R.id.btn_new_alarm).performClick();
		openEditor(Shadows.shadowOf(main).getNextStartedActivity());

		setTimeAndLabel(6, 45, "Wake up");
		assertEquals("6:45 AM", text(R.id.tv_timepick));
		tapDays(1, 3);
		assertEquals("Tue, Thu", text(R.id.tv_repeat_day));
		click(R.id.btn_ringtone);
		// Item 0 of the ringtone dialog is the silent choice, which stores a null alert.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Silent", text(R.id.tv_ringtone));
		click(R.id.alarm_save);

		assertTrue(controller.get().isFinishing());
		assertEquals(1, Alarms.count(context));
		// Id 1 is the first row of the empty store.
		Alarm alarm = Alarms.get(context, 1);
		assertAlarm(alarm, 6, 45, 2 | 8, "Wake up", true);
		assertNull(alarm.alert);
		// Vibrate is on because the alarm_vibrate setting is ticked by default, as SettingsTest
		// shows.
		assertTrue(alarm.vibrate);
		// Alarms.alert also proves that this is the only alert set.
		assertEquals(AlarmHelper.getNextOccurrence(6, 45, new Alarm.DaysOfWeek(2 | 8)).getTimeInMillis(),
				Alarms.alert(context));
	}

	/**
	 * A tapped row opens the editor on that alarm; save updates that row (a label cleared
	 * to "" stays "") and re-arms the alert at its new time.
	 */
	@Test
	public void tappedRowIsEditedInPlace() {
		int id = Alarms.add(context, 7, 0, 0, "Gym", true);
		Alarms.add(context, 8, 0, 0, "Work", false);
		ListView list = showList(2);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent intent = Shadows.shadowOf((MainActivity) list.getContext()).getNextStartedActivity();
		assertEquals(id, ((Alarm) intent.getParcelableExtra("intent.extra.alarm")).id);
		openEditor(intent);
		assertEquals("Gym", text(R.id.alarm_label));
		assertEquals("7:00 AM", text(R.id.tv_timepick));

		// The label is cleared on purpose: an empty label must be saved as "", not replaced by a
		// default or by null.
		setTimeAndLabel(7, 30, "");
		click(R.id.alarm_save);
		assertEquals(2, Alarms.count(context));
		assertAlarm(Alarms.get(context, id), 7, 30, 0, "", true);
		// There is only one alert because the other row is disabled and sets none.
		assertEquals(AlarmHelper.getNextOccurrence(7, 30, new Alarm.DaysOfWeek(0)).getTimeInMillis(),
				Alarms.alert(context));
	}

	/**
	 * Cancel on an opened alarm and back on a new one store nothing.
	 */
	@Test
	public void cancelAndBackDiscardEdits() {
		int id = Alarms.add(context, 7, 0, 0, "Gym", true);
		openEditor(id);
		setTimeAndLabel(9, 10, "Run");
		// Cancel on an existing alarm must leave its stored values untouched, even though the
		// picker and the label were changed.
		click(R.id.alarm_cancel);
		assertTrue(controller.get().isFinishing());

		openEditor(new Intent(context, SetAlarmActivity.class));
		setTimeAndLabel(9, 10, "Run");
		// Back on a new alarm must insert no row, so the count stays at the one row added earlier.
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());

		assertEquals(1, Alarms.count(context));
		assertAlarm(Alarms.get(context, id), 7, 0, 0, "Gym", true);
	}

	/**
	 * Unsaved days, time and label come back after recreation, in the panel too, and saving keeps
	 * the opened alarm's enabled state (off) and ends its snooze.
	 */
	@Test
	public void unsavedEditsSurviveRecreation() {
		int id = Alarms.add(context, 7, 0, 0, "Gym", false);
		// This snooze, ten minutes ahead, is itself an alert. After the disabled alarm is saved,
		// no alert may remain.
		AlarmHelper.setSnoozeAlert(context, id, Alarms.minutesAhead(10).getTimeInMillis());
		openEditor(id);
		tapDays(5);
		// The time panel is open during recreation, so the picker itself must come back at 9:20,
		// not only the summary text.
		click(R.id.btn_timepick);
		setTimeAndLabel(9, 20, "Run");

		controller.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals("9:20 AM", text(R.id.tv_timepick));
		assertEquals("Sat", text(R.id.tv_repeat_day));
		assertEquals("Run", text(R.id.alarm_label));
		TimePicker picker = (TimePicker) view(R.id.alarm_timePicker);
		assertEquals(9, picker.getCurrentHour());
		assertEquals(20, picker.getCurrentMinute());
		click(R.id.alarm_save);
		// 1 << 5 is Saturday, day 5 counted from Monday. Enabled stays false because the opened
		// alarm was off.
		assertAlarm(Alarms.get(context, id), 9, 20, 1 << 5, "Run", false);
		assertTrue(Alarms.alerts(context).isEmpty());
	}
}
