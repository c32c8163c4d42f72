/*
 * Lets any thread request a toast by sending text and duration to a ToastHandler on the main
 * looper, which replaces any toast already showing.
 */
package com.telrelix.alarmclock.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class ToastHelper {
	static Toast toast = null;

	private static Handler handler = new ToastHandler(
			Looper.getMainLooper());
	public static void showLongToast(final String text){
		ToastHelper.showToast(text, Toast.LENGTH_LONG);
	}

	public static void showToast(final String text,int duration) {

		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.arg1 = 0;
		// ToastHandler reads the duration from arg2 and ignores what and arg1.
		msg.arg2 = duration;
		msg.obj = text;

		handler.sendMessage(msg);
	}
}
