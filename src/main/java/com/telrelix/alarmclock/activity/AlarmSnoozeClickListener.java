/*
 * Forwards any click on the view it is attached to straight to the alert screen's snooze method.
 */
package com.telrelix.alarmclock.activity;

import android.view.View;

/**
 * Click listener that snoozes the alert.
 */
class AlarmSnoozeClickListener implements View.OnClickListener {

	final AlarmAlertFullScreen screen;

	AlarmSnoozeClickListener(AlarmAlertFullScreen alarm) {
		this.screen = alarm;
	}

	@Override
	public void onClick(View v) {
		screen.snooze();
	}
}
