/*
 * Handles clicks while alarms are being selected. It keeps the toggle the list already made,
 * redraws rows to show their checks and updates the title; checking a second row out of 4 shows
 * 2/4.
 */
package com.telrelix.alarmclock.fragment;

import android.view.View;
import android.widget.AdapterView;

class AlarmSelectionItemClickListener implements AdapterView.OnItemClickListener {

	final AlarmSelectionCallback callback;

	AlarmSelectionItemClickListener(AlarmSelectionCallback alarmSelectionCallback) {
		callback = alarmSelectionCallback;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boolean checked = callback.fragment.listView.isItemChecked(position);

		// in multiple choice mode the list has already toggled the item; keep that state
		callback.fragment.listView.setItemChecked(position, checked);
		callback.fragment.adapter.notifyDataSetChanged();

		callback.fragment.actionMode.setTitle(callback.getCheckedCount() + "/"
				+ callback.fragment.adapter.getCount());
	}
}
