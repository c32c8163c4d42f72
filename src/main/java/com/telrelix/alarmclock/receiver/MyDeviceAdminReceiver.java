/*
 * Handles device-admin enable and disable callbacks by writing an info log line tagged with the
 * class's simple name, then passing the call on to DeviceAdminReceiver.
 */
package com.telrelix.alarmclock.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

	private static final String tag = MyDeviceAdminReceiver.class
			.getSimpleName();

	@Override
	public void onDisabled(Context context, Intent intent) {
		Log.i(tag, "\u0221\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		super.onDisabled(context, intent);
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		Log.i(tag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		super.onEnabled(context, intent);
	}

	
}
