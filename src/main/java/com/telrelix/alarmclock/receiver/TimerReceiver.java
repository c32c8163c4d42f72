/*
 * Handles three timer broadcasts, chosen by intent action. A killed timer has its notification
 * cleared, and a cancelled delay re-arms the next timer alert. An alert decodes the timer, starts
 * the alert service, posts an ongoing notification and deletes the timer. onReceive holds a wake
 * lock and either runs handleIntent inline or hands the intent, pending result and lock to
 * TimerTask on the background handler. Any other action falls through all branches and does
 * nothing.
 */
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
import com.telrelix.alarmclock.entity.Timer;
import com.telrelix.alarmclock.helper.BackgroundHandler;
import com.telrelix.alarmclock.helper.Logger;
import com.telrelix.alarmclock.helper.TimerHelper;
import com.telrelix.alarmclock.helper.WakeLockHelper;

/**
 * Receives timer broadcasts, starts the alert service and shows the timer notification.
 */
public class TimerReceiver extends BroadcastReceiver {

    /**
     * If the timer is older than STALE_WINDOW seconds, ignore.  It
     * is probably the result of a time or timezone change
     */
    private final static int STALE_WINDOW = 30 * 60;
    private static final String tag = TimerReceiver.class.getSimpleName();

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void handleIntent(Context context, Intent intent) {
        // Expects intent.extra.timer to be present; the notification is cancelled under
        // getNotificationId, the same id the alert branch posts it with.
        if ("timer_killed".equals(intent.getAction())) {
            Timer timer = intent.getParcelableExtra("intent.extra.timer");
            Logger.info(tag,"TIMER_KILLED:[id]:"+timer.id+"[label]:"+timer.message);
            NotificationManager nm = getNotificationManager(context);
            nm.cancel(timer.getNotificationId());
        } else if ("cancel_delay_timer".equals(intent.getAction())) {
            // Without a timer extra nothing is rescheduled; with one, the extra is only checked
            // for null before setNextAlert runs.
            Timer timer = null;
            // Attempt to read the timer from the intent
            if (intent.hasExtra("intent.extra.timer")) {
                timer = intent.getParcelableExtra("intent.extra.timer");
            }

            if (timer != null) {
                TimerHelper.setNextAlert(context);
            }
        } else if ("com.telrelix.alarmclock.TIMER_ALERT".equals(intent.getAction())) {
            // The alert carries the timer as raw parcel bytes. unmarshall copies them into a fresh
            // Parcel, and setDataPosition(0) rewinds it so CREATOR reads from the first byte.
            byte[] data = intent.getByteArrayExtra("intent.extra.timer_raw");
            Timer timer = null;
            if (data != null) {
                Parcel in = Parcel.obtain();
                in.unmarshall(data, 0, data.length);
                in.setDataPosition(0);
                timer = Timer.CREATOR.createFromParcel(in);
                in.recycle();
            }

            // A missing payload still calls setNextAlert, so later timers are scheduled.
            if (timer == null) {
                Logger.error(tag,"Failed to parse the timer from the intent");
                TimerHelper.setNextAlert(context);
            } else {
                long now = System.currentTimeMillis();

                Logger.debug(tag, "Recevied timer ["
                        +timer.message+"] set for "+TimerHelper.formatTimer(context,timer)
                );

                // STALE_WINDOW is 1800 seconds, i.e. 1,800,000 ms, so a trigger time of 10,000,000
                // ms is handled while now is at most 11,800,000 ms and ignored after that.
                long triggerTime = TimerHelper.getTriggerTime(timer);
                // The trigger time is in milliseconds, STALE_WINDOW in seconds.
                if (now > triggerTime + STALE_WINDOW * 1000L) {
                    Logger.debug(tag, "Ignoring stale timer");
                } else {
                    // Takes a CPU wake lock through WakeLockHelper, separate from the one
                    // onReceive created.
                    WakeLockHelper.acquireWakeLock(context);

                    // Close dialogs and window shade
                    Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    context.sendBroadcast(closeDialogs);

                    // Play the timer alert and vibrate the device.
                    Intent playAlarm = new Intent("com.telrelix.alarmclock.TIMER_ALERT");
                    playAlarm.addCategory("android.intent.category.DEFAULT");
                    playAlarm.putExtra("intent.extra.timer", timer);
                    playAlarm.setPackage(context.getPackageName());
                    // setPackage limits the service intent to this app; the service receives the
                    // timer as a Parcelable extra.
                    context.startService(playAlarm);

                    // Generate a notification with abbreviated text.  Clicking on it will show the full alarm
                    // alert window.
                    //
                    // We use both a activity and full_screen_intent in case we missed the initial
                    // notification and the timer is still firing.

                    Intent viewAlarm = new Intent(context, AlarmAlertFullScreen.class);
                    viewAlarm.putExtra("intent.extra.timer", timer);
                    // timer.id is the request code, so FLAG_UPDATE_CURRENT replaces the extras of
                    // a matching PendingIntent already held for the same id.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, timer.id, viewAlarm, PendingIntent.FLAG_UPDATE_CURRENT );
                    String label = timer.message;

                    // The notification shows the computed trigger time, and setOngoing keeps the
                    // user from swiping it away; the timer_killed branch cancels it.
                    Notification notification = new NotificationCompat.Builder(context)
                            .setTicker(label)
                            .setWhen(triggerTime)
                            .setSmallIcon(R.drawable.stat_notify_alarm)
                            .setContentTitle(label)
                            .setOngoing(true)
                            .setContentText(context.getString(R.string.timer_notify_text))
                            .setContentIntent(pendingIntent)
                            .getNotification();

                    // ORed onto what the builder already set, so the earlier flag and default bits
                    // are kept.
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                    notification.defaults |= Notification.DEFAULT_LIGHTS;

                    Intent fullScreenAlarm = new Intent(context, AlarmAlertFullScreen.class);
                    fullScreenAlarm.putExtra("intent.extra.timer", timer);
                    fullScreenAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    PendingIntent fullScreenIntent = PendingIntent.getActivity(context, timer.id, fullScreenAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

                    notification.fullScreenIntent = fullScreenIntent;
                    // Posted under getNotificationId, matching the cancel in the timer_killed
                    // branch.
                    getNotificationManager(context).notify(timer.getNotificationId(), notification);

                    //同时删除计时闹钟
                    TimerHelper.deleteTimer(context, timer.id);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // The lock is acquired before goAsync so the CPU stays awake until TimerTask releases it
        // after handling.
        PowerManager.WakeLock wl = WakeLockHelper.createWakeLock(context);
        wl.acquire();

        // On API 11+ the intent is handled on a background thread and the
        // broadcast is finished asynchronously; earlier versions handle it synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final PendingResult result = goAsync();
            BackgroundHandler.post(new TimerTask(this, context, intent, result, wl));
        } else {
            // Below API 11 the work runs on the calling thread, and the lock is released as soon
            // as handleIntent returns.
            handleIntent(context, intent);
            wl.release();
        }
    }
}
