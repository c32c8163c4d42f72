/*
 * Long-pressing a row records its position and starts the alarm selection action mode, which
 * checks that row first.
 */
package com.telrelix.alarmclock.fragment;

import android.view.View;
import android.widget.AdapterView;

class AlarmItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final AlarmListFragment fragment;

	AlarmItemLongClickListener(AlarmListFragment alarmListFragment) {
		fragment = alarmListFragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.selectedPosition = position;
		fragment.getSherlockActivity().startActionMode(fragment.actionModeCallback);
		// Returning true consumes the long press, so no ordinary click follows.
		return true;
	}
}
