/*
 * Stand-in for the support library's LocalBroadcastManager under its short name p: hands on to
 * support-v4 r7's android.support.v4.content.LocalBroadcastManager.
 */
package android.support.v4.a;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class p {
	private static p instance = null;

	private final Context context;

	private p(Context context) {
		this.context = context;
	}

	/** One instance per application context. */
	public static synchronized p a(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new p(app);
		}
		return instance;
	}

	/** Sends the intent to the receivers registered in this process. */
	public boolean a(Intent intent) {
		return LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
