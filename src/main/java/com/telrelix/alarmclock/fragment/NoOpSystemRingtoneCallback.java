/*
 * A UriCallback that ignores every selection. SystemRingtoneFragment switches to it on detach, so
 * clicks after the host leaves reach nobody.
 */
package com.telrelix.alarmclock.fragment;

import android.net.Uri;

import com.telrelix.alarmclock.callback.UriCallback;

class NoOpSystemRingtoneCallback
implements UriCallback {
    final SystemRingtoneFragment fragment;

    NoOpSystemRingtoneCallback(SystemRingtoneFragment systemRingtoneFragment) {
        this.fragment = systemRingtoneFragment;
    }

    @Override
    public void onUriSelected(Uri uri) {
    }
}
