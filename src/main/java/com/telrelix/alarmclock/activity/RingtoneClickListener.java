package com.telrelix.alarmclock.activity;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener for ringtone selection. If the position is 0,
 * we're creating a silent alarm.
 */
class RingtoneClickListener implements DialogInterface.OnClickListener {
	final SetAlarmActivity activity;

	RingtoneClickListener(SetAlarmActivity activity) {
		this.activity = activity;
	}

	/**
	 * Positions follow the dialog items: 0 silent, 1 system list, 2 custom list. Any other value
	 * does nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// Created a silent alarm, so set the ringtone string to null.
			activity.onUriSelected(null);
			// Choosing silent always turns vibration on.
			activity.vibrateEnabled = true;
			break;
		case 1:
			activity.showRingtoneFragment();
			activity.slideOutOperationBar();
			break;
		case 2:
			activity.showCustomRingtoneFragment();
			activity.slideOutOperationBar();
			break;
		}
	}
}
