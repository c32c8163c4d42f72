/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;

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
	public static void a(Context context) {
	}

	/** Activity resumed. */
	public static void b(Context context) {
	}

	/** Page start. */
	public static void a(String page) {
	}

	/** Page end. */
	public static void b(String page) {
	}

	/** Event with properties. */
	public static void a(Context context, String eventId, HashMap<String, String> properties) {
	}
}
