/*
 * Routes alarm and timer broadcasts to the full-screen alert. Snooze and dismiss actions act on
 * the screen at once. A killed action dismisses the screen, passing true, only when the
 * broadcast's alarm or timer id matches the one the screen is showing. Timer snooze and any
 * unlisted action are ignored.
 */
package com.telrelix.alarmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.entity.Timer;
import com.telrelix.alarmclock.helper.Logger;

/**
 * Broadcast receiver that snoozes or dismisses the alert screen on alarm and
 * timer broadcasts.
 */
class AlarmAlertReceiver extends BroadcastReceiver {
	final AlarmAlertFullScreen alertScreen;

	AlarmAlertReceiver(AlarmAlertFullScreen alertScreen) {
		this.alertScreen = alertScreen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.telrelix.alarmclock.ALARM_SNOOZE")) {
			alertScreen.snooze();
		} else if (action.equals("com.telrelix.alarmclock.ALARM_DISMISS")) {
			alertScreen.dismissAlert(false);
		} else if (action.equals("alarm_killed")) {
			Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");
			Logger.debug("AlarmAlertFullScreen", "ALARM_KILLED---> mAlarm:"
					+ this.alertScreen.alarm);
			// A missing extra, no current alarm, or a different id returns early, so a kill for
			// another alarm does not close this screen.
			if (alarm == null || this.alertScreen.alarm == null
					|| this.alertScreen.alarm.id != alarm.id) {
				return;
			}

			alertScreen.dismissAlert(true);
		} else if (action.equals("com.telrelix.alarmclock.TIMER_SNOOZE")) {
			// Timer snooze is not handled here.
		} else if (action.equals("com.telrelix.alarmclock.TIMER_DISMISS")) {
			alertScreen.dismissAlert(false);
		} else if (action.equals("timer_killed")) {
			Timer timer = intent.getParcelableExtra("intent.extra.timer");
			// Same id check as the alarm case, applied to the screen's timer.
			if (timer == null || alertScreen.timer == null
					|| alertScreen.timer.id != timer.id) {
				return;
			}
			alertScreen.dismissAlert(true);
		}
	}
}
