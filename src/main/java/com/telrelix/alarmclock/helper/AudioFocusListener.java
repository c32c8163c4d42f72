package com.telrelix.alarmclock.helper;

/**
 * Receives focus changes relayed by AudioFocusHelper after it has updated its own focus state.
 */
public interface AudioFocusListener {
    /**
     * Called on the listener to notify it that we lost focus.
     * A well-behaved listener should pause playback on receiving
     * this notification.
     */
    void onAudioFocusLost();

    /**
     * Called on the listener to notify it that we have received
     * focus again after a temporary loss. The listener should resume
     * playback on receiving this notification.
     */
    void onAudioFocusGained();


}
