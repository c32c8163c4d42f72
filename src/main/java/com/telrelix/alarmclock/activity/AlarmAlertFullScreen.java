/*
 * Shows the alert of a ringing alarm or timer and ends it. onCreate wires the snooze and dismiss
 * controls, reads the intent through showAlert and registers AlarmAlertReceiver for the snooze,
 * dismiss and killed broadcasts of both kinds. showAlert fills alarm or timer, which snooze,
 * dismissAlert and the receiver then read, so it has to run before any of them. Snoozing re-arms
 * the alarm and swaps its notification. Dismissing stops AlertService unless the service already
 * ended the alert, then cancels the alert notification, releases the wake lock and finishes.
 * onDestroy unregisters the receiver that onCreate registered.
 */
package com.telrelix.alarmclock.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.entity.Timer;
import com.telrelix.alarmclock.helper.AlarmHelper;
import com.telrelix.alarmclock.helper.Logger;
import com.telrelix.alarmclock.helper.TimerHelper;
import com.telrelix.alarmclock.helper.WakeLockHelper;
import com.telrelix.alarmclock.receiver.AlarmReceiver;
import com.telrelix.alarmclock.service.AlertService;
import com.telrelix.alarmclock.widget.DismissButton;

import java.util.Calendar;

/**
 * The alert screen of a ringing alarm or timer, shown over the lock screen. Opened with
 * "intent.extra.alarm" or "intent.extra.timer"; snooze is offered for alarms only.
 */
public class AlarmAlertFullScreen extends Activity {

	private static final String TAG = "AlarmAlertFullScreen";

	/**
	 * No snooze preference exists, so the snooze time is fixed.
	 */
	private static final int SNOOZE_MINUTES = 10;

	/**
	 * What is shown; one of the two is non-null. AlarmAlertReceiver reads them.
	 */
	Alarm alarm = null;
	Timer timer = null;

	/**
	 * Kept so onDestroy can unregister the same instance that onCreate registered.
	 */
	private AlarmAlertReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the window over the keyguard, dismisses a non-secure keyguard, turns the screen on
		// and keeps it on while the alert is up.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.alarm_alert);

		// The buttons exist only after setContentView above, and both listeners get this activity.
		findViewById(R.id.alert_snooze).setOnClickListener(new AlarmSnoozeClickListener(this));
		((DismissButton) findViewById(R.id.alert_dismiss))
				.setDismissListener(new AlarmDismissListener(this));
		// showAlert runs before the receiver is registered, so alarm or timer is already set by
		// the time a broadcast can reach AlarmAlertReceiver.
		showAlert(getIntent());

		// One screen serves either kind, so it listens for the alarm and the timer actions
		// whatever it currently shows.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrelix.alarmclock.ALARM_SNOOZE");
		filter.addAction("com.telrelix.alarmclock.ALARM_DISMISS");
		filter.addAction("alarm_killed");
		filter.addAction("com.telrelix.alarmclock.TIMER_SNOOZE");
		filter.addAction("com.telrelix.alarmclock.TIMER_DISMISS");
		filter.addAction("timer_killed");
		receiver = new AlarmAlertReceiver(this);
		registerReceiver(receiver, filter);
	}

	/**
	 * A new alert opens this single screen again; it then shows the new alarm or timer.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent does not change what getIntent returns, so setIntent keeps it in step with
		// the alert shown.
		setIntent(intent);
		showAlert(intent);
	}

	/**
	 * Reads the alarm or timer from the intent and shows its label and time.
	 */
	private void showAlert(Intent intent) {
		// Both fields are read anew, which clears what the previous intent set: an intent with an
		// alarm leaves timer null even if the last intent carried a timer.
		alarm = intent.getParcelableExtra("intent.extra.alarm");
		timer = alarm == null ? (Timer) intent.getParcelableExtra("intent.extra.timer") : null;
		Logger.debug(TAG, "showAlert()--->alarm:" + alarm + " timer:" + timer);

		TextView labelText = (TextView) findViewById(R.id.alert_label);
		TextView timeText = (TextView) findViewById(R.id.alert_time);
		View snoozeButton = findViewById(R.id.alert_snooze);
		// With neither extra, both fields stay null and the views keep their earlier text.
		if (alarm != null) {
			labelText.setText(alarm.message);
			timeText.setText(AlarmHelper.getFormattedAlarmTime(this, alarm.hour, alarm.minutes,
					alarm.daysOfWeek));
			snoozeButton.setVisibility(View.VISIBLE);
		} else if (timer != null) {
			labelText.setText(timer.message);
			timeText.setText(TimerHelper.formatTimer(this, timer));
			// Timers cannot be snoozed.
			snoozeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Arms the alarm again in SNOOZE_MINUTES and posts the snooze notification under the alarm's
	 * id, in place of its alert notification; tapping it sends "cancel_snooze" to AlarmReceiver.
	 * Does nothing for a timer.
	 */
	void snooze() {
		if (alarm == null) {
			return;
		}
		// Example: with now at 1,000,000 ms, time is 1,000,000 + 10 * 60 * 1000 = 1,600,000 ms.
		// The 1000L makes the product a long.
		long time = System.currentTimeMillis() + SNOOZE_MINUTES * 60 * 1000L;
		AlarmHelper.setSnoozeAlert(this, alarm.id, time);

		// The calendar is only used to format the snooze time for the notification text.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		Intent cancelSnooze = new Intent(this, AlarmReceiver.class);
		cancelSnooze.setAction("cancel_snooze");
		cancelSnooze.putExtra("intent.extra.alarm", alarm);
		// Using alarm.id as the request code gives each alarm its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier one made for the same alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarm.id, cancelSnooze,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// setAutoCancel removes the notification when it is tapped.
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.stat_notify_alarm)
				.setContentTitle(alarm.message)
				.setContentText(getString(R.string.alarm_notify_snooze_text,
						AlarmHelper.formatTime(this, calendar)))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.getNotification();
		// The alert ends as on dismiss, which also removes the alert notification; the snooze
		// notification then takes the alarm's id.
		dismissAlert(false);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(alarm.id,
				notification);
	}

	/**
	 * killed is true when the alert service ended the alert itself (time limit or a newer
	 * alert); the service is then not stopped, as it may already play the newer alert.
	 */
	void dismissAlert(boolean killed) {
		if (!killed) {
			stopService(new Intent(this, AlertService.class));
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancel(alarm != null ? alarm.id : timer.getNotificationId());
		// The same wake lock is also released in AlertService.onDestroy.
		WakeLockHelper.releaseWakeLock();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the destroyed activity would leak
		// the receiver.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
