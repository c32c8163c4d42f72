/*
 * Stand-in for Google Analytics v3's EasyTracker: records and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import com.google.a.a.a.p;

public class EasyTracker {
	protected EasyTracker() {
	}

	/** The single tracker (the same one com.google.a.a.a.p hands out). */
	public static EasyTracker getInstance(Context context) {
		return p.a(context);
	}

	/** Activity start; does nothing. */
	public void a(Activity activity) {
	}

	/** Activity stop; does nothing. */
	public void b(Activity activity) {
	}
}
