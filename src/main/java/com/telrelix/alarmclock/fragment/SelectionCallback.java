/*
 * Runs the multi-select action mode for timers. Starting it swaps the new-timer button for delete,
 * locks the sliding menu and puts the list in multiple choice with its own click listener. It also
 * registers a data observer and checks the long-pressed row, and ending the mode undoes each of
 * these. The title shows checked count over row count, kept up to date by the observer and the
 * click listener.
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

class SelectionCallback implements ActionMode.Callback {

	final TimerListFragment fragment;

	private DataSetObserver dataObserver;
	private AdapterView.OnItemClickListener itemClickListener;

	SelectionCallback(TimerListFragment timerListFragment) {
		fragment = timerListFragment;
		dataObserver = new SelectionDataObserver(this);
		itemClickListener = new SelectionItemClickListener(this);
	}

	/**
	 * Counts only true values, since the sparse array can retain unchecked positions as false
	 * entries; returns 0 when the array is null.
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
		fragment.deleteTimerButton.setVisibility(View.VISIBLE);
		fragment.newTimerButton.setVisibility(View.GONE);
		

		if (fragment.mainActivity != null) {
			fragment.mainActivity.setSlidingEnabled(false);
		}

		fragment.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		fragment.listView.setOnItemClickListener(itemClickListener);
		// Clearing before checking checkedPosition leaves just that row selected; with 3 timers
		// the title starts as 1/3.
		fragment.listView.clearChoices();
		fragment.adapter.notifyDataSetChanged();
		fragment.adapter.registerDataSetObserver(dataObserver);

		fragment.listView.setItemChecked(fragment.checkedPosition, true);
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
		// Must be unregistered here because the next action mode registers the same observer, and
		// Observable refuses a second registration.
		fragment.adapter.unregisterDataSetObserver(dataObserver);

		fragment.deleteTimerButton.setVisibility(View.GONE);
		fragment.newTimerButton.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}
}
