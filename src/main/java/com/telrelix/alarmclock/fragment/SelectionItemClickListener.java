/*
 * Handles clicks while timers are being selected. It keeps the check state the list already
 * toggled, redraws rows and updates the title; unchecking one of 2 checked rows out of 5 shows
 * 1/5.
 */
package com.telrelix.alarmclock.fragment;

import android.view.View;
import android.widget.AdapterView;

class SelectionItemClickListener implements AdapterView.OnItemClickListener {

	final SelectionCallback callback;

	SelectionItemClickListener(SelectionCallback selectionCallback) {
		callback = selectionCallback;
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
