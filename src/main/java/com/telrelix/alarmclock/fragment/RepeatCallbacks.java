/*
 * Host contract through which RepeatFragment reports the edited set of repeat days.
 */
package com.telrelix.alarmclock.fragment;

import com.telrelix.alarmclock.entity.Alarm;

public interface RepeatCallbacks
{
    void onDaysChanged(Alarm.DaysOfWeek daysOfWeek);
}
