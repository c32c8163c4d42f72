/*
 * Runs posted Runnables one at a time, in order, on one shared background thread.
 */
package com.telrelix.alarmclock.helper;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundHandler {
	private static final HandlerThread handlerThread = new HandlerThread(
			"AsyncHandler");

	static {
		handlerThread.start();
	}

	/**
	 * The static block above starts the thread first, so its looper exists when this Handler is
	 * built.
	 */
	private static final Handler handler = new Handler(handlerThread.getLooper());

	public static void post(Runnable action) {
		handler.post(action);
	}
}
