/*
 * Stand-in for Google Analytics v3's EasyTracker: records and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance = null;

	private EasyTracker() {
	}

	/** The single tracker. */
	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			// The context goes unused; the library's EasyTracker reads its configuration through
			// it.
			instance = new EasyTracker();
		}
		return instance;
	}

	/** Activity start; does nothing. */
	public void activityStart(Activity activity) {
	}

	/** Activity stop; does nothing. */
	public void activityStop(Activity activity) {
	}

	/** Sends a hit; does nothing. */
	public void send(Map<String, String> hit) {
	}
}
