package com.telrelix.alarmclock.activity;

import android.content.DialogInterface;

/**
 * Dialog click listener for rate this application dialog.
 */
class RateDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	RateDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.rateApp();
	}
}
