/*
 * Stand-in for the support library's LocalBroadcastManager under its short name p: hands on to
 * support-v4 r7's android.support.v4.content.LocalBroadcastManager.
 */
package android.support.v4.a;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class p {
	private final Context context;

	private p(Context context) {
		this.context = context;
	}

	public static p a(Context context) {
		return new p(context.getApplicationContext());
	}

	/** Sends the intent to the receivers registered in this process. */
	public boolean a(Intent intent) {
		return LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
