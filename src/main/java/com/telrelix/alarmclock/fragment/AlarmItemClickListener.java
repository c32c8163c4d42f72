/*
 * Opens the alarm editor for a tapped row while no selection mode is active. The row's cursor is
 * turned into an Alarm and passed as an extra, and the screen change uses the app's open
 * animations.
 */
package com.telrelix.alarmclock.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.activity.SetAlarmActivity;
import com.telrelix.alarmclock.entity.Alarm;

class AlarmItemClickListener implements AdapterView.OnItemClickListener {

	final AlarmListFragment fragment;

	AlarmItemClickListener(AlarmListFragment alarmListFragment) {
		fragment = alarmListFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is cursor-backed, so getItem returns the Cursor already moved to this
		// position.
		Cursor cursor = (Cursor) fragment.adapter.getItem(position);
		Alarm alarm = new Alarm(cursor);
		Intent setAlarmIntent = new Intent(fragment.getActivity(), SetAlarmActivity.class);
		setAlarmIntent.putExtra("intent.extra.alarm", alarm);
		fragment.startActivity(setAlarmIntent);
		fragment.getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
	}
}
