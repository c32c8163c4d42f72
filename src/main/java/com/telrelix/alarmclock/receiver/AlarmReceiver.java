package com.telrelix.alarmclock.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.activity.AlarmAlertFullScreen;
import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.helper.AlarmHelper;
import com.telrelix.alarmclock.helper.BackgroundHandler;
import com.telrelix.alarmclock.helper.Logger;
import com.telrelix.alarmclock.helper.WakeLockHelper;

/**
 * Receives alarm broadcasts, starts the alert service and shows the alarm notification.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * If the alarm is older than STALE_WINDOW seconds, ignore.  It
     * is probably the result of a time or timezone change
     */
    private final static int STALE_WINDOW = 30 * 60;

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Cancels the notification of an alarm that has been killed.
     */
    private void cancelNotification(Context context, Alarm alarm, int timeout) {

        NotificationManager nm = getNotificationManager(context);

        // alarm is null when the extra is missing. The timeout argument is not used.
        if (alarm == null) {
            Logger.debug("AlarmReceiver", "Cannot update notification for killer callback");
            return;
        }
        // The notification id is alarm.id, the same id notify uses in handleIntent, so this
        // removes that alarm's notification.
        nm.cancel(alarm.id);
    }

    /**
     * Runs on a background thread on API 11+ and on the main thread otherwise. The caller holds a
     * wake lock for its whole duration.
     */
    public void handleIntent(Context context, Intent intent) {
        if ("alarm_killed".equals(intent.getAction())) {
            // The alarm has been killed, remove its notification.
            cancelNotification(context, intent.getParcelableExtra("intent.extra.alarm"),
                    intent.getIntExtra("alarm_killed_timeout", -1));
        } else if ("cancel_snooze".equals(intent.getAction())) {
            Alarm alarm = null;
            // Attempt to read the alarm from the intent
            if (intent.hasExtra("intent.extra.alarm")) {
                alarm = intent.getParcelableExtra("intent.extra.alarm");
            }

            if (alarm != null) {
                AlarmHelper.cancelSnoozeIfSet(context, alarm.id);
                AlarmHelper.setNextAlert(context);
            } else {
                Logger.error("AlarmReceiver", "Unable to parse Alarm from intent.");
                // With no readable alarm, the stored snooze is reset to -1, -1L instead of being
                // left on an unknown alarm.
                AlarmHelper.setSnoozeAlert(context, -1, -1L);
            }
        } else if ("com.telrelix.alarmclock.ALARM_ALERT".equals(intent.getAction())) {
            // The alarm arrives as raw parcel bytes. A missing extra leaves alarm null.
            byte [] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
            Alarm alarm = null;
            if (data != null) {
                Parcel in = Parcel.obtain();
                in.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end of the data, so it must be
                // rewound to 0 before createFromParcel.
                in.setDataPosition(0);
                alarm = Alarm.CREATOR.createFromParcel(in);
                in.recycle();
            }

            if (alarm == null) {
                Logger.error("AlarmReceiver", "Failed to parse the alarm from the intent");
                // A broken alert still reschedules, so later alarms are not lost.
                AlarmHelper.setNextAlert(context);
            } else {
                // Disable this alarm if it does not repeat.
                AlarmHelper.cancelSnoozeIfSet(context, alarm.id);
                // Disabling or rescheduling happens before the stale check, so a stale one-shot
                // alarm is still turned off.
                if (!alarm.daysOfWeek.isRepeating()) {
                    AlarmHelper.enableAlarm(context, alarm.id, false);
                } else {
                    // Enable the next recurring instance of the alarm.
                    AlarmHelper.setNextAlert(context);
                }
                // STALE_WINDOW * 1000L is 1,800,000 ms. An alarm for 07:00 that arrives at 07:31
                // is ignored, while one arriving at 07:29 still fires. The L keeps the product in
                // long.
                long now = System.currentTimeMillis();

                Logger.debug("AlarmReceiver", "Recevied alarm set for "
                        + AlarmHelper.getFormattedAlarmTime(context, alarm.hour, alarm.minutes,
                        alarm.daysOfWeek));

                // The alarm time is in milliseconds, STALE_WINDOW in seconds.
                if (now > alarm.alarmTime + STALE_WINDOW * 1000L) {
                    Logger.debug("AlarmReceiver", "Ignoring stale alarm");
                } else {
                    // Maintain a cpu wake lock until the alert can pick it up.
                    WakeLockHelper.acquireWakeLock(context);

                    // Close dialogs and window shade
                    Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    context.sendBroadcast(closeDialogs);

                    // Play the alarm alert and vibrate the device.
                    Intent playAlarm = new Intent("com.telrelix.alarmclock.ALARM_ALERT");
                    playAlarm.addCategory("android.intent.category.DEFAULT");
                    playAlarm.putExtra("intent.extra.alarm", alarm);
                    playAlarm.setPackage(context.getPackageName());
                    // startService returns at once. The separate wake lock acquired above keeps
                    // the CPU up after the receiver's own lock is released.
                    context.startService(playAlarm);

                    // Generate a notification with abbreviated text.  Clicking on it will show the full alarm
                    // alert window.
                    //
                    // We use both a activity and full_screen_intent in case we missed the initial
                    // notification and the alarm is still firing.

                    Intent viewAlarm = new Intent(context, AlarmAlertFullScreen.class);
                    viewAlarm.putExtra("intent.extra.alarm", alarm);
                    // Request code alarm.id keeps pending intents of different alarms apart.
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing one with this alarm.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, alarm.id, viewAlarm, PendingIntent.FLAG_UPDATE_CURRENT );
                    String label = alarm.message;

                    // setOngoing keeps the notification from being swiped away; "alarm_killed"
                    // removes it through cancel(alarm.id).
                    Notification notification = new NotificationCompat.Builder(context)
                            .setTicker(label)
                            .setWhen(alarm.alarmTime )
                            .setSmallIcon(R.drawable.stat_notify_alarm)
                            .setContentTitle(label)
                            .setOngoing(true)
                            .setContentText(context.getString(R.string.alarm_notify_text))
                            .setContentIntent(pendingIntent)
                            .getNotification();

                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                    notification.defaults |= Notification.DEFAULT_LIGHTS;

                    Intent fullScreenAlarm = new Intent(context, AlarmAlertFullScreen.class);
                    fullScreenAlarm.putExtra("intent.extra.alarm", alarm);
                    fullScreenAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // NEW_TASK is needed because the full-screen intent starts the activity from
                    // outside any activity.
                    PendingIntent fullScreenIntent = PendingIntent.getActivity(context, alarm.id, fullScreenAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

                    notification.fullScreenIntent = fullScreenIntent;
                    // alarm.id is also the notification id, so a later alert of the same alarm
                    // replaces this one.
                    getNotificationManager(context).notify(alarm.id, notification);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock wl = WakeLockHelper.createWakeLock(context);
        wl.acquire();

        // On API 11+ the intent is handled on a background thread and the
        // broadcast is finished asynchronously; earlier versions handle it synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final PendingResult r = goAsync();
            BackgroundHandler.post(new AlarmTask(this, context, intent, r, wl));
        } else {
            handleIntent(context, intent);
            wl.release();
        }
    }
}
