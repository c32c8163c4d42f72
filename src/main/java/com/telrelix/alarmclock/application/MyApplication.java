/*
 * Publishes the Application instance as a static Context that stays null until onCreate runs.
 */
package com.telrelix.alarmclock.application;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
	public static Context context = null;
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
}
