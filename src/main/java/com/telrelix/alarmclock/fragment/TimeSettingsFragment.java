/*
 * Shows a time picker and a label field for editing an alarm's time and name, and wires both
 * straight to the host activity. The host must be both a TimePicker.OnTimeChangedListener and a
 * TextWatcher. The listeners are captured on attach and attached to the views in onViewCreated,
 * and then the picker and label are filled from the fragment arguments. On detach, both fields
 * switch to the fragment's default listener and watcher.
 */
package com.telrelix.alarmclock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.helper.AlarmHelper;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.timepicker.TimePicker;

public class TimeSettingsFragment extends SherlockFragment {
    private EditText labelEdit = null;
    private TimePicker timePicker = null;
    private TextWatcher labelWatcher = null;
    private TimePicker.OnTimeChangedListener timeListener = null;
    private TimePicker.OnTimeChangedListener defaultTimeListener = new NoOpTimeChangedListener(this);
    private TextWatcher defaultLabelWatcher = new DefaultLabelWatcher(this);

    /**
     * Absent keys read as 0, false or null. The seconds flag and mode are applied before the hour,
     * minute and second values.
     */
    private void applyArguments() {
        Bundle bundle = this.getArguments();
        int hour = bundle.getInt("alarmHour");
        int minute = bundle.getInt("alarmMinute");
        int second = bundle.getInt("alarmSecond");
        int mode = bundle.getInt("timepickMode");
        boolean secondEnabled = bundle.getBoolean("timepickSecondEnabled");
        String label = bundle.getString("alarmLabel");
        this.timePicker.setSecondEnabled(secondEnabled);
        this.timePicker.setMode(mode);
        this.timePicker.setCurrentHour(hour);
        this.timePicker.setCurrentMinute(minute);
        this.timePicker.setCurrentSecond(second);
        this.labelEdit.setText(label);
    }

    public void onAttach(Activity activity) {
        Log.i("SetTimeFragment", "onAttach");
        super.onAttach(activity);
        // Both checks run before either field is assigned, so a host missing either interface
        // fails before anything is stored.
        if (!(activity instanceof TimePicker.OnTimeChangedListener)) {
            throw new ClassCastException("Host activity must implement OnTimeChangedListener.");
        }
        if (!(activity instanceof TextWatcher)) {
            throw new ClassCastException("Host activity must implement TextWatcher.");
        }
        this.labelWatcher = (TextWatcher)activity;
        this.timeListener = (TimePicker.OnTimeChangedListener)activity;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.i("SetTimeFragment", "onCreateView");
        return layoutInflater.inflate(R.layout.set_time, viewGroup, false);
    }

    public void onDetach() {
        Log.i("SetTimeFragment", "onDetach");
        super.onDetach();
        this.timeListener = this.defaultTimeListener;
        this.labelWatcher = this.defaultLabelWatcher;
    }

    public void onPause() {
        Log.i("SetTimeFragment", "onPause");
        super.onPause();
        MobclickAgent.onPageEnd("set_time");
    }

    public void onResume() {
        Log.i("SetTimeFragment", "onResume");
        super.onResume();
        MobclickAgent.onPageStart("set_time");
    }

    public void onViewCreated(View view, Bundle bundle) {
        Log.i("SetTimeFragment", "onViewCreated");
        super.onViewCreated(view, bundle);
        this.labelEdit = (EditText)view.findViewById(R.id.alarm_label);
        this.timePicker = (TimePicker)view.findViewById(R.id.alarm_timePicker);
        // The listeners are attached before applyArguments fills the views, so setText also
        // notifies the host's TextWatcher with the stored label.
        this.labelEdit.addTextChangedListener(this.labelWatcher);
        this.timePicker.setOnTimeChangedListener(this.timeListener);
        this.timePicker.setIs24HourView(AlarmHelper.use24HourFormat(this.getActivity()));
        // Seconds start off here; applyArguments then applies the stored flag.
        this.timePicker.setSecondEnabled(false);
        this.applyArguments();
    }
}
