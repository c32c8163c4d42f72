package com.telrelix.alarmclock.helper;

import android.os.Handler;
import android.os.Message;

/**
 * Every runnable goes through one shared handler and is delayed by a fixed 16 ms.
 */
public class FramePoster {
    private static final Handler handler = new FrameHandler();
    public static void postFrame(Runnable runnable) {
        Message message = new Message();
        message.what = 1000;
        message.obj = runnable;
        // run the runnable on the next frame, about 16 ms later
        handler.sendMessageDelayed(message, 16);
    }



}
