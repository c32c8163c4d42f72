/*
 * Plays one alert at a time. onStartCommand takes an alarm or timer from an ALARM_ALERT or
 * TIMER_ALERT intent, ends any alert already playing, starts sound and vibration, and schedules
 * killer. Both killer and a replacing start go through sendKillBroadcast, which reports the
 * current alert to the app before the fields change. stop undoes play and the time limit, and
 * onDestroy calls it before releasing the wake lock.
 */
package com.telrelix.alarmclock.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.entity.Timer;
import com.telrelix.alarmclock.helper.Logger;
import com.telrelix.alarmclock.helper.WakeLockHelper;

/**
 * Plays the alert sound of an alarm or timer in a loop and vibrates, until it is stopped or the
 * time limit runs out. Started by AlarmReceiver (ALARM_ALERT) and TimerReceiver (TIMER_ALERT).
 */
public class AlertService extends Service {

	private static final String TAG = "AlertService";

	/**
	 * The alert stops by itself after this many minutes.
	 */
	static final int ALARM_TIMEOUT_MINUTES = 10;

	/**
	 * Vibrator patterns start with a delay, so this is off for 500 ms, then on for 500 ms.
	 */
	private static final long[] VIBRATE_PATTERN = new long[] { 500, 500 };

	private MediaPlayer player = null;
	private Vibrator vibrator = null;
	/**
	 * Created along with the service on the main thread, so killer runs there.
	 */
	private final Handler handler = new Handler();

	/**
	 * What is alerting now; at most one of the two is non-null.
	 */
	private Alarm alarm = null;
	private Timer timer = null;
	/**
	 * Used only to report how many minutes an alarm rang.
	 */
	private long startTime;

	private final Runnable killer = new Runnable() {
		@Override
		public void run() {
			Logger.debug(TAG, "Alert killed after " + ALARM_TIMEOUT_MINUTES + " minutes");
			// Sent before stopSelf, while alarm or timer still names the alert that is ending.
			sendKillBroadcast();
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null action and falls into the error branch below.
		String action = intent == null ? null : intent.getAction();
		Alarm newAlarm = null;
		Timer newTimer = null;
		if ("com.telrelix.alarmclock.ALARM_ALERT".equals(action)) {
			newAlarm = intent.getParcelableExtra("intent.extra.alarm");
		} else if ("com.telrelix.alarmclock.TIMER_ALERT".equals(action)) {
			newTimer = intent.getParcelableExtra("intent.extra.timer");
		}
		if (newAlarm == null && newTimer == null) {
			Logger.error(TAG, "No alarm or timer to alert: " + action);
			stopSelf();
			return START_NOT_STICKY;
		}

		// A new alert replaces the one playing; the replaced one is reported as killed, so its
		// notification and alert screen go away.
		if (alarm != null || timer != null) {
			sendKillBroadcast();
		}
		// stop runs even for a first alert; with nothing playing it only removes any pending
		// killer and cancels vibration.
		stop();

		alarm = newAlarm;
		timer = newTimer;
		startTime = System.currentTimeMillis();
		if (alarm != null) {
			play(alarm.alert, alarm.vibrate);
		} else {
			play(timer.alert, timer.vibrate);
		}
		// Example: 10 * 60 * 1000L = 600,000 ms until killer runs. A newer alert removes this
		// posting in stop, so each alert gets its full time.
		handler.postDelayed(killer, ALARM_TIMEOUT_MINUTES * 60 * 1000L);
		// START_NOT_STICKY means the system does not restart the service with a null intent if its
		// process is killed.
		return START_NOT_STICKY;
	}

	/**
	 * A null alert is silent. A sound that cannot be played is logged and skipped.
	 */
	private void play(Uri alert, boolean vibrate) {
		if (alert != null) {
			// A new player for each alert, since stop has released the previous one.
			player = new MediaPlayer();
			try {
				// The stream type only takes effect when it is set before preparing.
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
				player.setDataSource(this, alert);
				player.setLooping(true);
				player.prepare();
				player.start();
			} catch (Exception e) {
				// On failure player stays set, so stop still releases it, and the vibration below
				// still runs.
				Logger.error(TAG, "Failed to play " + alert + ": " + e.getMessage());
			}
		}
		if (vibrate) {
			// Repeat from index 0 until cancelled.
			vibrator.vibrate(VIBRATE_PATTERN, 0);
		}
	}

	/**
	 * Stops the sound, the vibration and the time limit.
	 */
	private void stop() {
		// Removing the pending killer keeps an old time limit from ending a newer alert.
		handler.removeCallbacks(killer);
		if (player != null) {
			// release is allowed in every state, even after a failed prepare.
			player.release();
			player = null;
		}
		vibrator.cancel();
	}

	/**
	 * Sends "alarm_killed" or "timer_killed" for what is alerting now, only to this app.
	 */
	private void sendKillBroadcast() {
		Intent killed;
		if (alarm != null) {
			// Example: 599,000 ms since the start gives 599000 / 60000f ≈ 9.98, which rounds to
			// 10.
			int minutes = Math.round((System.currentTimeMillis() - startTime) / 60000f);
			killed = new Intent("alarm_killed");
			killed.putExtra("intent.extra.alarm", alarm);
			killed.putExtra("alarm_killed_timeout", minutes);
		} else {
			killed = new Intent("timer_killed");
			killed.putExtra("intent.extra.timer", timer);
		}
		// The killed actions are among those AlarmAlertFullScreen registers for.
		killed.setPackage(getPackageName());
		sendBroadcast(killed);
	}

	@Override
	public void onDestroy() {
		// Sound and vibration end before the wake lock is let go.
		stop();
		// The CPU wake lock AlarmReceiver and TimerReceiver took for the alert is not needed once
		// it ends, also when no alert screen was shown to release it.
		WakeLockHelper.releaseWakeLock();
		super.onDestroy();
	}
}
