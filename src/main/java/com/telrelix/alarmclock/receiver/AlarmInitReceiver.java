package com.telrelix.alarmclock.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.telrelix.alarmclock.helper.AlarmHelper;
import com.telrelix.alarmclock.helper.BackgroundHandler;
import com.telrelix.alarmclock.helper.Logger;
import com.telrelix.alarmclock.helper.TimerHelper;
import com.telrelix.alarmclock.helper.WakeLockHelper;

/**
 * Re-schedules alarms and timers when a broadcast such as boot completion arrives.
 */
public class AlarmInitReceiver extends BroadcastReceiver {

    /**
     * A wake lock is held for the whole rescheduling. action must be non-null, since equals is
     * called on it.
     */
    final void initAlarms(Context context, String action) {
        PowerManager.WakeLock wl = WakeLockHelper.createWakeLock(context);
        wl.acquire();
        // The stored snooze is cleared only on boot; other actions keep it.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // set snooze alert to unspecified.
            AlarmHelper.setSnoozeAlert(context, -1, -1L);
        }
        // Make sure we set any enabled alarms.
        AlarmHelper.disableExpiredAlarms(context);
        AlarmHelper.setNextAlert(context);

        // Expired timers are handled after alarms, then the next timer alert is set.
        TimerHelper.disableExpiredTimers(context);
        TimerHelper.setNextAlert(context);

        wl.release();
        Logger.debug("AlarmInitReceiver", "AlarmInitReceiver finished");
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("AlarmInitReceiver", "AlarmInitReceiver" + action);

        // On API 11+ the initialization runs in the background and the
        // broadcast is finished asynchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // goAsync keeps the broadcast alive after onReceive returns. AlarmInitTask must call
            // finish() or the broadcast stays pending.
            final PendingResult result = goAsync();
            BackgroundHandler.post(new AlarmInitTask(this, context, action, result));
        } else {
            initAlarms(context, action);
        }
    }
}
