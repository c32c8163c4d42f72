/*
 * Refreshes the action mode title to checked/total whenever the adapter's data changes, such as
 * after a reload, and does nothing once the mode has ended.
 */
package com.telrelix.alarmclock.fragment;

import android.database.DataSetObserver;

class AlarmSelectionDataObserver extends DataSetObserver {

	final AlarmSelectionCallback callback;

	AlarmSelectionDataObserver(AlarmSelectionCallback alarmSelectionCallback) {
		callback = alarmSelectionCallback;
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
