/*
 * Checks SplashActivity step by step through its lifecycle. After create only, it checks the intro
 * view's starting alpha, offset and fade duration. After resume and idling, it checks the faded-in
 * state. It then splits the 3 s deadline, measured from creation, at one millisecond. Last, it
 * checks the launch counter kept under launcher_times in the default shared preferences.
 */
package com.telrelix.alarmclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.avzaker.alarmclock.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher's splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * The intro text starts transparent, low on the screen, fades in, and after 3 s MainActivity
	 * opens and the splash finishes; every launch is counted.
	 */
	@Test
	public void splashFadesInThenOpensMainAndCountsLaunches() {
		long created = SystemClock.uptimeMillis();
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
		SplashActivity splash = controller.get();
		View intro = splash.findViewById(R.id.tv_app_intro);
		DisplayMetrics metrics = new DisplayMetrics();
		splash.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		assertEquals(0f, intro.getAlpha(), 0f);
		// The height is divided by 10 first, in ints, then multiplied by 7. For example, 800 px
		// gives 560, and 805 px also gives 560.
		assertEquals(metrics.heightPixels / 10 * 7, intro.getTranslationY(), 0f);
		assertEquals(2000, intro.animate().getDuration());

		// Idling runs the fade's animation frames, which moves the clock on by about 2 s.
		controller.start().postCreate(null).resume().visible();
		assertEquals(1f, intro.getAlpha(), 0f);
		// Idles up to 2999 ms after creation, however much time the fade's frames already used, so
		// the next activity must not have started yet.
		ShadowLooper.idleMainLooper(created + 2999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// One more millisecond reaches 3000 ms, and the start must happen exactly there.
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(splash).getInt("launcher_times", 0));

		// A second launch in the same test raises the stored count to 2, so the count adds up
		// rather than being overwritten.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(splash).getInt("launcher_times", 0));
	}
}
