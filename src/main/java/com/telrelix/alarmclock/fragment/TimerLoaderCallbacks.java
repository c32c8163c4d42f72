/*
 * Drives the timer list's loading state. Creating a loader hides the list and shows the action-bar
 * spinner. A finished load shows the list, hands the cursor to the adapter and hides the spinner.
 */
package com.telrelix.alarmclock.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.telrelix.alarmclock.entity.TimerColumns;

class TimerLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
{
    final TimerListFragment fragment;

    TimerLoaderCallbacks(TimerListFragment owner)
    {
        fragment = owner;
    }

    /**
     * Reached only through onLoadFinished; it is not one of the LoaderCallbacks methods.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data)
    {
        // The empty view is attached only once data arrives, so it never shows during a load.
        fragment.listView.setVisibility(View.VISIBLE);
        fragment.adapter.swapCursor(data);
        fragment.listView.setEmptyView(fragment.emptyView);
        fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        fragment.listView.setVisibility(View.GONE);
        fragment.listView.setEmptyView(null);
        fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
        // Rows come ascending by hour, minutes and second, with ties broken by starttime.
        return new CursorLoader(fragment.getActivity(), TimerColumns.CONTENT_URI, TimerColumns.PROJECTION, null, null, "hour, minutes, second, starttime ASC");
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        onCursorLoaded(loader, data);
    }

    public void onLoaderReset(Loader<Cursor> loader)
    {
        // A null cursor clears the adapter so it stops using the cursor the loader is releasing.
        fragment.adapter.swapCursor(null);
    }
}
