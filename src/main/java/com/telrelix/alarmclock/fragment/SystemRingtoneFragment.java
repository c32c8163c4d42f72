/*
 * Lists the system's alarm ringtones below a "silent" header row and previews the chosen one
 * through the MusicPlayer singleton. RingtoneManager supplies both the cursor shown in the list
 * and the mapping between positions and uris. The header shifts every list position by the header
 * count. onAttach reads the current uri; onActivityCreated then adds the header, fills the list
 * and checks the current choice. Each click reports a uri, or null for the header, to the host
 * UriCallback.
 */
package com.telrelix.alarmclock.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.callback.UriCallback;
import com.telrelix.alarmclock.helper.Logger;
import com.telrelix.alarmclock.helper.MusicPlayer;
import com.umeng.analytics.MobclickAgent;

public class SystemRingtoneFragment extends SherlockFragment implements AdapterView.OnItemClickListener
{
    /**
     * Created in onAttach; populateList sets it to alarm sounds and opens its cursor.
     * selectCurrentItem and onItemClick then rely on that cursor for positions and uris.
     */
    private RingtoneManager ringtoneManager = null;
    private ListView listView = null;
    private SimpleCursorAdapter adapter = null;
    /**
     * Null stands for silent: selectCurrentItem checks the header row for it, and a header click
     * reports null.
     */
    private Uri currentUri = null;
    private UriCallback callbacks = null;
    private UriCallback defaultCallbacks = new NoOpSystemRingtoneCallback(this);

    /**
     * onActivityCreated calls this before populateList sets the adapter. Header rows take the
     * positions below getHeaderViewsCount.
     */
    private void addSilentHeader()
    {
        CheckedTextView checkedTextView = (CheckedTextView) LayoutInflater.from(getActivity()).inflate(R.layout.simple_list_item_single_choice, null);
        checkedTextView.setText(getString(R.string.silent));
        int minHeight = getResources().getDimensionPixelSize(R.dimen.listview_min_height);
        checkedTextView.setMinHeight(minHeight);
        listView.addHeaderView(checkedTextView);
    }

    // Toggles the preview of the clicked ringtone, or starts a new one.
    private void updatePlayback(Uri uri)
    {
        Uri playingUri = MusicPlayer.getInstance().getCurrentUri();
        // Nothing loaded makes playingUri null, so equals is false and the clicked ringtone is
        // stopped and played fresh. States other than playing and paused fall through the switch
        // unchanged.
        if (uri.equals(playingUri))
        {
            switch (MusicPlayer.getInstance().getState())
            {
            case MusicPlayer.STATE_PLAYING:
                MusicPlayer.getInstance().processPauseRequest();
                break;

            case MusicPlayer.STATE_PAUSE:
                MusicPlayer.getInstance().processPlayRequest(uri);
                break;
            }
        }
        else
        {
            MusicPlayer.getInstance().stopPlayback();
            MusicPlayer.getInstance().processPlayRequest(uri);
        }
    }

    private void populateList()
    {
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = ringtoneManager.getCursor();
        // The column name is looked up through TITLE_COLUMN_INDEX, so the adapter binds the title
        // column whatever it is called.
        String colName = cursor.getColumnName(RingtoneManager.TITLE_COLUMN_INDEX);
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item_single_choice, cursor, new String[]
        { colName }, new int[]
        { android.R.id.text1 });
        listView.setAdapter(adapter);
    }

    /**
     * A null currentUri checks position 0, the silent header. Otherwise the ringtone's cursor
     * index is shifted by the header count; for example, index 3 with one header becomes position
     * 4. A uri not among the alarm sounds returns -1 and leaves nothing checked.
     */
    private void selectCurrentItem()
    {
        if (currentUri == null)
        {
            listView.setItemChecked(0, true);
        }
        else
        {
            int position = ringtoneManager.getRingtonePosition(currentUri);
            if (position != -1)
            {
                int offset = listView.getHeaderViewsCount();
                listView.setItemChecked(offset + position, true);
            }
        }
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        Logger.log("SetSystemRingtoneFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The order is needed: the header goes in before the adapter, and the adapter before any
        // row can be checked.
        addSilentHeader();
        populateList();
        selectCurrentItem();
    }

    public void onAttach(Activity activity)
    {
        Logger.log("SetSystemRingtoneFragment", "onAttach");
        super.onAttach(activity);
        if (activity instanceof UriCallback)
        {
            callbacks = (UriCallback) activity;
            ringtoneManager = new RingtoneManager(activity);
            Bundle bundle = getArguments();
            if (bundle != null)
            {
                currentUri = bundle.getParcelable("alarmRingtone");
            }
            return;
        }
        throw new ClassCastException("Host activity must implement SetRingtoneFragment.Callbacks");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.log("SetSystemRingtoneFragment", "onCreateView");
        listView = new ListView(getActivity());
        return listView;
    }

    public void onDetach()
    {
        Logger.log("SetSystemRingtoneFragment", "onDetach");
        super.onDetach();
        callbacks = defaultCallbacks;
    }

    /**
     * Positions below the header count are the silent row: they report null and leave playback as
     * it is. Other positions lose the header offset; for example, position 1 maps to ringtone 0
     * and starts its preview.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        int offset = listView.getHeaderViewsCount();
        if (position < offset)
        {
            callbacks.onUriSelected(null);
        }
        else
        {
            Uri uri = ringtoneManager.getRingtoneUri(position - offset);
            callbacks.onUriSelected(uri);
            updatePlayback(uri);
        }
    }

    public void onPause()
    {
        Logger.log("SetSystemRingtoneFragment", "onPause");
        super.onPause();
        MobclickAgent.onPageEnd("set_system_ringtone");
    }

    public void onResume()
    {
        Logger.log("SetSystemRingtoneFragment", "onResume");
        super.onResume();
        MobclickAgent.onPageStart("set_system_ringtone");
    }

    public void onStop()
    {
        Logger.log("SetSystemRingtoneFragment", "onStop");
        super.onStop();
        // Stopping the preview here keeps it from playing after the screen is left.
        MusicPlayer.getInstance().stopPlayback();
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Logger.log("SetSystemRingtoneFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Single choice, so only one ringtone or the silent row is checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
    }
}
