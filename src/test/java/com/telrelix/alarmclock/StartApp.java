/*
 * Drives the launcher path end to end in Robolectric and prints the main screen instead of
 * checking it. The splash runs for 3 s of looper time, and the intent it started is replayed into
 * a new MainActivity. The menu entries, the alarm list rows and the empty text are then written to
 * standard output. Only the splash finishing is asserted.
 */
package com.telrelix.alarmclock;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.activity.MainActivity;
import com.telrelix.alarmclock.activity.SplashActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host: launches SplashActivity, runs past the splash to MainActivity and
 * prints what that screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Three seconds of main-looper time let the splash's delayed start of the next screen run.
		ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
		android.content.Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
		assertTrue(splash.get().isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Action bar title: " + main.getSupportActionBar().getTitle());
		System.out.println("Menu:");
		// The menu entries are the TextView siblings of the greeting, so the greeting's parent is
		// walked.
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.tv_greet).getParent();
		for (int i = 0; i < menu.getChildCount(); i++) {
			View entry = menu.getChildAt(i);
			if (entry instanceof TextView) {
				System.out.println("  " + ((TextView) entry).getText());
			}
		}
		ListView list = (ListView) main.findViewById(R.id.list_alarmclock);
		System.out.println("Alarm list: " + list.getCount() + " alarm(s)");
		for (int i = 0; i < list.getCount(); i++) {
			// Prints each row view's toString rather than its text, and a fresh view is built for
			// each position.
			System.out.println("  " + list.getAdapter().getView(i, null, list));
		}
		View empty = main.findViewById(R.id.emptyview_alarm_list);
		if (empty.getVisibility() == View.VISIBLE) {
			System.out.println("  " + ((TextView) empty).getText());
		}
	}
}
