/*
 * Runs AlarmReceiver's intent handling on a background thread, then finishes the pending broadcast
 * and releases the wake lock that onReceive acquired before posting this task.
 */
package com.telrelix.alarmclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Handles an alarm broadcast in the background, then finishes it and releases the wake lock.
 */
class AlarmTask implements Runnable {
    private final Context context;
    private final Intent intent;
    private final BroadcastReceiver.PendingResult result;
    /**
     * Acquired in AlarmReceiver.onReceive before the task is posted; releasing it falls to this
     * task.
     */
    private final PowerManager.WakeLock wakeLock;
    final AlarmReceiver receiver;

    AlarmTask(AlarmReceiver r, Context context, Intent intent, BroadcastReceiver.PendingResult result, PowerManager.WakeLock wl) {
        this.receiver = r;
        this.context = context;
        this.intent = intent;
        this.result = result;
        wakeLock = wl;
    }

    @Override
    public void run() {
        // The order keeps the CPU awake through all the handling: the broadcast is finished after
        // handleIntent returns, and the wake lock is released last.
        receiver.handleIntent(context, intent);
        result.finish();
        wakeLock.release();
    }
}
