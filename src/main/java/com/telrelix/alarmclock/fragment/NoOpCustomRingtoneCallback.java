/*
 * A UriCallback that ignores every selection. CustomRingtoneFragment switches to it on detach, so
 * clicks after the host leaves reach nobody.
 */
package com.telrelix.alarmclock.fragment;

import android.net.Uri;

import com.telrelix.alarmclock.callback.UriCallback;

class NoOpCustomRingtoneCallback
implements UriCallback {
    final CustomRingtoneFragment fragment;

    NoOpCustomRingtoneCallback(CustomRingtoneFragment customRingtoneFragment) {
        this.fragment = customRingtoneFragment;
    }

    @Override
    public void onUriSelected(Uri uri) {
    }
}
