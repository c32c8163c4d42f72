/*
 * Opens the timer editor for a tapped list row, building that row's timer from the owning
 * fragment's cursor adapter and starting the activity through the fragment.
 */
package com.telrelix.alarmclock.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.activity.SetTimerActivity;
import com.telrelix.alarmclock.entity.Timer;

class TimerItemClickListener
    implements AdapterView.OnItemClickListener
{

    final TimerListFragment fragment;

    TimerItemClickListener(TimerListFragment owner)
    {
        fragment = owner;
    }

    /**
     * Opens SetTimerActivity on the tapped timer, read from the adapter's cursor at this row.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The cursor adapter returns its cursor moved to this position, so the Timer below reads
        // the tapped row only.
        Cursor cursor = (Cursor) fragment.adapter.getItem(position);
        Intent intent = new Intent(fragment.getActivity(), SetTimerActivity.class);
        // This extra marks an edit of an existing timer; the fragment's new-timer button starts
        // the same activity without it.
        intent.putExtra("intent.extra.timer", new Timer(cursor));
        fragment.startActivity(intent);
        fragment.getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }
}
