/*
 * Stand-in for Google Analytics v3's EasyTracker under its short name p: sends nothing.
 */
package com.google.a.a.a;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Map;

public class p extends EasyTracker {
	private static p instance = null;

	private p() {
	}

	public static synchronized p a(Context context) {
		if (instance == null) {
			instance = new p();
		}
		return instance;
	}

	/** Sends a hit; does nothing. */
	public void a(Map<String, String> hit) {
	}
}
