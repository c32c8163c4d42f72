/*
 * Shows the stored timers in a list and lets the user open, create or delete them. Four helper
 * objects built with this fragment (the loader callbacks, the click and long-click listeners and
 * the selection action-mode callback) reach back into its package-private fields. The views and
 * adapter they use are set in onViewCreated. Each onResume restarts the loader, which hides the
 * list, reloads timers from the content provider and swaps the cursor into the adapter. The bottom
 * bar's buttons open the editor for a new timer, or ask for confirmation before the checked timers
 * are deleted.
 */
package com.telrelix.alarmclock.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.adapter.TimerListAdapter;
import com.telrelix.alarmclock.activity.MainActivity;
import com.telrelix.alarmclock.activity.SetTimerActivity;
import com.telrelix.alarmclock.helper.Logger;
import com.telrelix.alarmclock.widget.BounceListView;
import com.umeng.analytics.MobclickAgent;

public class TimerListFragment extends SherlockFragment implements View.OnClickListener
{
    public static final String TAG = TimerListFragment.class.getSimpleName();
    /**
     * A fixed id, so every onResume restarts the same loader instead of adding another.
     */
    private final int loaderId = 1;

    MainActivity mainActivity = null;

    TextView newTimerButton = null;
    TextView deleteTimerButton = null;
    BounceListView listView = null;
    TimerListAdapter adapter = null;
    View emptyView = null;
    ActionMode actionMode;
    private ViewGroup bottomBar = null;
    private Vibrator vibrator = null;

    /**
     * Row of the last long press, -1 until one happens; TimerItemLongClickListener writes it.
     */
    int checkedPosition = -1;

    /**
     * These helpers are built at construction, before any view exists, and keep this fragment for
     * later callbacks.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new TimerLoaderCallbacks(this);
    AdapterView.OnItemClickListener itemClickListener = new TimerItemClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new TimerItemLongClickListener(this);
    ActionMode.Callback actionModeCallback = new SelectionCallback(this);

    public TimerListFragment()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Logger.trace(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        Logger.trace(TAG, "onAttach");

        super.onAttach(activity);
        setHasOptionsMenu(true);
        // mainActivity stays null when the host is any other activity; onDetach resets it.
        if (activity instanceof MainActivity)
        {
            mainActivity = (MainActivity) activity;
        }

        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // getSherlockActivity must return the host here, so the fragment relies on a Sherlock
        // activity with a support action bar.
        getSherlockActivity().getSupportActionBar().setTitle(R.string.timer);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_new_timer:
                // Vibrates for 100 ms as touch feedback, then opens the editor with no timer
                // extra, which means a new timer.
                vibrator.vibrate(100);
                Intent intent = new Intent(getActivity(), SetTimerActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                break;

            case R.id.btn_delete_timer:
                deleteCheckedTimers();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.trace(TAG, "onCreateView");
        return inflater.inflate(R.layout.timer_list, container, false);
    }

    private void deleteCheckedTimers()
    {
        // getCheckedItemIds gives the stable ids of checked rows; with none checked, no dialog is
        // shown.
        long[] ids = listView.getCheckedItemIds();
        if (ids == null || ids.length == 0)
        {
            return;
        }
        // The ids are captured now and handed to SelectionDeleteListener, which runs only if OK is
        // pressed; cancel just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_timer)).setMessage(getString(R.string.delete_timer_confirm))
                .setPositiveButton(android.R.string.ok, new SelectionDeleteListener(this, ids))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void onDetach()
    {
        Logger.trace(TAG, "onDetach");
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onPause()
    {
        Logger.trace(TAG, "onPause");
        super.onPause();
        // Ends the analytics page span that onResume starts, keeping start and end paired.
        MobclickAgent.onPageEnd("timer_list");
    }

    @Override
    public void onResume()
    {
        Logger.trace(TAG, "onResume");
        super.onResume();
        // restartLoader discards any earlier load and calls onCreateLoader again, so returning
        // from the editor shows fresh data.
        getLoaderManager().restartLoader(loaderId, null, loaderCallbacks);
        // The entry animations replay on every resume, not only the first.
        listView.startLayoutAnimation();
        bottomBar.startLayoutAnimation();
        MobclickAgent.onPageStart("timer_list");
    }

    @Override
    public void onStop()
    {
        Logger.trace(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Logger.trace(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        newTimerButton = (TextView) view.findViewById(R.id.btn_new_timer);
        deleteTimerButton = (TextView) view.findViewById(R.id.btn_delete_timer);
        listView = (BounceListView) view.findViewById(R.id.list_timer);
        emptyView = view.findViewById(R.id.emptyview_timer_list);
        bottomBar = (ViewGroup) view.findViewById(R.id.timerlist_bottom_bar);

        // The adapter starts with no cursor; rows appear only once the loader's cursor is swapped
        // in.
        adapter = new TimerListAdapter(getActivity(), listView, null, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        newTimerButton.setOnClickListener(this);
        deleteTimerButton.setOnClickListener(this);
    }
}
