/*
 * Keeps the timer action mode title at checked/total whenever adapter data changes, and skips the
 * update once the mode has ended.
 */
package com.telrelix.alarmclock.fragment;

import android.database.DataSetObserver;

class SelectionDataObserver extends DataSetObserver {

	final SelectionCallback callback;

	SelectionDataObserver(SelectionCallback selectionCallback) {
		callback = selectionCallback;
	}

	public void onChanged() {
		super.onChanged();
		if (callback.fragment.actionMode != null) {
			int checkedCount = callback.getCheckedCount();

			callback.fragment.actionMode.setTitle(checkedCount + "/"
					+ callback.fragment.adapter.getCount());
		}
	}
}
