/*
 * A time listener that discards every hour, minute and second change. TimeSettingsFragment
 * installs it in place of the host activity on detach.
 */
package com.telrelix.alarmclock.fragment;

import net.simonvt.timepicker.TimePicker;

class NoOpTimeChangedListener
implements TimePicker.OnTimeChangedListener {
    final TimeSettingsFragment fragment;

    NoOpTimeChangedListener(TimeSettingsFragment timeSettingsFragment) {
        this.fragment = timeSettingsFragment;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute, int second) {
    }
}
