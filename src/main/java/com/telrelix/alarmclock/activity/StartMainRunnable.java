/*
 * Run after the splash delay: it opens MainActivity and finishes the splash, so Back does not
 * return to it.
 */
package com.telrelix.alarmclock.activity;

import android.content.Intent;

class StartMainRunnable implements Runnable {
	final SplashActivity activity;

	StartMainRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
