/*
 * Handles the timer ringtone dialog choice. Choice 0 makes the timer silent with vibration on, 1
 * or 2 opens the system or custom ringtone fragment and hides the operation bar, and any other
 * value does nothing.
 */
package com.telrelix.alarmclock.activity;

import android.content.DialogInterface;

class TimerRingtoneDialogListener implements DialogInterface.OnClickListener {
	final SetTimerActivity activity;

	TimerRingtoneDialogListener(SetTimerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			activity.onUriSelected(null);
			activity.vibrate = true;
			break;
		case 1:
			activity.showSystemRingtoneFragment();
			activity.slideOutOperationBar();
			break;
		case 2:
			activity.showCustomRingtoneFragment();
			activity.slideOutOperationBar();
			break;
		}
	}

}
