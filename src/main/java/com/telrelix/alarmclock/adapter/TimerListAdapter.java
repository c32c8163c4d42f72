/*
 * Binds each row of a timer cursor to a timer_item view. It builds a Timer from the row and shows
 * its label, its zero-padded duration and the ring time that TimerHelper formats. The list view is
 * kept so binding can read its choice mode and which rows are checked; the check box appears only
 * in multi-select mode.
 */
package com.telrelix.alarmclock.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.entity.Timer;
import com.telrelix.alarmclock.helper.TimerHelper;

import java.util.Locale;

/**
 * Rows of the timer list: label, duration and the time the timer rings. In multi-select mode a
 * check mark shows whether the list has the row checked.
 */
public class TimerListAdapter extends CursorAdapter {

	private final ListView listView;
	private final LayoutInflater inflater;

	public TimerListAdapter(Context context, ListView listView, Cursor c, int flags) {
		super(context, c, flags);
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.timer_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A fresh Timer is built from the cursor's current row on every bind.
		Timer timer = new Timer(cursor);

		((TextView) view.findViewById(R.id.timer_label)).setText(timer.message);
		((TextView) view.findViewById(R.id.timer_duration)).setText(String.format(Locale.getDefault(),
				"%02d:%02d:%02d", timer.hour, timer.minutes, timer.second));
		((TextView) view.findViewById(R.id.timer_ring_time)).setText(TimerHelper.formatTimer(context, timer));

		CheckBox check = (CheckBox) view.findViewById(R.id.timer_check);
		if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			check.setVisibility(View.VISIBLE);
			// The check box mirrors the list's checked state; the selection lives in the list, not
			// in the timer.
			check.setChecked(listView.isItemChecked(cursor.getPosition()));
		} else {
			// Hidden outside multi-select mode, including on recycled rows that showed it before.
			check.setVisibility(View.GONE);
		}
	}
}
