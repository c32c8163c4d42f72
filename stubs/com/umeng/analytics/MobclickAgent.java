/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: every call does nothing. The setup calls
 * keep their short names a, c and d, since their use does not show which setup each one is.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Unlike the Umeng SDK, which records sessions, pages and events and uploads them, nothing here
 * keeps any data.
 */
public class MobclickAgent {
	private MobclickAgent() {
	}

	/** Setup call made once per screen. */
	public static void a(boolean enabled) {
	}

	/** Setup call made once per screen. */
	public static void c(Context context) {
	}

	/** Setup call made once per screen. */
	public static void d(Context context) {
	}

	/** Activity paused. */
	public static void onPause(Context context) {
	}

	/** Activity resumed. */
	public static void onResume(Context context) {
	}

	/** Page start. */
	public static void onPageStart(String page) {
	}

	/** Page end. */
	public static void onPageEnd(String page) {
	}

	/** Event with properties. */
	public static void onEvent(Context context, String eventId, HashMap<String, String> properties) {
	}
}
