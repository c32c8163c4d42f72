/*
 * Loads music files from the external media store and binds them into CustomRingtoneFragment's
 * list. onCreateLoader queries each file's id, title and data path, sorted by title key.
 * onLoadFinished passes the cursor to bindCursor.
 */
package com.telrelix.alarmclock.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.SimpleCursorAdapter;

import com.avzaker.alarmclock.R;

class CustomRingtoneLoaderCallbacks
implements LoaderCallbacks<Cursor> {
    final CustomRingtoneFragment fragment;

    CustomRingtoneLoaderCallbacks(CustomRingtoneFragment customRingtoneFragment) {
        this.fragment = customRingtoneFragment;
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.bindCursor(loader, data);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // "_id" is required by SimpleCursorAdapter, and "_data" is the file path that
        // checkCurrentItem and onItemClick read.
        String[] projection = new String[]{"_id", "title", "_data"};
        return new CursorLoader(this.fragment.getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "title_key");
    }

    /**
     * Replaces the progress bar or message with the list and builds a fresh adapter for each load,
     * mapping title to text1.
     */
    public void bindCursor(Loader<Cursor> loader, Cursor cursor) {
        this.fragment.container.removeAllViews();
        this.fragment.container.addView(this.fragment.listView);
        this.fragment.adapter = new SimpleCursorAdapter(this.fragment.getActivity(), R.layout.simple_list_item_single_choice, cursor, new String[]{"title"}, new int[]{android.R.id.text1});
        this.fragment.listView.setAdapter(this.fragment.adapter);
        // Runs after setAdapter so the rows it checks exist in the list.
        this.fragment.checkCurrentItem();
    }
}
