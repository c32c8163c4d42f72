/*
 * On a long press, records the pressed row in the fragment's checkedPosition and then starts its
 * selection action mode.
 */
package com.telrelix.alarmclock.fragment;

import android.view.View;
import android.widget.AdapterView;

class TimerItemLongClickListener
    implements AdapterView.OnItemLongClickListener
{
    final TimerListFragment fragment;

    TimerItemLongClickListener(TimerListFragment owner)
    {
        fragment = owner;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
    	fragment.checkedPosition = position;
        fragment.getSherlockActivity().startActionMode(fragment.actionModeCallback);
        // Returning true consumes the long press, so the item click listener does not also fire
        // for it.
        return true;
    }
}
