/*
 * Lets the user edit one alarm's time, repeat days and ringtone, then stores it through
 * AlarmHelper. onCreate takes an Alarm from the intent extra, or a new Alarm when there is none.
 * It copies that alarm into the editing fields and opens the time fragment in the shared content
 * frame. The pickers report back through the callback methods, which update those fields and the
 * summary texts. Saving builds a fresh Alarm from the fields and adds it when its id is -1, or
 * updates it otherwise, then sends analytics events. Both the original and the edited alarm are
 * kept in the saved instance state so they survive recreation.
 */
package com.telrelix.alarmclock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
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
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.telrelix.alarmclock.adapter.RingtoneAdapter;
import com.telrelix.alarmclock.callback.UriCallback;
import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.entity.Alarm.DaysOfWeek;
import com.telrelix.alarmclock.fragment.CustomRingtoneFragment;
import com.telrelix.alarmclock.fragment.RepeatCallbacks;
import com.telrelix.alarmclock.fragment.RepeatFragment;
import com.telrelix.alarmclock.fragment.SystemRingtoneFragment;
import com.telrelix.alarmclock.fragment.TimeSettingsFragment;
import com.telrelix.alarmclock.helper.AlarmHelper;
import com.telrelix.alarmclock.helper.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

import net.simonvt.timepicker.TimePicker;

/**
 * The activity is its own listener for button clicks, time picker changes, chosen ringtone URIs,
 * repeat-day changes and label text.
 */
