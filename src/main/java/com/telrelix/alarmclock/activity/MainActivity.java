/*
 * Main screen, with a left sliding menu beside a content frame that holds either the alarm list or
 * the timer list. onCreate sets up the action bar, interstitial, analytics, sliding menu and
 * initial fragments in that order. setupSlidingMenu must run before setupMenuFragments, because
 * the latter registers the menu fragment as the sliding menu's open and close listener. Menu taps
 * arrive through onClick, which swaps the content fragment and closes the menu, or loads an
 * interstitial that onReceiveAd then shows.
 */
package com.telrelix.alarmclock.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.avzaker.alarmclock.R;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telrelix.alarmclock.fragment.AlarmListFragment;
import com.telrelix.alarmclock.fragment.MenuFragment;
import com.telrelix.alarmclock.fragment.TimerListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class MainActivity extends SherlockFragmentActivity implements View.OnClickListener,AdListener {
	private AdView adView = null;
	private LinearLayout contentContainer = null;
	private SlidingMenu slidingMenu = null;
	private InterstitialAd interstitial = null;
	/**
	 * Prompts for a rating on about half of the eligible launches: "is_rate" must still be false
	 * and "launcher_times" at least 3. nextInt(10) < 5 passes for 0 to 4, which is 5 of 10 values.
	 */
	private void maybeShowRateDialog() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isRated = prefs.getBoolean("is_rate", false);
		int launcherTimes = prefs.getInt("launcher_times", 0);
		if (!isRated && launcherTimes >= 3) {
			if (new Random().nextInt(10) < 5) {
				new AlertDialog.Builder(this).setMessage(R.string.rate_us)
				.setPositiveButton(android.R.string.ok, new RateDialogListener(this))
				.setNegativeButton(android.R.string.cancel, null).show();
			}
		}
	}
	private void initUmengAnalytics() {
		MobclickAgent.a(false);
		MobclickAgent.d(this);
		MobclickAgent.c(this);
	}
	/**
	 * Replaces the content frame only when no fragment carries the alarm-list tag, so tapping the
	 * item while the list is shown keeps the current instance.
	 */
	private void showAlarmListFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment alarmListFragment = fm.findFragmentByTag(AlarmListFragment.TAG);
		if (alarmListFragment == null ) {
			fm.beginTransaction().replace(R.id.content_frame, new AlarmListFragment(),
					AlarmListFragment.TAG).commit();
		}
	}
	
	/**
	 * Same tag check as showAlarmListFragment, applied to the timer list.
	 */
	private void showTimerListFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment timerListFragment = fm.findFragmentByTag(TimerListFragment.TAG);
		if (timerListFragment == null) {
			fm.beginTransaction().replace(R.id.content_frame, new TimerListFragment(),
					TimerListFragment.TAG).commit();
		}
	}
	private void setupSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setMenu(R.layout.menu_frame);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setBehindScrollScale(0.2f);
		
	}
	
	private void setupMenuFragments() {
		MenuFragment menuFragment = new MenuFragment();
		AlarmListFragment alarmListFragment= new AlarmListFragment();
		// Both replacements share one commit; the alarm list gets its tag so later show calls find
		// it and skip re-adding it.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.menu_frame, menuFragment)
		.replace(R.id.content_frame, alarmListFragment, AlarmListFragment.TAG)
		.commit();
		// Depends on slidingMenu having been created in setupSlidingMenu; if it were still null,
		// this would throw.
		slidingMenu.setOnOpenedListener(menuFragment);
		slidingMenu.setOnCloseListener(menuFragment);
	}

	/**
	 * Sets "is_rate" only after startActivity returns, so a thrown exception (for example, no app
	 * can view the link) leaves the flag false and the prompt can reappear.
	 */
	public void rateApp() {
		try {
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
					+ getPackageName());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_rate", true).apply();
		} catch (Exception et) {
			et.printStackTrace();
		}
	}


	@Override
	public void onReceiveAd(Ad ad) {
		// Loads start only from the support-us menu item, never from onCreate.
		if (ad == interstitial) {
			interstitial.show();
		}
	}


	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {

	}

	public void setSlidingEnabled(boolean enabled) {
		slidingMenu.setSlidingEnabled(enabled);
	}
	@Override
	public void onPresentScreen(Ad ad) {

	}


	@Override
	public void onDismissScreen(Ad ad) {

	}


	@Override
	public void onLeaveApplication(Ad ad) {

	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sm_alarmlist:
			showAlarmListFragment();
			slidingMenu.showContent(true);
			break;
		case R.id.sm_timerlist:
			showTimerListFragment();
			slidingMenu.showContent(true);
			break;
		case R.id.sm_support_us:
			// Each tap starts a new load; the ad appears later, from onReceiveAd.
			interstitial.loadAd(new AdRequest());
			break;
		default:
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the long overload is ActionBarSherlock's window feature request
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.content_frame);
		contentContainer = (LinearLayout) findViewById(R.id.content_frame_container);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		interstitial = new InterstitialAd(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
		interstitial.setAdListener(this);
		initUmengAnalytics();
		setupSlidingMenu();
		setupMenuFragments();
		maybeShowRateDialog();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both the platform and the ActionBarSherlock home ids open the menu and report the item
		// as handled; any other item goes to the superclass.
		case android.R.id.home:
		case R.id.homeAsUp:
			slidingMenu.showMenu(true);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}


	@Override
	protected void onStart() {
		super.onStart();
		// EasyTracker start and stop pair with onStart and onStop, while the Umeng calls pair with
		// onResume and onPause.
		EasyTracker.getInstance(this).activityStart(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}




}
