/*
 * Tests MainActivity's menu, greeting and rate prompt through full setups of fresh activities. The
 * main looper is idled after each start and click so that posted work and animations settle. The
 * greeting test moves the default time zone to choose the local hour. The rate test seeds
 * launcher_times and reads ShadowAlertDialog's latest dialog to tell which start showed a prompt.
 */
package com.telrelix.alarmclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.TestUtil;
import com.telrelix.alarmclock.fragment.AlarmListFragment;
import com.telrelix.alarmclock.fragment.TimerListFragment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen, its sliding menu and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@After
	public void awaitLoaders() {
		TestUtil.awaitLoaders();
	}

	private static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The alarm list comes first; home opens the menu, whose entries switch lists and close it,
	 * open settings and request an ad.
	 */
	@Test
	public void homeOpensMenuWhoseEntriesSwitchListsAndOpenSettings() {
		MainActivity main = startMain();
		FragmentManager fm = main.getSupportFragmentManager();
		View menu = main.findViewById(R.id.menu_frame);
		TextView greeting = (TextView) main.findViewById(R.id.tv_greet);
		assertTrue(fm.findFragmentById(R.id.content_frame) instanceof AlarmListFragment);
		assertEquals("Alarm", main.getSupportActionBar().getTitle());
		// The sliding menu starts hidden, and each list entry hides it again after switching the
		// content.
		assertEquals(View.INVISIBLE, menu.getVisibility());

		assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, greeting.getVisibility());

		click(main, R.id.sm_timerlist);
		// The timer fragment is looked up by its TAG and must be the one in content_frame, so
		// switching replaces the content.
		assertSame(fm.findFragmentByTag(TimerListFragment.TAG), fm.findFragmentById(R.id.content_frame));
		assertEquals("Timer", main.getSupportActionBar().getTitle());
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertEquals(View.INVISIBLE, greeting.getVisibility());
		// Kept to show that the next opening starts a new greeting animation instead of reusing
		// the one from closing.
		Animation closed = greeting.getAnimation();

		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, greeting.getVisibility());
		assertNotNull(greeting.getAnimation());
		assertNotSame(closed, greeting.getAnimation());
		click(main, R.id.sm_alarmlist);
		assertTrue(fm.findFragmentById(R.id.content_frame) instanceof AlarmListFragment);
		assertEquals("Alarm", main.getSupportActionBar().getTitle());
		assertEquals(View.INVISIBLE, menu.getVisibility());

		click(main, R.id.sm_setting);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The ad stand-in answers with a failed load, which the screen ignores.
		click(main, R.id.sm_support_us);
	}

	/**
	 * The greeting at the edges of each span of hours; the default time zone makes the local time
	 * half past the hour.
	 */
	@Test
	public void greetingFollowsTheHour() {
		int[][] cases = { { 4, R.string.good_evening }, { 5, R.string.good_morning }, { 10, R.string.good_morning },
				{ 11, R.string.good_noon }, { 12, R.string.good_noon }, { 13, R.string.good_afternoon },
				{ 17, R.string.good_afternoon }, { 18, R.string.good_evening }, { 0, R.string.good_evening } };
		TimeZone saved = TimeZone.getDefault();
		try {
			for (int[] c : cases) {
				// Minutes since UTC midnight, read again for each case because startMain takes
				// real time.
				long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
				// Offset in minutes that puts local time at half past c[0], folded into -720..719.
				// Adding 1440 keeps the operand of % positive. For example, a target of 5:30 (330)
				// with utcMinutes 1000 gives (330 - 1000 + 2160) % 1440 - 720 = -670, and 1000 -
				// 670 = 330. Aiming at half past keeps a minute of drift from changing the hour.
				long offset = (c[0] * 60 + 30 - utcMinutes + 1440 + 720) % 1440 - 720;
				TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000), "test"));
				MainActivity main = startMain();
				assertEquals("hour " + c[0], main.getString(c[1]), ((TextView) main.findViewById(R.id.tv_greet)).getText().toString());
			}
		} finally {
			// The default zone is restored even when an assertion fails, because other tests in
			// the same JVM read it.
			TimeZone.setDefault(saved);
		}
	}

	/**
	 * Below three launches no prompt; from three on it shows on some starts but not all; OK opens
	 * the store page and the prompt never comes back.
	 */
	@Test
	public void ratePromptFromThirdLaunchUntilRated() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With a count of 2, twenty starts must show no dialog. startMain goes straight to
		// MainActivity, not through the splash.
		prefs.edit().putInt("launcher_times", 2).commit();
		for (int i = 0; i < 20; i++) {
			startMain();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		prefs.edit().putInt("launcher_times", 3).commit();
		int shown = 0;
		MainActivity prompted = null;
		AlertDialog prompt = null;
		for (int i = 0; i < 20; i++) {
			MainActivity main = startMain();
			// A new latest-dialog object means this start showed the prompt. prompted keeps the
			// activity that owns the last prompt shown.
			if (ShadowAlertDialog.getLatestAlertDialog() != prompt) {
				prompt = ShadowAlertDialog.getLatestAlertDialog();
				prompted = main;
				shown++;
			}
		}
		// The prompt is expected on some starts only, so the test fails both when it always shows
		// and when it never shows.
		assertTrue("shown " + shown + " of 20", shown > 0 && shown < 20);
		assertEquals(prompted.getString(R.string.rate_us), shadowOf(prompt).getMessage().toString());

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent store = shadowOf(prompted).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.avzaker.alarmclock", store.getDataString());
		// OK records is_rate. After that, twenty more starts must leave the latest dialog
		// unchanged.
		assertTrue(prefs.getBoolean("is_rate", false));
		for (int i = 0; i < 20; i++) {
			startMain();
		}
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}
}
