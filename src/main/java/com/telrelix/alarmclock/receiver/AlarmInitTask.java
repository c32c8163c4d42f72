/*
 * Carries a broadcast's pending result to a background thread, runs the receiver's alarm and timer
 * initialization there, and then finishes the broadcast.
 */
package com.telrelix.alarmclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Runs the alarm initialization in the background and finishes the broadcast.
 */
class AlarmInitTask implements Runnable {
    private final Context context;
    private final String action;
    private final BroadcastReceiver.PendingResult result;
    final AlarmInitReceiver receiver;

    AlarmInitTask(AlarmInitReceiver r, Context context, String action, BroadcastReceiver.PendingResult result) {
        this.receiver = r;
        this.context = context;
        this.action = action;
        this.result = result;
    }

    @Override
    public void run() {
        // finish runs only after initAlarms returns, so the broadcast stays open until the
        // rescheduling is done.
        receiver.initAlarms(context, action);
        result.finish();
    }
}
