/*
 * Edits which weekdays an alarm repeats on, shown as a multiple-choice list from Monday to Sunday.
 * Labels come from the default locale's weekday names when the fragment attaches. The list is set
 * up once the view exists. After the activity is created, the days in the "alarmDaysOfWeek"
 * argument are checked. Each click flips one day in a single shared DaysOfWeek object and reports
 * that whole object to the host.
 */
package com.telrelix.alarmclock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.helper.Logger;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class RepeatFragment extends SherlockFragment implements AdapterView.OnItemClickListener
{
    /**
     * List position i is both the label index and the day index passed to DaysOfWeek, so this
     * Monday-first order and DaysOfWeek's day order have to agree.
     */
    private String[] dayLabels = null;
    private ListView listView = null;
    private ArrayAdapter<String> adapter = null;
    /**
     * Edited in place on every click, so the host receives the same object each time.
     */
    private Alarm.DaysOfWeek daysOfWeek = null;
    private RepeatCallbacks callbacks = null;
    private RepeatCallbacks defaultCallbacks = new NoOpRepeatCallbacks(this);

    private void setupList(View view)
    {
        listView = (ListView) view.findViewById(R.id.list_repeat);
        // Multiple choice, so each day toggles on its own.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_multiple_choice, android.R.id.text1, dayLabels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Logger.log("SetRepeatFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Read daysOfWeek info
        Bundle bundle = getArguments();
        daysOfWeek = bundle.getParcelable("alarmDaysOfWeek");
        // An absent argument falls back to new DaysOfWeek(0), so clicks always have an object to
        // edit.
        if (daysOfWeek == null)
        {
            daysOfWeek = new Alarm.DaysOfWeek(0);
        }
        // Row i is checked exactly when entry i is true. This runs after onViewCreated, so
        // listView is already set.
        boolean[] daysOff = daysOfWeek.getBooleanArray();
        for (int i = 0; i < daysOff.length; i++)
        {
            listView.setItemChecked(i, daysOff[i]);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        Logger.log("SetRepeatFragment", "onAttach");
        super.onAttach(activity);
        if (activity instanceof RepeatCallbacks)
        {
            this.callbacks = (RepeatCallbacks) activity;
            // getWeekdays is indexed by the Calendar constants, which start at SUNDAY = 1 and
            // leave index 0 empty. The labels are therefore copied one by one into Monday-first
            // order; for example, Calendar.MONDAY is 2, so dayLabels[0] = weekdays[2].
            DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
            String[] daysOfWeekLabels = dateFormatSymbols.getWeekdays();
            dayLabels = new String[7];
            dayLabels[0] = daysOfWeekLabels[Calendar.MONDAY];
            dayLabels[1] = daysOfWeekLabels[Calendar.TUESDAY];
            dayLabels[2] = daysOfWeekLabels[Calendar.WEDNESDAY];
            dayLabels[3] = daysOfWeekLabels[Calendar.THURSDAY];
            dayLabels[4] = daysOfWeekLabels[Calendar.FRIDAY];
            dayLabels[5] = daysOfWeekLabels[Calendar.SATURDAY];
            dayLabels[6] = daysOfWeekLabels[Calendar.SUNDAY];
            return;
        }
        throw new ClassCastException("Host activity must implement SetRepeatFragment.Callbacks");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.log("SetRepeatFragment", "onCreateView");
        return inflater.inflate(R.layout.set_repeat, container, false);
    }

    @Override
    public void onDetach()
    {
        Logger.log("SetRepeatFragment", "onDetach");
        super.onDetach();
        this.callbacks = defaultCallbacks;
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View childView, int position, long id)
    {
        // ListView updates the row's checked state before calling this listener, so isItemChecked
        // gives the new value. For example, clicking Wednesday at position 2 sets day 2 to its new
        // state.
        daysOfWeek.set(position, listView.isItemChecked(position));
        this.callbacks.onDaysChanged(daysOfWeek);
    }

    @Override
    public void onPause()
    {
        Logger.log("SetRepeatFragment", "onPause");
        super.onPause();
        MobclickAgent.onPageEnd("set_repeat");
    }

    @Override
    public void onResume()
    {
        Logger.log("SetRepeatFragment", "onResume");
        super.onResume();
        MobclickAgent.onPageStart("set_repeat");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Logger.log("SetRepeatFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        setupList(view);
    }
}
