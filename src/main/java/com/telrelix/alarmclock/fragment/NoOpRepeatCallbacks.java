/*
 * A RepeatCallbacks that ignores every day change. RepeatFragment uses it in place of the host
 * activity after detach.
 */
package com.telrelix.alarmclock.fragment;

import com.telrelix.alarmclock.entity.Alarm;

class NoOpRepeatCallbacks
implements RepeatCallbacks {
    final RepeatFragment fragment;

    NoOpRepeatCallbacks(RepeatFragment repeatFragment) {
        this.fragment = repeatFragment;
    }

    @Override
    public void onDaysChanged(Alarm.DaysOfWeek days) {
    }
}
