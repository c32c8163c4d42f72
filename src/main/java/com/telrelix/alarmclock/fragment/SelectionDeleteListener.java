/*
 * Handles the OK button of the timer delete confirmation. It deletes each given timer id, then
 * clears list checks, refreshes the adapter and finishes the selection action mode.
 */
package com.telrelix.alarmclock.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.telrelix.alarmclock.helper.TimerHelper;

class SelectionDeleteListener implements OnClickListener {

	final TimerListFragment fragment;
	private final long[] timerIds;

	SelectionDeleteListener(TimerListFragment timerListFragment, long[] ids) {
		fragment = timerListFragment;
		timerIds = ids;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (long id : timerIds) {
			TimerHelper.deleteTimer(fragment.getActivity(), (int) id);
		}

		fragment.listView.clearChoices();
		fragment.adapter.notifyDataSetChanged();
		fragment.actionMode.finish();
	}

}