public class SetAlarmActivity extends SherlockFragmentActivity implements
		TextWatcher, View.OnClickListener, UriCallback, RepeatCallbacks,
		TimePicker.OnTimeChangedListener {

	private View repeatButton = null, ringtoneButton = null,
			timepickButton = null;
	private TextView repeatDayText = null, ringtoneText = null,
			timeText = null;
	private Button saveButton = null, cancelButton = null;
	private View operationBar = null;
	private ViewGroup container = null;
	private AdView adView = null;

	/**
	 * The alarm the screen was opened with. buildAlarm copies its enabled flag, so it must be set
	 * before any save or instance-state save.
	 */
	private Alarm alarm = null;

	/**
	 * -1 marks an alarm not yet stored: saveAlarm adds rather than updates when the built alarm
	 * carries this id.
	 */
	private int alarmId = -1;
	private int hour, minute;
	private DaysOfWeek daysOfWeek = null;
	private String label = null;
	/**
	 * loadAlarm sets this from the alarm, but onCreate then replaces it with the "alarm_vibrate"
	 * preference, which defaults to true.
	 */
	boolean vibrateEnabled = true;
	private boolean snoozeEnabled = false;
	private Uri ringtone = null;

	private final int pickRequestCode = 1000;



	/**
	 * The close animation is set right after super, which finishes the activity, so it applies to
	 * that exit transition.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
	}

	private void setupAnalytics() {
		// Analytics SDK setup
		MobclickAgent.a(false);
		MobclickAgent.d(this);
		MobclickAgent.c(this);
	}


	/**
	 * Sends two tracker events per save, one for the hour bucket and one for the repeat summary,
	 * and sends both values to MobclickAgent in one map. Example: hour 7 gives the label
	 * "7:00~8:00" and value 7. An hour outside 0..23 leaves the label null and the value -1.
	 * daysOfWeek must be non-null, because its summary is read unconditionally.
	 */
	private void trackAlarmSet(int hour, int minute, DaysOfWeek daysOfWeek) {
		HashMap<String, String> properties = new HashMap<String, String>();
		String hourPeriod = null;
		long value = -1;
		switch (hour) {

		case 0:
			hourPeriod = "0:00~1:00";
			value = 0;
			break;

		case 1:
			hourPeriod = "1:00~2:00";
			value = 1;
			break;

		case 2:
			hourPeriod = "2:00~3:00";
			value = 2;
			break;

		case 3:
			hourPeriod = "3:00~4:00";
			value = 3;
			break;

		case 4:
			hourPeriod = "4:00~5:00";
			value = 4;
			break;

		case 5:
			hourPeriod = "5:00~6:00";
			value = 5;
			break;

		case 6:
			hourPeriod = "6:00~7:00";
			value = 6;
			break;

		case 7:
			hourPeriod = "7:00~8:00";
			value = 7;
			break;

		case 8:
			hourPeriod = "8:00~9:00";
			value = 8;
			break;

		case 9:
			hourPeriod = "9:00~10:00";
			value = 9;
			break;

		case 10:
			hourPeriod = "10:00~11:00";
			value = 10;
			break;

		case 11:
			hourPeriod = "11:00~12:00";
			value = 11;
			break;

		case 12:
			hourPeriod = "12:00~13:00";
			value = 12;
			break;

		case 13:
			hourPeriod = "13:00~14:00";
			value = 13;
			break;

		case 14:
			hourPeriod = "14:00~15:00";
			value = 14;
			break;

		case 15:
			hourPeriod = "15:00~16:00";
			value = 15;
			break;

		case 16:
			hourPeriod = "16:00~17:00";
			value = 16;
			break;

		case 17:
			hourPeriod = "17:00~18:00";
			value = 17;
			break;

		case 18:
			hourPeriod = "18:00~19:00";
			value = 18;
			break;

		case 19:
			hourPeriod = "19:00~20:00";
			value = 19;
			break;

		case 20:
			hourPeriod = "20:00~21:00";
			value = 20;
			break;

		case 21:
			hourPeriod = "21:00~22:00";
			value = 21;
			break;

		case 22:
			hourPeriod = "22:00~23:00";
			value = 22;
			break;

		case 23:
			hourPeriod = "23:00~24:00";
			value = 23;
			break;

		default:
			break;
		}
		properties.put("alarm_hour_period", hourPeriod);
		EasyTracker.getInstance(this)
				.send(MapBuilder
						.createEvent("alarm_set", "hour_set", hourPeriod, value)
						.build());

		String repeatSet = daysOfWeek.toString(this);
		properties.put("repeat_set", repeatSet);
		EasyTracker.getInstance(this).send(
				MapBuilder.createEvent("alarm_set", "repeat_set", repeatSet, null).build());
		MobclickAgent.onEvent(this, "set_alarm", properties);
	}

	/**
	 * Asks AlarmHelper for the next instant matching the hour, minute and days, and only turns
	 * that instant into the countdown toast.
	 */
	private static void scheduleAlarmAt(Context context, int hour, int minute,
			DaysOfWeek daysOfWeek) {
		Calendar calendar = AlarmHelper.getNextOccurrence(hour, minute, daysOfWeek);
		long futureMillis = calendar.getTimeInMillis();
		showCountdownToast(context, futureMillis);
	}

	private static void showCountdownToast(Context context, long futureMillis) {
		String msg = formatCountdown(context, futureMillis);
		ToastHelper.showLongToast(msg);
	}

	/**
	 * Public static helper that only shows the long countdown toast for the alarm's next
	 * occurrence, reading hour, minutes and days from the alarm.
	 */
	public static void scheduleAlarm(Context context, Alarm alarm) {
		scheduleAlarmAt(context, alarm.hour, alarm.minutes, alarm.daysOfWeek);
	}

	/**
	 * Copies the alarm into the editing fields and refreshes the repeat, time and ringtone texts,
	 * so the views must be bound first. The label is stored but not displayed here, and a null
	 * alert shows as silent.
	 */
	private void loadAlarm(Alarm alarm) {
		this.alarmId = alarm.id;
		this.hour = alarm.hour;
		this.minute = alarm.minutes;
		this.daysOfWeek = alarm.daysOfWeek;
		this.vibrateEnabled = alarm.vibrate;
		this.label = alarm.message;
		this.ringtone = alarm.alert;

		repeatDayText.setText(alarm.daysOfWeek.toString(this, true));
		timeText.setText(AlarmHelper.getFormattedAlarmTime(this, hour, minute, daysOfWeek));

		updateRingtoneText(ringtone);
	}

	/**
	 * A null argument saves the current editing state through buildAlarm. It returns whatever
	 * AlarmHelper's add or update returns, and analytics are sent for every save, new or updated.
	 */
	private long saveAlarm(Alarm alarmNew) {
		if (alarmNew == null) {
			alarmNew = buildAlarm();
		}

		long timeInMillis = -1;

		// A new alarm is added enabled; an existing one is updated.
		if (alarmNew.id == -1) {
			// A new alarm is forced enabled whatever flag was copied. alarmId is then read back
			// from the added alarm, so that a later save from this screen updates instead of
			// adding again.
			alarmNew.enabled = true;
			timeInMillis = AlarmHelper.addAlarm(this, alarmNew);
			alarmId = alarmNew.id;
		} else {
			timeInMillis = AlarmHelper.updateAlarm(this, alarmNew);
		}

		trackAlarmSet(alarmNew.hour, alarmNew.minutes, alarmNew.daysOfWeek);

		return timeInMillis;
	}

	/**
	 * Splits the time left into whole days, hours within the day and minutes within the hour, then
	 * picks one of eight format strings by which parts are non-zero. Example: 26 h 5 min ahead
	 * gives hours 26 and minutes 5, then days 1 and hours 2, so the index is 1|2|4 = 7. A past
	 * time, or one under a minute away, gives index 0 because no part is positive.
	 */
	private static String formatCountdown(Context context, long timeInMillis) {
		long delta = timeInMillis - System.currentTimeMillis();
		long hours = delta / DateUtils.HOUR_IN_MILLIS;
		long minutes = delta / DateUtils.MINUTE_IN_MILLIS % 60;
		long days = hours / 24;
		hours = hours % 24;

		// Each part is empty for zero, uses the singular string for 1, and otherwise uses the
		// plural string with the count. All three are always passed, so a part that is not shown
		// is an empty argument.
		String daySeq = days == 0 ? "" : days == 1 ? context
				.getString(R.string.day) : context.getString(R.string.days,
				Long.toString(days));
		String minSeq = minutes == 0 ? "" : minutes == 1 ? context
				.getString(R.string.minute) : context.getString(
				R.string.minutes, Long.toString(minutes));
		String hourSeq = hours == 0 ? "" : hours == 1 ? context
				.getString(R.string.hour) : context.getString(R.string.hours,
				Long.toString(hours));

		boolean dispDays = days > 0;
		boolean dispHour = hours > 0;
		boolean dispMinute = minutes > 0;

		// Days set bit 1, hours bit 2 and minutes bit 4, so the alarm_set array needs entries for
		// every index from 0 through 7.
		int index = (dispDays ? 1 : 0) | (dispHour ? 2 : 0)
				| (dispMinute ? 4 : 0);

		String[] formats = context.getResources()
				.getStringArray(R.array.alarm_set);
		return String.format(formats[index], daySeq.trim(), hourSeq.trim(),
				minSeq.trim());
	}

	/**
	 * Returns the bar to its laid-out position over one second.
	 */
	private void slideInOperationBar() {
		ViewPropertyAnimator.animate(operationBar).setDuration(1000L).translationY(0f);
	}

	/**
	 * A URI that RingtoneManager cannot resolve leaves the previous text unchanged; only a null
	 * URI shows silent.
	 */
	private void updateRingtoneText(Uri uri) {
		if (uri != null) {
			Ringtone r = RingtoneManager.getRingtone(this, uri);
			if (r != null) {
				ringtoneText.setText(r.getTitle(this));
			}
		} else {
			ringtoneText.setText(getString(R.string.silent));
		}
	}

	/**
	 * Shifts the bar down by its own height, out of view. Before layout the height is 0, so the
	 * bar does not move.
	 */
	final void slideOutOperationBar() {
		ViewPropertyAnimator.animate(operationBar).setDuration(1000L)
				.translationY(operationBar.getHeight());
	}

	/**
	 * Besides finding the views, this creates the banner ad and appends it to the container;
	 * onDestroy releases it.
	 */
	private void bindViews() {
		timeText = (TextView) findViewById(R.id.tv_timepick);
		ringtoneText = (TextView) findViewById(R.id.tv_ringtone);
		repeatDayText = (TextView) findViewById(R.id.tv_repeat_day);

		repeatButton = findViewById(R.id.btn_repeat);
		timepickButton = findViewById(R.id.btn_timepick);
		ringtoneButton = findViewById(R.id.btn_ringtone);

		saveButton = (Button) findViewById(R.id.alarm_save);
		cancelButton = (Button) findViewById(R.id.alarm_cancel);
		operationBar = findViewById(R.id.alarm_operation_bar);

		container = (ViewGroup) findViewById(R.id.set_alarm_container);
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		container.addView(adView);
	}

	/**
	 * All five buttons route to onClick, which dispatches on the view id.
	 */
	private void setListeners() {
		repeatButton.setOnClickListener(this);
		timepickButton.setOnClickListener(this);
		ringtoneButton.setOnClickListener(this);

		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}

	/**
	 * Snapshot of the editing fields, used both for saving and for instance state. It needs alarm
	 * to be non-null for the enabled flag.
	 */
	private Alarm buildAlarm() {
		Alarm alarmNew = new Alarm();
		alarmNew.enabled = alarm.enabled;
		alarmNew.id = alarmId;
		alarmNew.hour = hour;
		alarmNew.minutes = minute;
		alarmNew.daysOfWeek = daysOfWeek;
		alarmNew.vibrate = vibrateEnabled;
		alarmNew.message = label;
		alarmNew.alert = ringtone;
		alarmNew.snoozeEnabled = snoozeEnabled;
		return alarmNew;
	}

	/**
	 * Each show method uses one content frame and its own tag. If a fragment with that tag is
	 * already attached, nothing happens. Otherwise it replaces whatever the frame holds,
	 * highlights its own button and resets the other two. The time picker starts at the current
	 * hour and minute, with seconds fixed at 0 and disabled.
	 */
	private void showTimeFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				"SetTimeFragment");
		if (fragment == null) {
			Bundle args = new Bundle();
			args.putInt("alarmHour", hour);
			args.putInt("alarmMinute", minute);
			args.putInt("alarmSecond", 0);
			args.putInt("timepickMode", 1);
			args.putBoolean("timepickSecondEnabled", false);
			args.putString("alarmLabel", label);
			fragment = Fragment.instantiate(this,
					TimeSettingsFragment.class.getName(), args);
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.translate_up_open,
							R.anim.translate_up_exit)
					.replace(R.id.set_alarm_content_frame, fragment,
							"SetTimeFragment").commit();
			repeatButton.setBackgroundResource(R.drawable.btn_grey_bg);
			timepickButton
					.setBackgroundColor(getResources().getColor(
							R.color.grey3_translucent2));
			ringtoneButton.setBackgroundResource(R.drawable.btn_grey_bg);
		}
	}

	/**
	 * The system and custom ringtone fragments both receive the current ringtone URI and both
	 * highlight the ringtone button.
	 */
	final void showRingtoneFragment() {
		Fragment ringtoneFragment = getSupportFragmentManager()
				.findFragmentByTag("SetSystemRingtoneFragment");
		if (ringtoneFragment == null) {

			Bundle args = new Bundle();
			args.putParcelable("alarmRingtone", ringtone);
			ringtoneFragment = Fragment.instantiate(this,
					SystemRingtoneFragment.class.getName(), args);
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.translate_up_open,
							R.anim.translate_up_exit)
					.replace(R.id.set_alarm_content_frame, ringtoneFragment,
							"SetSystemRingtoneFragment").commit();
			repeatButton.setBackgroundResource(R.drawable.btn_grey_bg);
			timepickButton.setBackgroundResource(R.drawable.btn_grey_bg);
			ringtoneButton
					.setBackgroundColor(getResources().getColor(
							R.color.grey3_translucent2));
		}
	}

	final void showCustomRingtoneFragment() {
		Fragment customRingtoneFragment = getSupportFragmentManager()
				.findFragmentByTag("SetCustomRingtoneFragment");
		if (customRingtoneFragment == null) {

			Bundle args = new Bundle();
			args.putParcelable("alarmRingtone", ringtone);
			customRingtoneFragment = Fragment.instantiate(this,
					CustomRingtoneFragment.class.getName(), args);
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.translate_up_open,
							R.anim.translate_up_exit)
					.replace(R.id.set_alarm_content_frame, customRingtoneFragment,
							"SetCustomRingtoneFragment").commit();
			repeatButton.setBackgroundResource(R.drawable.btn_grey_bg);
			timepickButton.setBackgroundResource(R.drawable.btn_grey_bg);
			ringtoneButton
					.setBackgroundColor(getResources().getColor(
							R.color.grey3_translucent2));
		}
	}

	/**
	 * The current days go in as a Parcelable, and the fragment reports changes through
	 * onDaysChanged.
	 */
	private void showRepeatFragment() {
		Fragment repeatFragment = getSupportFragmentManager()
				.findFragmentByTag("SetRepeatFragment");
		if (repeatFragment == null) {

			Bundle args = new Bundle();
			args.putParcelable("alarmDaysOfWeek", daysOfWeek);
			repeatFragment = Fragment.instantiate(this,
					RepeatFragment.class.getName(), args);
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.translate_up_open,
							R.anim.translate_up_exit)
					.replace(R.id.set_alarm_content_frame, repeatFragment,
							"SetRepeatFragment").commit();
			repeatButton.setBackgroundColor(getResources().getColor(
					R.color.grey3_translucent2));
			timepickButton.setBackgroundResource(R.drawable.btn_grey_bg);
			ringtoneButton.setBackgroundResource(R.drawable.btn_grey_bg);
		}
	}

	/**
	 * A null URI is stored as is and shown as silent.
	 */
	@Override
	public void onUriSelected(Uri uri) {
		ringtone = uri;
		updateRingtoneText(uri);
	}

	@Override
	public void onDaysChanged(final DaysOfWeek days) {
		// Building a new instance from the coded days keeps this field a separate object from the
		// one the fragment passed in.
		daysOfWeek = new DaysOfWeek(days.getCoded());
		repeatDayText.setText(daysOfWeek.toString(this, true));
	}

	/**
	 * The seconds argument is ignored, and the time text is reformatted with the current repeat
	 * days.
	 */
	@Override
	public void onTimeChanged(TimePicker timePicker, int hour, int minute,
			int second) {
		this.hour = hour;
		this.minute = minute;

		timeText.setText(AlarmHelper.getFormattedAlarmTime(this, this.hour, this.minute,
				daysOfWeek));
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The label only reaches an alarm on the next buildAlarm.
		label = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Opening the time picker slides the operation bar into view, and opening repeat days slides
	 * it out. The ringtone button shows a dialog instead of a fragment and leaves the bar as it
	 * is.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_timepick:
			showTimeFragment();
			slideInOperationBar();
			break;
		case R.id.btn_ringtone:
			new android.app.AlertDialog.Builder(SetAlarmActivity.this)
					.setTitle(R.string.choose_ringtone_title)
					.setAdapter(new RingtoneAdapter(this),
							new RingtoneClickListener(this)).show();
			break;
		case R.id.btn_repeat:
			showRepeatFragment();
			slideOutOperationBar();
			break;

		// Cancel closes without saving; edits held in the fields are dropped.
		case R.id.alarm_cancel:
			finish();
			overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
			break;
		case R.id.alarm_save:
			// Saves the current editing state; the returned time is discarded.
			saveAlarm(null);
			finish();
			overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
			break;
		}

	}

	/**
	 * Order matters here. Views are bound before loadAlarm writes to them, and alarm is set before
	 * anything can call buildAlarm. The vibrate preference is read last, so it wins over the
	 * loaded alarm's own flag.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		Log.i("SetAlarm", "onCreate");
		super.onCreate(icicle);

		setupAnalytics();

		setContentView(R.layout.set_alarm);
		bindViews();

		Intent intent = getIntent();

		Alarm alarmIncoming = intent
				.getParcelableExtra("intent.extra.alarm");
		alarm = alarmIncoming == null ? new Alarm() : alarmIncoming;

		loadAlarm(alarm);
		setListeners();
		showTimeFragment();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		vibrateEnabled = prefs.getBoolean("alarm_vibrate", true);

	}

	@Override
	protected void onDestroy() {
		Log.i("SetAlarm", "onDestroy");
		super.onDestroy();

		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	protected void onPause() {
		Log.i("SetAlarm", "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("set_alarm");
		MobclickAgent.onPause(this);
	}

	/**
	 * This runs after onCreate, so the restored edited alarm overwrites what was loaded from the
	 * intent. The keys match onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		Alarm alarm = state.getParcelable("originalAlarm");
		if (alarm != null) {
			this.alarm = alarm;
		}

		Alarm alarmNew = state.getParcelable("currentAlarm");
		if (alarmNew != null) {
			loadAlarm(alarmNew);
		}
	}

	/**
	 * Page tracking is paired with onPause under the same page name.
	 */
	@Override
	protected void onResume() {
		Log.i("SetAlarm", "onResume");
		super.onResume();
		MobclickAgent.onPageStart("set_alarm");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("originalAlarm", alarm);
		outState.putParcelable("currentAlarm", buildAlarm());
	}

	/**
	 * Activity tracking start here is paired with the stop in onStop.
	 */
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
}
