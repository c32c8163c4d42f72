/*
 * Shows the preference screen inflated from R.xml.preferences; the framework saves each change as
 * the user makes it.
 */
package com.telrelix.alarmclock.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.avzaker.alarmclock.R;

/**
 * Preferences the editors read from the default SharedPreferences: "alarm_vibrate".
 */
public class SettingsActivity extends SherlockPreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
