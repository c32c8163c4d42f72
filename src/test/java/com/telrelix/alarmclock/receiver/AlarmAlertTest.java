/*
 * Robolectric tests for what happens when an alarm or a timer goes off: its alert broadcast,
 * AlertService's sound and vibration, the notification, and the AlarmAlertFullScreen screen with
 * its dismiss, snooze and time-limit exits. Alarms are added through AlarmHelper and timers
 * through TimerHelper, which arm them in the AlarmManager shadow. fire and deliver send the alert
 * and then drain the main looper and background work. openScreen builds the alert screen from the
 * notification's content intent, and assertClosed tears it down again, so each scenario inside a
 * test starts with no screen open.
 */
package com.telrelix.alarmclock.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.TestUtil;
import com.telrelix.alarmclock.activity.AlarmAlertFullScreen;
import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.entity.Timer;
import com.telrelix.alarmclock.helper.AlarmHelper;
import com.telrelix.alarmclock.helper.TimerHelper;
import com.telrelix.alarmclock.service.AlertService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * An alarm or a timer goes off (receivers, AlertService) and its alert screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmAlertTest {

	/**
	 * Action of the intent inside the alarm's PendingIntent; armed picks the alarm alert out by
	 * this action.
	 */
	private static final String ALERT = "com.telrelix.alarmclock.ALARM_ALERT";

	private final Application context = RuntimeEnvironment.getApplication();
	private final ShadowApplication app = shadowOf(context);
	/**
	 * Fields are shadows over the application's real services, so what the app schedules and posts
	 * can be read back directly.
	 */
	private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Adds an enabled alarm with a sound, the given minutes from now, as the editor does.
	 */
	private Alarm addAlarm(int minutesAhead, int days) {
		// Hour and minute are taken from now plus minutesAhead, with seconds dropped; a days value
		// of 0 makes a one-off alarm.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutesAhead);
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = c.get(Calendar.HOUR_OF_DAY);
		alarm.minutes = c.get(Calendar.MINUTE);
		alarm.daysOfWeek = new Alarm.DaysOfWeek(days);
		alarm.message = "Wake up";
		// No media provider is set up in these tests, so this URI only has to reach the player;
		// alarmGoesOff's media info provider answers any source.
		alarm.alert = Uri.parse("content://media/internal/audio/media/7");
		AlarmHelper.addAlarm(context, alarm);
		return alarm;
	}

	/**
	 * The pending ALARM_ALERT, or null.
	 */
	private ScheduledAlarm armed() {
		// Scans every scheduled alarm rather than the next one, because other alarms may be
		// scheduled too; returns the first match.
		for (ScheduledAlarm scheduled : alarmManager.getScheduledAlarms()) {
			if (ALERT.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
				return scheduled;
			}
		}
		return null;
	}

	/**
	 * AlarmManager delivers the alert; returns the intent it sent.
	 */
	private Intent fire(ScheduledAlarm scheduled) {
		// The intent is read before firing, so callers can deliver it again later to raise the
		// same alert once more.
		Intent sent = shadowOf(scheduled.operation).getSavedIntent();
		alarmManager.fireAlarm(scheduled);
		ShadowLooper.idleMainLooper();
		// Idling runs the receiver, and TestUtil.awaitBackground waits for background work, so the
		// service start, notification and row changes can be checked right after.
		TestUtil.awaitBackground();
		return sent;
	}

	private void deliver(Intent intent) {
		context.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		TestUtil.awaitBackground();
	}

	/**
	 * Opens the alert screen with the content intent of the notification.
	 */
	private ActivityController<AlarmAlertFullScreen> openScreen(int notificationId) {
		// The notification id is the alarm id for alarms and the timer's getNotificationId for
		// timers.
		Intent intent = shadowOf(notifications.getNotification(notificationId).contentIntent).getSavedIntent();
		return Robolectric.buildActivity(AlarmAlertFullScreen.class, intent).setup();
	}

	private void assertClosed(ActivityController<AlarmAlertFullScreen> screen, int notificationId) {
		assertNull(notifications.getNotification(notificationId));
		assertTrue(screen.get().isFinishing());
		// Driving the screen down to destroy releases it before the next scenario opens a new one.
		screen.pause().stop().destroy();
	}

	private void assertAlertStopped() {
		// getNextStoppedService consumes the recorded stop, so each dismiss or snooze must stop
		// AlertService once.
		assertEquals(AlertService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	private String text(ActivityController<AlarmAlertFullScreen> screen, int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	@Test
	public void alarmGoesOff() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every data source reports 60 s of audio, so alert players can prepare; the create
		// listener collects them so playback can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		// One-off: sound and vibration start, the notification opens the alert screen, the alarm goes off.
		Alarm once = addAlarm(2, 0);
		fire(armed());
		Intent play = app.getNextStartedService();
		assertEquals(ALERT, play.getAction());
		assertEquals(context.getPackageName(), play.getPackage());
		// Robolectric does not run started services, so AlertService is built by hand with the
		// intent the receiver started.
		Robolectric.buildService(AlertService.class, play).create().startCommand(0, 1);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The vibration pattern is 500 ms then 500 ms.
		assertArrayEquals(new long[] { 500, 500 }, shadowOf(vibrator).getPattern());
		assertTrue(players.get(0).isPlaying());
		Intent screen = shadowOf(notifications.getNotification(once.id).fullScreenIntent).getSavedIntent();
		assertEquals(AlarmAlertFullScreen.class.getName(), screen.getComponent().getClassName());
		assertEquals(once.id, ((Alarm) screen.getParcelableExtra("intent.extra.alarm")).id);
		// Once fired, a one-off alarm is disabled and no alarm alert stays scheduled.
		assertFalse(AlarmHelper.getAlarmById(context.getContentResolver(), once.id).enabled);
		assertNull(armed());

		// Repeating (this minute, every day): stays on and is armed again for tomorrow.
		Alarm daily = addAlarm(0, 0x7f);
		fire(armed());
		assertTrue(AlarmHelper.getAlarmById(context.getContentResolver(), daily.id).enabled);
		assertEquals(AlarmHelper.computeAlarmTime(daily), armed().triggerAtTime);

		// 31 minutes late is stale: nothing starts, but a one-off alarm still goes off.
		Alarm stale = addAlarm(2, 0);
		// An alarm time 31 minutes in the past makes the delivery stale; the alarm goes in as
		// marshalled Parcel bytes under "intent.extra.alarm_raw".
		stale.alarmTime = System.currentTimeMillis() - 31 * 60 * 1000L;
		Parcel parcel = Parcel.obtain();
		stale.writeToParcel(parcel, 0);
		// Earlier scenarios have already started the service, so the record is cleared to let
		// assertNull prove that nothing starts this time.
		app.clearStartedServices();
		deliver(new Intent(ALERT).setPackage(context.getPackageName()).putExtra("intent.extra.alarm_raw", parcel.marshall()));
		assertNull(app.getNextStartedService());
		assertNull(notifications.getNotification(stale.id));
		assertFalse(AlarmHelper.getAlarmById(context.getContentResolver(), stale.id).enabled);
	}

	@Test
	public void alarmAlertScreen() {
		Alarm alarm = addAlarm(2, 0);
		Intent alert = fire(armed());

		// Label and time shown; the service's time limit closes it with "alarm_killed".
		ActivityController<AlarmAlertFullScreen> screen = openScreen(alarm.id);
		assertEquals("Wake up", text(screen, R.id.alert_label));
		assertEquals(AlarmHelper.getFormattedAlarmTime(context, alarm.hour, alarm.minutes, alarm.daysOfWeek),
				text(screen, R.id.alert_time));
		Robolectric.buildService(AlertService.class, app.getNextStartedService()).create().startCommand(0, 1);
		// Advancing the looper ten minutes runs the service's delayed time limit, which closes the
		// alert screen and removes its notification.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		TestUtil.awaitBackground();
		assertClosed(screen, alarm.id);

		// Delivering the saved intent again raises the same alarm, so each exit path starts from a
		// fresh alert.
		deliver(alert);
		screen = openScreen(alarm.id);
		screen.get().findViewById(R.id.alert_dismiss).performClick();
		assertAlertStopped();
		assertClosed(screen, alarm.id);

		// Snooze: armed again in 10 minutes, the snooze notification replaces the alert's.
		deliver(alert);
		screen = openScreen(alarm.id);
		long before = System.currentTimeMillis();
		screen.get().findViewById(R.id.alert_snooze).performClick();
		long snoozeTime = armed().triggerAtTime;
		// A snooze is 600,000 ms, ten minutes, so the trigger must fall between ten minutes after
		// the click started and ten minutes after it ended.
		assertTrue(snoozeTime >= before + 600000L && snoozeTime <= System.currentTimeMillis() + 600000L);
		assertAlertStopped();
		Notification snoozed = notifications.getNotification(alarm.id);
		assertTrue(shadowOf(snoozed).getContentText().toString().startsWith("Snoozing until"));
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();

		// Tapping it sends "cancel_snooze": snooze and notification gone.
		deliver(shadowOf(snoozed.contentIntent).getSavedIntent());
		// The snooze time is kept in the "AlarmClock" preferences under "snooze_time" plus the
		// alarm id; cancelling removes that key.
		assertFalse(context.getSharedPreferences("AlarmClock", Context.MODE_PRIVATE).contains("snooze_time" + alarm.id));
		assertNull(notifications.getNotification(alarm.id));
		assertNull(armed());

		deliver(alert);
		screen = openScreen(alarm.id);
		deliver(new Intent("com.telrelix.alarmclock.ALARM_SNOOZE"));
		// The snooze broadcast re-arms near the earlier snooze time; a 60,000 ms delta allows for
		// time passing between the two snoozes.
		assertEquals(snoozeTime, armed().triggerAtTime, 60000L);
		assertAlertStopped();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		deliver(alert);
		screen = openScreen(alarm.id);
		deliver(new Intent("com.telrelix.alarmclock.ALARM_DISMISS"));
		assertAlertStopped();
		assertClosed(screen, alarm.id);
	}

	@Test
	public void timerGoesOff() {
		Timer timer = new Timer();
		timer.enabled = true;
		timer.minutes = 1;
		timer.message = "Tea";
		TimerHelper.insertTimer(context, timer);
		// The timer's alert and screen use this notification id, not timer.id.
		int id = timer.getNotificationId();

		// "cancel_delay_timer" with the timer re-arms its alert.
		ScheduledAlarm armed = alarmManager.getNextScheduledAlarm();
		deliver(new Intent("cancel_delay_timer").setPackage(context.getPackageName()).putExtra("intent.extra.timer", timer));
		assertEquals(armed.triggerAtTime, alarmManager.peekNextScheduledAlarm().triggerAtTime);

		// TIMER_ALERT: service started, notification opens the screen (no snooze), the row is deleted.
		Intent alert = fire(alarmManager.peekNextScheduledAlarm());
		Intent play = app.getNextStartedService();
		assertEquals("com.telrelix.alarmclock.TIMER_ALERT", play.getAction());
		assertEquals(context.getPackageName(), play.getPackage());
		assertEquals(timer.id, ((Timer) play.getParcelableExtra("intent.extra.timer")).id);
		Intent fullScreen = shadowOf(notifications.getNotification(id).fullScreenIntent).getSavedIntent();
		assertEquals(AlarmAlertFullScreen.class.getName(), fullScreen.getComponent().getClassName());
		// A timer's row is deleted once it goes off, while its alert keeps running.
		assertNull(TimerHelper.loadTimer(context.getContentResolver(), timer.id));
		ActivityController<AlarmAlertFullScreen> screen = openScreen(id);
		assertEquals("Tea", text(screen, R.id.alert_label));
		// Timers cannot be snoozed, so the snooze button is hidden on their screen.
		assertEquals(View.GONE, screen.get().findViewById(R.id.alert_snooze).getVisibility());

		// Ended by the time limit ("timer_killed"), by dismiss, by TIMER_DISMISS.
		Robolectric.buildService(AlertService.class, play).create().startCommand(0, 1);
		// The timer alert closes at the same ten-minute limit as an alarm.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		TestUtil.awaitBackground();
		assertClosed(screen, id);
		deliver(alert);
		screen = openScreen(id);
		screen.get().findViewById(R.id.alert_dismiss).performClick();
		assertAlertStopped();
		assertClosed(screen, id);
		deliver(alert);
		screen = openScreen(id);
		deliver(new Intent("com.telrelix.alarmclock.TIMER_DISMISS"));
		assertAlertStopped();
		assertClosed(screen, id);
	}
}
