/*
 * Binds each row of an alarm cursor to an alarm_item view. bindView builds an Alarm from the row,
 * fills in the texts and, based on the list's choice mode, shows either the on/off button or the
 * check box. Toggling the button enables or disables the alarm through AlarmHelper, and switching
 * it on also schedules the alarm through SetAlarmActivity. The list view is kept so binding can
 * read its choice mode and its checked rows.
 */
package com.telrelix.alarmclock.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.activity.SetAlarmActivity;
import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.helper.AlarmHelper;

/**
 * Rows of the alarm list: time, repeat days, label and an on/off button. In multi-select mode the
 * on/off button gives way to a check mark showing whether the list has the row checked.
 */
public class AlarmAdapter extends CursorAdapter {

	/**
	 * Read on every bind, so rows that are rebound after the choice mode changes switch between
	 * the button and the check box.
	 */
	private final ListView listView;
	private final LayoutInflater inflater;

	/**
	 * The button's tag holds the Alarm of its row.
	 */
	private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// bindView sets the tag before it attaches the listener, so the tag always holds this
			// row's alarm.
			Alarm alarm = (Alarm) buttonView.getTag();
			Context context = buttonView.getContext();
			// Runs for user toggles only, since bindView detaches the listener while it sets the
			// state.
			AlarmHelper.enableAlarm(context, alarm.id, isChecked);
			// Switching on also tells the time left.
			if (isChecked)
				SetAlarmActivity.scheduleAlarm(context, alarm);
		}
	};

	public AlarmAdapter(Context context, ListView listView, Cursor c, int flags) {
		super(context, c, flags);
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.alarm_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A fresh Alarm is built from the cursor's current row on every bind.
		Alarm alarm = new Alarm(cursor);

		((TextView) view.findViewById(R.id.alarm_time)).setText(AlarmHelper.getFormattedAlarmTime(context,
				alarm.hour, alarm.minutes, alarm.daysOfWeek));
		((TextView) view.findViewById(R.id.alarm_days)).setText(alarm.daysOfWeek.toString(context, false));
		((TextView) view.findViewById(R.id.alarm_label_text)).setText(alarm.message);

		CompoundButton alarmSwitch = (CompoundButton) view.findViewById(R.id.alarm_switch);
		CheckBox check = (CheckBox) view.findViewById(R.id.alarm_check);

		if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			alarmSwitch.setVisibility(View.GONE);
			check.setVisibility(View.VISIBLE);
			// The check box only mirrors the list's checked state; the selection lives in the
			// list, not in the alarm.
			check.setChecked(listView.isItemChecked(cursor.getPosition()));
		} else {
			check.setVisibility(View.GONE);
			alarmSwitch.setVisibility(View.VISIBLE);
		}

		// The listener is detached while binding, so setting the state does not switch the alarm.
		alarmSwitch.setOnCheckedChangeListener(null);
		// The tag is replaced on each bind because recycled views still carry the previous row's
		// alarm.
		alarmSwitch.setTag(alarm);
		alarmSwitch.setChecked(alarm.enabled);
		alarmSwitch.setOnCheckedChangeListener(switchListener);
	}
}
