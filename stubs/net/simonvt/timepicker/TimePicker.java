/*
 * Stand-in for the simonvt TimePicker backport: a row of android.widget.NumberPicker for hour,
 * minute and second, with the listener interface OnTimeChangedListener.
 */
package net.simonvt.timepicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
	/** Told whenever the picker's hour, minute or second changes. */
	public interface OnTimeChangedListener {
		void onTimeChanged(TimePicker view, int hourOfDay, int minute, int second);
	}

	/** Mode: a time of day, for alarms. */
	private static final int MODE_TIME = 1;

	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;
	private final NumberPicker secondPicker;
	private final TextView secondSeparator;
	private int mode = MODE_TIME;
	private boolean is24HourView = true;
	private OnTimeChangedListener listener = null;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		hourPicker = addPicker(23, null);
		addSeparator();
		minutePicker = addPicker(59, twoDigits(60));
		secondSeparator = addSeparator();
		secondPicker = addPicker(59, twoDigits(60));
	}

	private NumberPicker addPicker(int max, String[] labels) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setDisplayedValues(labels);
		picker.setOnValueChangedListener(this);
		addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return picker;
	}

	private TextView addSeparator() {
		TextView separator = new TextView(getContext());
		separator.setText(":");
		addView(separator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return separator;
	}

	private static String[] twoDigits(int count) {
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = String.format(Locale.US, "%02d", i);
		}
		return labels;
	}

	/** Shows or hides the second picker. */
	public void setSecondEnabled(boolean secondEnabled) {
		int visibility = secondEnabled ? View.VISIBLE : View.GONE;
		secondPicker.setVisibility(visibility);
		secondSeparator.setVisibility(visibility);
	}

	/** 1 = alarm time of day, 2 = timer duration (hours shown as plain numbers). */
	public void setMode(int mode) {
		this.mode = mode;
		updateHourLabels();
	}

	public void setIs24HourView(boolean is24HourView) {
		this.is24HourView = is24HourView;
		updateHourLabels();
	}

	/** Hours keep the values 0..23; only a 12-hour time of day shows them as "12 AM".."11 PM". */
	private void updateHourLabels() {
		if (mode != MODE_TIME || is24HourView) {
			hourPicker.setDisplayedValues(null);
			return;
		}
		String[] amPm = DateFormatSymbols.getInstance().getAmPmStrings();
		// Twelve-hour labels sit on one 24-value hour wheel, unlike the simonvt picker, which
		// shows hours 1 to 12 beside a separate AM/PM wheel.
		String[] labels = new String[24];
		for (int h = 0; h < 24; h++) {
			labels[h] = (h % 12 == 0 ? 12 : h % 12) + " " + amPm[h < 12 ? 0 : 1];
		}
		hourPicker.setDisplayedValues(labels);
	}

	public void setCurrentHour(int hour) {
		setValue(hourPicker, hour);
	}

	public void setCurrentMinute(int minute) {
		setValue(minutePicker, minute);
	}

	public void setCurrentSecond(int second) {
		setValue(secondPicker, second);
	}

	public int getCurrentHour() {
		return hourPicker.getValue();
	}

	public int getCurrentMinute() {
		return minutePicker.getValue();
	}

	public int getCurrentSecond() {
		return secondPicker.getValue();
	}

	/** Out-of-range values are brought into range by NumberPicker; only a change is reported. */
	private void setValue(NumberPicker picker, int value) {
		int old = picker.getValue();
		picker.setValue(value);
		if (picker.getValue() != old) {
			notifyTimeChanged();
		}
	}

	/** Keeps the time across recreation, as the library's picker does; a restored change is reported. */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putParcelable("super", super.onSaveInstanceState());
		state.putIntArray("time", new int[] { getCurrentHour(), getCurrentMinute(), getCurrentSecond() });
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		int[] time = bundle.getIntArray("time");
		setCurrentHour(time[0]);
		setCurrentMinute(time[1]);
		setCurrentSecond(time[2]);
	}

	/** The pickers' inner views share ids: only this view's own state is kept. */
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		this.listener = listener;
	}

	/** The user turned one of the pickers. */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		notifyTimeChanged();
	}

	private void notifyTimeChanged() {
		if (listener != null) {
			listener.onTimeChanged(this, getCurrentHour(), getCurrentMinute(), getCurrentSecond());
		}
	}
}
