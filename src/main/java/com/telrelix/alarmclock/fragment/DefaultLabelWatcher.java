/*
 * A TextWatcher whose three callbacks all do nothing, so attaching it gives label edits no effect.
 * It keeps the TimeSettingsFragment it was made for.
 */
package com.telrelix.alarmclock.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Ignores label changes; the fragment switches to it on detach.
 */
class DefaultLabelWatcher
implements TextWatcher {
    final TimeSettingsFragment fragment;

    DefaultLabelWatcher(TimeSettingsFragment timeSettingsFragment) {
        this.fragment = timeSettingsFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
