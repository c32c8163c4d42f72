/*
 * Forwards the widget's dismiss callback to the alert screen's dismissAlert, passing false.
 */
package com.telrelix.alarmclock.activity;

import com.telrelix.alarmclock.widget.DismissListener;

class AlarmDismissListener implements DismissListener {

	final AlarmAlertFullScreen screen;

	AlarmDismissListener(AlarmAlertFullScreen alarm) {
		this.screen = alarm;
	}

	@Override
	public void onDismiss() {
		screen.dismissAlert(false);
	}

}
