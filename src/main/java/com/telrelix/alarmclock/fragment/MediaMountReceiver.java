/*
 * Handles storage broadcasts for CustomRingtoneFragment. Eject, removal or bad removal drops the
 * list cursor and shows the unavailable message. Mount restarts the loader, whose result brings
 * the list back. Any other action is ignored.
 */
package com.telrelix.alarmclock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaMountReceiver extends
        BroadcastReceiver
{
    final CustomRingtoneFragment fragment;

    MediaMountReceiver(CustomRingtoneFragment customRingtoneFragment)
    {
        fragment = customRingtoneFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL))
        {
            // CursorAdapter.changeCursor(null) closes the previous cursor and empties the adapter
            // before the list leaves the screen.
            fragment.adapter.changeCursor(null);
            fragment.container.removeAllViews();
            fragment.container.addView(fragment.emptyView);
        }
        else
        {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED))
            {
                fragment.getLoaderManager().restartLoader(fragment.loaderId, null,
                        fragment.loaderCallbacks);
                return;
            }
        }
    }
}
