/*
 * Lets the user pick an audio file from the device's external media store as an alarm ringtone,
 * and previews it through the shared MusicPlayer singleton. The view tree is built in code as a
 * FrameLayout container that first shows a progress bar. Once CustomRingtoneLoaderCallbacks
 * delivers a cursor, the container shows the song list instead; when external storage is not
 * mounted, it shows a message. MediaMountReceiver is registered on attach and unregistered on
 * detach, and it switches between those states as storage comes and goes. Clicks report the chosen
 * file uri to the host activity through UriCallback, then toggle or restart the preview.
 */
package com.telrelix.alarmclock.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.callback.UriCallback;
import com.telrelix.alarmclock.helper.Logger;
import com.telrelix.alarmclock.helper.MusicPlayer;
import com.telrelix.alarmclock.helper.StorageUtil;
import com.umeng.analytics.MobclickAgent;

public class CustomRingtoneFragment extends SherlockFragment implements AdapterView.OnItemClickListener
{
    /**
     * Both onActivityCreated and MediaMountReceiver restart the loader under this same id, so a
     * restart replaces the running loader rather than adding a second one.
     */
    final int loaderId = 1;
    /**
     * The container, list, message view and adapter are package-private so
     * CustomRingtoneLoaderCallbacks and MediaMountReceiver can swap the container's child and
     * replace the adapter.
     */
    FrameLayout container = null;
    ListView listView = null;
    private ProgressBar progressBar = null;
    TextView emptyView = null;
    SimpleCursorAdapter adapter = null;
    /**
     * Ringtone read from the "alarmRingtone" argument; checkCurrentItem compares it with each
     * row's file path to preselect that row. It stays null when there are no arguments, and then
     * nothing is preselected.
     */
    private Uri currentUri = null;
    /**
     * Holds the host activity while attached; onDetach replaces it with defaultCallbacks, so a
     * later click reports to a no-op.
     */
    private UriCallback callbacks = null;
    private UriCallback defaultCallbacks = new NoOpCustomRingtoneCallback(this);
    private BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);
    LoaderCallbacks<Cursor> loaderCallbacks = new CustomRingtoneLoaderCallbacks(this);

    /**
     * Walks the adapter's cursor from its first row and parses each DATA path into a Uri, then
     * checks the first row equal to currentUri and stops there. The counter i equals the list
     * position because this list has no header rows. For example, a match on the third row checks
     * position 2. The method does nothing when currentUri or the cursor is null, or when the
     * cursor is empty.
     */
    final void checkCurrentItem()
    {
        if (currentUri != null)
        {
            Cursor cursor = adapter.getCursor();
            if (cursor != null && cursor.moveToFirst())
            {
                int i = 0;
                int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                do
                {
                    String path = cursor.getString(columnIndex);
                    if (Uri.parse(path).equals(currentUri))
                    {
                        listView.setItemChecked(i, true);
                        break;
                    }
                    i++;
                } 
                while (cursor.moveToNext());
            }
        }
    }

    // Toggles the preview of the clicked ringtone, or starts a new one.
    private void updatePlayback(Uri uri)
    {
        Uri playingUri = MusicPlayer.getInstance().getCurrentUri();
        // Only the uri already loaded in the player toggles. Playing sends a pause request, paused
        // a play request, and any other state leaves the player untouched.
        if (playingUri != null && playingUri.equals(uri))
        {
            switch (MusicPlayer.getInstance().getState())
            {
            case MusicPlayer.STATE_PLAYING:
                MusicPlayer.getInstance().processPauseRequest();
                break;

            case MusicPlayer.STATE_PAUSE:
                MusicPlayer.getInstance().processPlayRequest(uri);
                break;

            default:
                break;
            }
        }
        else
        {
            // A different uri, or an empty player, stops whatever is loaded before the clicked uri
            // is requested.
            MusicPlayer.getInstance().stopPlayback();
            MusicPlayer.getInstance().processPlayRequest(uri);
        }
    }

    /**
     * Listens for mount, removal, bad removal and eject broadcasts. These broadcasts carry a
     * "file" uri for the storage path, and a filter without that data scheme would not match them.
     */
    private void registerMediaReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.setPriority(Integer.MAX_VALUE);
        filter.addDataScheme("file");
        getActivity().registerReceiver(this.mediaReceiver, filter);
    }

    /**
     * With storage mounted, restartLoader discards any earlier result, and the progress bar from
     * onCreateView stays until bindCursor swaps in the list. Otherwise the message replaces the
     * progress bar at once.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StorageUtil.isExternalStorageMounted()) {
            this.getLoaderManager().restartLoader(this.loaderId, null, this.loaderCallbacks);
        } else {
            this.container.removeAllViews();
            this.container.addView(this.emptyView);
        }
    }

    public void onAttach(Activity activity) {
        Logger.log("SetCustomRingtoneFragment", "onAttach");
        super.onAttach(activity);
        // The current ringtone is read here, before onActivityCreated can start the loader whose
        // result calls checkCurrentItem.
        if (activity instanceof UriCallback) {
            this.callbacks = (UriCallback)activity;
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                this.currentUri = arguments.getParcelable("alarmRingtone");
            }
            // Registering on attach pairs with the unregister in onDetach, so the receiver is
            // registered once per attachment.
            this.registerMediaReceiver();
            return;
        }
        throw new ClassCastException("Host activity must implement SetRingtoneFragment.Callbacks");
    }

    /**
     * Creates all four views, but only the progress bar goes into the container; the list or the
     * message replaces it later. The shared WRAP_CONTENT and CENTER params centre the progress bar
     * and the message.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger.log("SetCustomRingtoneFragment", "onCreateView");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.container = new FrameLayout(this.getActivity());
        this.emptyView = new TextView(this.getActivity());
        this.listView = new ListView(this.getActivity());
        this.progressBar = new ProgressBar(this.getActivity());
        this.progressBar.setLayoutParams(layoutParams);
        this.emptyView.setText(R.string.external_storage_unavailable);
        this.emptyView.setLayoutParams(layoutParams);
        this.emptyView.setTextAppearance(this.getActivity(), android.R.style.TextAppearance_Large);
        this.container.addView(this.progressBar);
        return this.container;
    }

    public void onDetach() {
        Logger.log("SetCustomRingtoneFragment", "onDetach");
        super.onDetach();
        this.callbacks = this.defaultCallbacks;
        this.getActivity().unregisterReceiver(this.mediaReceiver);
    }

    /**
     * adapter.getItem returns the cursor moved to the clicked row, so the DATA column read from it
     * is that row's file path. The parsed uri goes to the host first, then to the preview toggle.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView == this.listView) {
            int columnIndex = this.adapter.getCursor().getColumnIndex(MediaStore.Audio.Media.DATA);
            Uri uri = Uri.parse(((Cursor)this.adapter.getItem(position)).getString(columnIndex));
            this.callbacks.onUriSelected(uri);
            this.updatePlayback(uri);
        }
    }

    public void onPause() {
        Logger.log("SetCustomRingtoneFragment", "onPause");
        super.onPause();
        MobclickAgent.onPageEnd("set_custom_ringtone");
    }

    public void onResume() {
        Logger.log("SetCustomRingtoneFragment", "onResume");
        super.onResume();
        MobclickAgent.onPageStart("set_custom_ringtone");
    }

    /**
     * Stopping the preview here keeps it from playing after the screen is left.
     */
    public void onStop() {
        Logger.log("SetCustomRingtoneFragment", "onStop");
        super.onStop();
        MusicPlayer.getInstance().stopPlayback();
    }

    /**
     * listView already exists from onCreateView, even though it is not yet inside the container.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.log("SetCustomRingtoneFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Single choice, so checking a row unchecks the previous one.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listView.setFastScrollEnabled(true);
        this.listView.setOnItemClickListener(this);
    }
}
