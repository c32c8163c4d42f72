/*
 * Hosts a full-screen interstitial ad. onCreate starts loading the ad with this activity as its
 * listener, and onReceiveAd shows it once it arrives. The activity closes itself when loading
 * fails, when the ad is dismissed, or when the user leaves the app through it. onResume and
 * onPause bracket the visible period with page-start and page-end tracking under the page name
 * "fullscreen_ad".
 */
package com.telrelix.alarmclock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

public class AdActivity extends Activity implements AdListener {

	private static final String TAG = AdActivity.class.getSimpleName();

	private InterstitialAd interstitial = null;
	@Override
	public void onReceiveAd(Ad ad) {
		Log.d(TAG, "onReceiveAd()--->" + ad);
		// Only the interstitial created in onCreate is shown; callbacks for any other Ad are just
		// logged.
		if (ad == interstitial) {
			interstitial.show();
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		Log.d(TAG, "onFailedToReceiveAd()--->" + ad);
		// With no ad to show, this activity has nothing else to display, so it ends itself.
		finish();
	}

	@Override
	public void onPresentScreen(Ad ad) {
		Log.d(TAG, "onPresentScreen()--->" + ad);
	}

	@Override
	public void onDismissScreen(Ad ad) {
		Log.d(TAG, "onDismissScreen()--->" + ad);
		if (ad == interstitial) {
			finish();
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		Log.d(TAG, "onLeaveApplication()--->" + ad);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.a(false);
		MobclickAgent.c(this);
		interstitial = new InterstitialAd(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("fullscreen_ad");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("fullscreen_ad");
		MobclickAgent.onResume(this);
	}
}
