/*
 * Supplies the three fixed choices of the ringtone dialog as one-line text items built from string
 * resources.
 */
package com.telrelix.alarmclock.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.avzaker.alarmclock.R;

/**
 * Items of the ringtone dialog, in the order its click listeners expect: 0 silent, 1 system list,
 * 2 custom list.
 */
public class RingtoneAdapter extends ArrayAdapter<String> {

	public RingtoneAdapter(Context context) {
		// The order of this array is the position order the dialog's listeners rely on; reordering
		// it changes which choice each position means.
		super(context, android.R.layout.simple_list_item_1, new String[] { context.getString(R.string.silent),
				context.getString(R.string.system_ringtone), context.getString(R.string.custom_ringtone) });
	}
}
