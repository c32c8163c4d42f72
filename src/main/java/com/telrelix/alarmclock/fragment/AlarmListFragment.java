/*
 * Shows the alarm list with a bottom bar for adding or deleting alarms. Rows come from a cursor
 * loader that restarts on every resume. The listener and callback classes in this package handle
 * taps, long presses, the selection action mode and deletion, and they reach into the
 * package-private fields here. A tap opens the editor. A long press enters multi-select mode,
 * where the delete button replaces the new button, and delete asks for confirmation before
 * removing the checked alarms.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.activity.MainActivity;
import com.telrelix.alarmclock.activity.SetAlarmActivity;
import com.telrelix.alarmclock.adapter.AlarmAdapter;
import com.telrelix.alarmclock.helper.Logger;
import com.telrelix.alarmclock.widget.BounceListView;
import com.umeng.analytics.MobclickAgent;

public class AlarmListFragment extends SherlockFragment implements OnClickListener {

	public static final String TAG = AlarmListFragment.class.getSimpleName();

	/**
	 * Views and adapter are null until onViewCreated; the package-private ones are shared with the
	 * listener and callback classes.
	 */
	BounceListView listView = null;
	View emptyView = null;
	TextView newAlarmButton = null, deleteAlarmButton = null;
	private ViewGroup bottomBar = null;
	AlarmAdapter adapter = null;
	MainActivity mainActivity = null;
	private Vibrator vibrator = null;

	private final int loaderId = 1;
	/**
	 * Row position to check when the action mode starts; the long-click listener sets it, and it
	 * is -1 until then.
	 */
	int selectedPosition = -1;
	/**
	 * Non-null only while the selection action mode is active; AlarmSelectionCallback sets and
	 * clears it.
	 */
	ActionMode actionMode;

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new AlarmLoaderCallbacks(this);

	AdapterView.OnItemClickListener itemClickListener = new AlarmItemClickListener(this);

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AlarmItemLongClickListener(this);
	ActionMode.Callback actionModeCallback = new AlarmSelectionCallback(this);

	public AlarmListFragment() {
	}

	private void deleteSelectedAlarms() {
		long[] checkedItemIds = listView.getCheckedItemIds();
		if (checkedItemIds == null || checkedItemIds.length == 0)
			return;

		// The ids are captured now and passed to the OK handler; Cancel dismisses with no further
		// action.
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.delete_alarm))
				.setMessage(getString(R.string.delete_alarm_confirm))
				.setPositiveButton(android.R.string.ok, new AlarmDeleteListener(this, checkedItemIds))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.log(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		Logger.log(TAG, "onAttach");
		super.onAttach(activity);
		setHasOptionsMenu(true);

		// Under any other host mainActivity stays null, and the action mode callbacks then skip
		// toggling the sliding menu.
		if (activity instanceof MainActivity)
			mainActivity = (MainActivity) activity;

		this.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

		getSherlockActivity().getSupportActionBar().setTitle(R.string.alarm);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_new_alarm:
			// A 100 ms vibration gives touch feedback before the editor opens, here without an
			// alarm extra.
			vibrator.vibrate(100);
			startActivity(new Intent(getActivity(), SetAlarmActivity.class));
			getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
			break;

		case R.id.btn_delete_alarm:
			deleteSelectedAlarms();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");

		return inflater.inflate(R.layout.alarmclock_list, container, false);
	}

	@Override
	public void onDetach() {
		Logger.log(TAG, "onDetach");
		super.onDetach();

		mainActivity = null;
	}

	@Override
	public void onPause() {
		Logger.log(TAG, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("alarm_list");
	}

	@Override
	public void onResume() {
		Logger.log(TAG, "onResume");
		super.onResume();
		// Restarting rather than only initialising the loader reloads alarms from the content
		// provider each time the screen resumes.
		getLoaderManager().restartLoader(loaderId, null, loaderCallbacks);
		// listView and bottomBar are assigned in onViewCreated, which runs before onResume.
		listView.startLayoutAnimation();
		bottomBar.startLayoutAnimation();
		MobclickAgent.onPageStart("alarm_list");
	}

	@Override
	public void onStop() {
		Logger.log(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.log(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		newAlarmButton = (TextView) view.findViewById(R.id.btn_new_alarm);
		deleteAlarmButton = (TextView) view.findViewById(R.id.btn_delete_alarm);
		listView = (BounceListView) view.findViewById(R.id.list_alarmclock);
		emptyView = view.findViewById(R.id.emptyview_alarm_list);
		bottomBar = (ViewGroup) view.findViewById(R.id.alarmlist_bottom_bar);
		// The adapter starts with no cursor; AlarmLoaderCallbacks swaps one in when loading
		// finishes.
		adapter = new AlarmAdapter(getActivity(), listView, null, 0);
		listView.setAdapter(adapter);
		// This is the normal-mode click listener; AlarmSelectionCallback swaps in its own while
		// selecting and restores this one afterwards.
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		newAlarmButton.setOnClickListener(this);
		deleteAlarmButton.setOnClickListener(this);
	}
}
