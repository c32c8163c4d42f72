/*
 * Edits a countdown timer's hours, minutes, seconds, ringtone and vibrate flag, and stores it
 * through TimerHelper. onCreate takes a Timer from the launching intent or makes a new one, copies
 * it into working fields with loadTimer, and opens the time picker fragment. The picker, the
 * ringtone dialog and the ringtone fragments then update those fields. On save, buildTimer makes a
 * new Timer from the fields and saveTimer inserts or updates it. The original Timer supplies only
 * the enabled flag and is kept across state saves.
 */
package com.telrelix.alarmclock.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.avzaker.alarmclock.R;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.telrelix.alarmclock.adapter.RingtoneAdapter;
import com.telrelix.alarmclock.callback.UriCallback;
import com.telrelix.alarmclock.entity.Timer;
import com.telrelix.alarmclock.fragment.CustomRingtoneFragment;
import com.telrelix.alarmclock.fragment.SystemRingtoneFragment;
import com.telrelix.alarmclock.fragment.TimeSettingsFragment;
import com.telrelix.alarmclock.helper.TimerHelper;
import com.telrelix.alarmclock.helper.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;

import net.simonvt.timepicker.TimePicker;

public class SetTimerActivity extends SherlockFragmentActivity implements
		TextWatcher, View.OnClickListener, UriCallback,
		TimePicker.OnTimeChangedListener {
	private static final String TAG = "SetAlarm";
	private View ringtoneButton = null;
	private View timepickButton = null;
	private TextView ringtoneText = null;
	private TextView timeText = null;

	private Button saveButton = null;
	private Button cancelButton = null;
	private View operationBar = null;
	private ViewGroup container = null;
	private AdView adView = null;

	/**
	 * Timer the screen was opened with; buildTimer reads its enabled flag, so this must be set
	 * before any save or state save.
	 */
	private Timer timer = null;
	/**
	 * -1 means not yet stored: saveTimer then inserts, otherwise it updates.
	 */
	private int timerId = -1;
	/**
	 * Working copies of the edited values: loadTimer fills them, the picker and dialogs change
	 * them, and buildTimer reads them back.
	 */
	private int hour;
	private int minute;
	private int second;
	private String label = null;
	/**
	 * Package-visible so TimerRingtoneDialogListener can turn it on for the silent choice.
	 */
	boolean vibrate = true;
	private boolean pendingFlag = false;
	/**
	 * null means silent, and the ringtone label then shows the silent string.
	 */
	private Uri ringtoneUri = null;

	private final int animationDuration = 1000;

	/**
	 * Must run after setContentView. The banner created here is added to the container and later
	 * destroyed in onDestroy.
	 */
	private void initViews() {
		this.timeText = (TextView) findViewById(R.id.tv_timepick);
		this.ringtoneText = (TextView) findViewById(R.id.tv_ringtone);
		this.timepickButton = findViewById(R.id.btn_timepick);
		this.ringtoneButton = findViewById(R.id.btn_ringtone);
		this.saveButton = (Button) findViewById(R.id.timer_save);
		this.cancelButton = (Button) findViewById(R.id.timer_cancel);
		this.operationBar = findViewById(R.id.timer_operation_bar);

		this.container = (ViewGroup) findViewById(R.id.set_timer_container);
		this.adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		this.container.addView(this.adView);
	}

	private void bindListeners() {
		this.timepickButton.setOnClickListener(this);
		this.ringtoneButton.setOnClickListener(this);
		this.saveButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
	}

	/**
	 * Zero-pads each part to two digits, e.g. 1, 5, 9 gives 01:05:09.
	 */
	private String formatTime(int hour, int minute, int second) {
		return String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d",
				hour, minute, second);
	}

	/**
	 * Builds a new Timer instead of editing this.timer, so cancelling leaves the original
	 * untouched; only the enabled flag comes from the original.
	 */
	private Timer buildTimer() {
		Timer timertmp = new Timer();
		timertmp.enabled = this.timer.enabled;
		timertmp.id = this.timerId;
		timertmp.hour = this.hour;
		timertmp.minutes = this.minute;
		timertmp.second = this.second;
		timertmp.vibrate = this.vibrate;
		timertmp.message = this.label;
		timertmp.alert = this.ringtoneUri;
		timertmp.pendingFlag = this.pendingFlag;
		return timertmp;
	}

	/**
	 * Fills the working fields and both labels, but leaves this.timer and the enabled flag
	 * unchanged.
	 */
	private void loadTimer(Timer timer) {
		this.timerId = timer.id;
		this.hour = timer.hour;
		this.minute = timer.minutes;
		this.second = timer.second;
		this.vibrate = timer.vibrate;
		this.label = timer.message;
		this.ringtoneUri = timer.alert;
		this.timeText.setText(formatTime(this.hour, this.minute, this.second));
		updateRingtoneLabel(this.ringtoneUri);
	}

	/**
	 * A null argument builds the timer from the current fields. A new timer (id -1) is forced
	 * enabled and inserted, and its id is copied to timerId; an existing one is updated. The
	 * helper's millisecond result is returned, and the duration, e.g. 0:5:30, is sent as an
	 * analytics event.
	 */
	private long saveTimer(Timer timer) {
		if (timer == null) {
			timer = buildTimer();
		}
		long timeInMillis = 0;
		if (timer.id == -1) {
			timer.enabled = true;
			timeInMillis = TimerHelper.insertTimer(this, timer);
			this.timerId = timer.id;
		} else {
			timeInMillis = TimerHelper.updateTimer(this, timer);
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("timer_duration",
				timer.hour + ":" + timer.minutes + ":" + timer.second);
		MobclickAgent.onEvent(this, "set_timer", map);
		return timeInMillis;
	}

	/**
	 * Splits the time left into parts, e.g. 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and
	 * 3725 % 60 = 5 seconds. Hours are taken mod 24, so 25 hours shows as 1. Each part is empty
	 * when zero, the singular string when one, and a formatted plural otherwise.
	 */
	private static String formatRemainingTime(Context context,
			long timeInMillis) {
		long delta = timeInMillis - System.currentTimeMillis();
		long hours = delta / (60 * 60 * 1000);
		long minutes = delta / (60 * 1000) % 60;
		long seconds = delta / 1000 % 60;

		long hr = hours % 24;

		String hourseq = hr == 0 ? "" : (hr == 1 ? context
				.getString(R.string.hour) : context.getString(
				R.string.hours, Long.toString(hr)));
		String minseq = minutes == 0 ? "" : (minutes == 1 ? context
				.getString(R.string.minute) : context.getString(
				R.string.minutes, Long.toString(minutes)));
		String secondseq = seconds == 0 ? "" : (seconds == 1 ? context
				.getString(R.string.second) : context.getString(
				R.string.seconds, Long.toString(seconds)));

		// Bit mask selecting the format: 1 = hours, 2 = minutes, 4 = seconds
		int index = (hr > 0 ? 1 : 0) | (minutes > 0 ? 2 : 0)
				| (seconds > 0 ? 4 : 0);

		// The array is indexed by the mask, so it needs eight entries. E.g. 1 h 0 m 30 s gives 1 |
		// 4 = 5; empty parts are still passed as empty strings.
		String[] formats = context.getResources().getStringArray(
				R.array.timer_set);
		return String.format(formats[index], hourseq, minseq,
				secondseq);
	}

	private static void showRemainingToast(Context context, long timerMillis) {
		ToastHelper
				.showLongToast(formatRemainingTime(context, timerMillis));
	}

	/**
	 * Shows the time left until the given timer runs out as a long toast.
	 */
	public static void startTimer(Context context, Timer timer) {
		// The toast measures this trigger time against the current clock.
		long timerMillis = TimerHelper.getTriggerTime(timer);
		showRemainingToast(context, timerMillis);
	}

	private void initAnalytics() {
		MobclickAgent.a(false);
		MobclickAgent.d(this);
		MobclickAgent.c(this);
	}

	/**
	 * If a non-null URI has no resolvable ringtone, the label keeps its old text.
	 */
	private void updateRingtoneLabel(Uri uri) {
		if (uri != null) {
			Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
			if (ringtone != null) {
				this.ringtoneText.setText(ringtone.getTitle(this));
			}
		} else {
			this.ringtoneText.setText(getString(R.string.silent));
		}
	}

	private void slideInOperationBar() {
		ViewPropertyAnimator.animate(this.operationBar).setDuration(this.animationDuration)
				.translationY(0.0f);
	}

	/**
	 * Moves the bar down by its own height, out of view; package-visible so the ringtone dialog
	 * listener can call it.
	 */
	final void slideOutOperationBar() {
		ViewPropertyAnimator.animate(this.operationBar).setDuration(this.animationDuration)
				.translationY(this.operationBar.getHeight());
	}

	/**
	 * Does nothing while the picker fragment is already present, so repeated taps add no
	 * transactions. It passes the current time and label, mode 2 and seconds enabled, replaces the
	 * frame's fragment, and swaps the two buttons' backgrounds to mark the time tab.
	 */
	private void showTimePicker() {
		Fragment timepickFragment = getSupportFragmentManager()
				.findFragmentByTag("SetTimeFragment");
		if (timepickFragment == null) {
			Bundle args = new Bundle();
			args.putInt("alarmHour", this.hour);
			args.putInt("alarmMinute", this.minute);
			args.putInt("alarmSecond", this.second);
			args.putInt("timepickMode", 2);
			args.putBoolean("timepickSecondEnabled", true);
			args.putString("alarmLabel", this.label);
			timepickFragment = Fragment.instantiate(this,
					TimeSettingsFragment.class.getName(), args);
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.translate_up_open,
							R.anim.translate_up_exit)
					.replace(R.id.set_timer_content_frame, timepickFragment,
							"SetTimeFragment").commit();

			this.ringtoneButton.setBackgroundResource(R.drawable.btn_grey_bg);
			this.timepickButton.setBackgroundColor(getResources().getColor(
					R.color.grey3_translucent2));
		}
	}

	/**
	 * Same pattern as showTimePicker, but it passes the current ringtone URI and marks the
	 * ringtone button.
	 */
	final void showSystemRingtoneFragment() {
		Fragment ringtoneFragment = getSupportFragmentManager()
				.findFragmentByTag("SetSystemRingtoneFragment");
		if (ringtoneFragment == null) {
			Bundle args = new Bundle();
			args.putParcelable("alarmRingtone", this.ringtoneUri);
			ringtoneFragment = Fragment.instantiate(this,
					SystemRingtoneFragment.class.getName(), args);
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.translate_up_open,
							R.anim.translate_up_exit)
					.replace(R.id.set_timer_content_frame, ringtoneFragment,
							"SetSystemRingtoneFragment").commit();

			this.ringtoneButton.setBackgroundColor(getResources().getColor(
					R.color.grey3_translucent2));
			this.timepickButton.setBackgroundResource(R.drawable.btn_grey_bg);
		}
	}

	final void showCustomRingtoneFragment() {
		Fragment customRingtoneFragment = getSupportFragmentManager()
				.findFragmentByTag("SetCustomRingtoneFragment");
		if (customRingtoneFragment == null) {
			Bundle args = new Bundle();
			args.putParcelable("alarmRingtone", this.ringtoneUri);
			customRingtoneFragment = Fragment.instantiate(this,
					CustomRingtoneFragment.class.getName(), args);
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.translate_up_open,
							R.anim.translate_up_exit)
					.replace(R.id.set_timer_content_frame,
							customRingtoneFragment, "SetCustomRingtoneFragment")
					.commit();

			this.ringtoneButton.setBackgroundColor(getResources().getColor(
					R.color.grey3_translucent2));
			this.timepickButton.setBackgroundResource(R.drawable.btn_grey_bg);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the closing animation after the default back handling.
		overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		initAnalytics();
		setContentView(R.layout.set_timer);

		initViews();
		// Order matters: the views must exist before loadTimer sets their text, and this.timer
		// must be set before buildTimer can run.
		Timer timer = getIntent().getParcelableExtra("intent.extra.timer");
		this.timer = (timer == null) ? new Timer() : timer;
		loadTimer(this.timer);
		bindListeners();
		showTimePicker();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// This runs after loadTimer, so the stored preference replaces the vibrate value taken
		// from the timer.
		this.vibrate = preferences.getBoolean("alarm_vibrate", true);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		if (this.adView != null) {
			this.adView.destroy();
		}
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("set_timer");
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs after onCreate, so the saved timers override the one from the intent; a missing entry
	 * is skipped.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		Timer originalTimer = state.getParcelable("originalTimer");
		if (originalTimer != null) {
			this.timer = originalTimer;
		}

		Timer currentTimer = state.getParcelable("currentTimer");
		if (currentTimer != null) {
			loadTimer(currentTimer);
		}
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		MobclickAgent.onPageStart("set_timer");
		MobclickAgent.onResume(this);
	}

	/**
	 * Keeps unsaved edits across recreation as a built snapshot, without storing them through
	 * TimerHelper.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("originalTimer", this.timer);
		outState.putParcelable("currentTimer", buildTimer());
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onUriSelected(Uri uri) {
		this.ringtoneUri = uri;
		updateRingtoneLabel(uri);
	}

	/**
	 * Keeps the working fields and the time text in step with the picker.
	 */
	@Override
	public void onTimeChanged(TimePicker v, int hourOfDay, int minute, int seconds) {
		this.hour = hourOfDay;
		this.minute = minute;
		this.second = seconds;
		this.timeText.setText(formatTime(hour, minute, seconds));
	}

	@Override
	public void afterTextChanged(Editable s) {
		this.label = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.timer_save:
			saveTimer(null);
			finish();
			overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
			break;
		case R.id.timer_cancel:
			finish();
			overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
			break;
		case R.id.btn_timepick:
			showTimePicker();
			slideInOperationBar();
			break;
		case R.id.btn_ringtone:
			new AlertDialog.Builder(this)
					.setTitle(R.string.choose_ringtone_title)
					.setAdapter(new RingtoneAdapter(this),
							new TimerRingtoneDialogListener(this)).show();
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
