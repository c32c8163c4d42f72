/*
 * Callback contract through which a selected Uri is handed back to a listener.
 */
package com.telrelix.alarmclock.callback;

import android.net.Uri;

public interface UriCallback {
	public void onUriSelected(Uri uri);
}
