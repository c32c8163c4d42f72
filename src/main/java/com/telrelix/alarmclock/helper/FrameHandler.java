/*
 * Runs Runnables that arrive as messages, always on the main thread whatever thread sent them.
 */
package com.telrelix.alarmclock.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * FramePoster's handler. Bound to the main looper, since FramePoster creates it statically on
 * whatever thread first loads that class.
 */
class FrameHandler extends Handler {

    FrameHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Runs the Runnable that a message of what 1000 carries; other messages are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        // The instanceof check skips messages of what 1000 that carry no Runnable, including those
        // whose obj is null.
        if (msg.what == 1000 && msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }
}
