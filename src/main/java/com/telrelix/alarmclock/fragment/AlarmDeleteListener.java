/*
 * Handles the OK button of the delete confirmation dialog. It removes every alarm whose id it was
 * given, then clears the list's checks, refreshes the adapter and ends the selection action mode.
 */
package com.telrelix.alarmclock.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.telrelix.alarmclock.helper.AlarmHelper;

class AlarmDeleteListener implements OnClickListener {

	final AlarmListFragment fragment;
	private final long[] alarmIds;

	AlarmDeleteListener(AlarmListFragment alarmListFragment, long[] ids) {
		fragment = alarmListFragment;
		alarmIds = ids;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (long id : alarmIds) {
			AlarmHelper.deleteAlarm(fragment.getActivity(), (int) id);
		}

		fragment.listView.clearChoices();
		fragment.adapter.notifyDataSetChanged();
		fragment.actionMode.finish();
	}

}
