package com.telrelix.alarmclock.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Row tap listener bound to the owning fragment; selection is started by a long press instead.
 */
class TimerItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final TimerListFragment fragment;

    TimerItemClickListener(TimerListFragment owner)
    {
        fragment = owner;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }
}
