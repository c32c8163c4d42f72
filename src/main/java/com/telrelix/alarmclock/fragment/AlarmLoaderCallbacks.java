/*
 * Loads alarms from the alarm content provider, sorted by hour and then by minutes. While loading
 * it hides the list and shows the action bar progress spinner. When the load is done it shows the
 * rows, with the empty view as fallback.
 */
package com.telrelix.alarmclock.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.telrelix.alarmclock.entity.AlarmColumns;

class AlarmLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

	final AlarmListFragment fragment;

	AlarmLoaderCallbacks(AlarmListFragment alarmListFragment) {
		fragment = alarmListFragment;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		fragment.listView.setVisibility(View.VISIBLE);
		fragment.adapter.swapCursor(data);
		fragment.listView.setEmptyView(fragment.emptyView);
		fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle state) {
		fragment.listView.setVisibility(View.GONE);
		// Clearing the empty view keeps it from showing while the hidden list has no data yet.
		fragment.listView.setEmptyView(null);
		fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);

		return new CursorLoader(fragment.getActivity(), AlarmColumns.CONTENT_URI, AlarmColumns.PROJECTION, null, null,
				"hour, minutes ASC");
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor so the adapter stops using it once the loader resets.
		fragment.adapter.swapCursor(null);
	}
}
