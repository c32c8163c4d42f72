/*
 * Runs the multi-select action mode for alarms. Starting it swaps the new button for delete, locks
 * the sliding menu and switches the list to multiple choice with a selection-aware click listener.
 * It also registers a data observer and checks the long-pressed row, and ending the mode reverses
 * each step. The title shows the checked count over the row count, kept current by the observer
 * and the click listener.
 */
package com.telrelix.alarmclock.fragment;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

class AlarmSelectionCallback implements ActionMode.Callback {

	final AlarmListFragment fragment;

	private DataSetObserver dataObserver;
	private AdapterView.OnItemClickListener itemClickListener;

	AlarmSelectionCallback(AlarmListFragment alarmListFragment) {
		fragment = alarmListFragment;
		dataObserver = new AlarmSelectionDataObserver(this);
		itemClickListener = new AlarmSelectionItemClickListener(this);
	}

	/**
	 * Counts only true entries, because the sparse array can keep unchecked positions with a false
	 * value; a null array yields 0.
	 */
	final int getCheckedCount() {
		SparseBooleanArray checkedPositions = fragment.listView.getCheckedItemPositions();
		if (checkedPositions != null) {
			int count = 0;
			for (int i = 0; i < checkedPositions.size(); i++) {
				if (checkedPositions.valueAt(i))
					count++;
			}

			return count;
		}

		return 0;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		fragment.actionMode = mode;
		fragment.deleteAlarmButton.setVisibility(View.VISIBLE);
		fragment.newAlarmButton.setVisibility(View.GONE);

		if (fragment.mainActivity != null) {
			fragment.mainActivity.setSlidingEnabled(false);
		}

		fragment.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		fragment.listView.setOnItemClickListener(itemClickListener);
		// Choices are cleared before the pressed row is checked, so only that row starts checked;
		// with 5 alarms the title then reads 1/5.
		fragment.listView.clearChoices();
		fragment.adapter.notifyDataSetChanged();
		fragment.adapter.registerDataSetObserver(dataObserver);

		fragment.listView.setItemChecked(fragment.selectedPosition, true);
		fragment.actionMode.setTitle(getCheckedCount() + "/"
				+ fragment.adapter.getCount());
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		fragment.actionMode = null;
		

		if (fragment.mainActivity != null) {
			fragment.mainActivity.setSlidingEnabled(true);
		}

		fragment.listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		fragment.listView.setOnItemClickListener(fragment.itemClickListener);
		

		fragment.adapter.notifyDataSetChanged();
		// Unregistering is required because the next action mode registers this same observer
		// again, and Observable rejects a duplicate registration.
		fragment.adapter.unregisterDataSetObserver(dataObserver);
		fragment.deleteAlarmButton.setVisibility(View.GONE);
		fragment.newAlarmButton.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}
}
