/*
 * Fades in an intro text over two seconds and opens MainActivity after three seconds. Each launch
 * also increments a stored launch counter.
 */
package com.telrelix.alarmclock.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.avzaker.alarmclock.R;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SplashActivity extends Activity {
	private TextView introText = null;
	private Handler handler = new Handler();
	private final int splashDelay = 3000;
	private final int fadeDuration = 2000;
	private Runnable startTask = new StartMainRunnable(this);

	@Override
	public void onBackPressed() {
	}

	/**
	 * A recreated splash posts its own task, so this one's is dropped.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(startTask);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing counter reads as 0, so the first launch stores 1.
		prefs.edit().putInt("launcher_times", prefs.getInt("launcher_times", 0) + 1).apply();
		this.introText = ((TextView) findViewById(R.id.tv_app_intro));
		this.handler.postDelayed(this.startTask, splashDelay);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Integer math: a 1920 px display gives 1920 / 10 * 7 = 1344, about 70% down, before alpha
		// rises from 0 to 1.
		ViewHelper.setTranslationY(this.introText, metrics.heightPixels/10*7);
		ViewHelper.setAlpha(this.introText, 0.0F);
		ViewPropertyAnimator.animate(this.introText).setDuration(fadeDuration)
				.alpha(1.0F);
	}
}
