/*
 * Unticks the vibrate preference through SettingsActivity's list, as a tap would. It then saves an
 * unedited new alarm in SetAlarmActivity and reads the stored row, to show that the editor picks
 * up the current setting.
 */
package com.telrelix.alarmclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.Alarms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The vibrate setting and the alarm editor that reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * "alarm_vibrate" shows ticked by default; unticked from the screen's list, a new alarm saved
	 * afterwards stores vibrate 0.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void untickedVibrateGivesAlarmsWithoutVibration() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		CheckBoxPreference vibrate = (CheckBoxPreference) settings.findPreference("alarm_vibrate");
		assertTrue(vibrate.isChecked());
		ListView list = settings.getListView();
		// The vibrate box must be the list's first item, so clicking position 0 toggles it.
		assertEquals(vibrate, list.getItemAtPosition(0));
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertFalse(vibrate.isChecked());

		// An editor started without an alarm extra saves a new alarm, which is the first row and
		// so has id 1.
		SetAlarmActivity editor = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
		editor.findViewById(R.id.alarm_save).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(Alarms.get(context, 1).vibrate);
	}
}
