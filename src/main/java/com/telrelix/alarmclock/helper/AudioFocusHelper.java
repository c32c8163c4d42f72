package com.telrelix.alarmclock.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

/**
 * Convenience class to deal with audio focus. It can request and abandon focus, and relays focus change
 * events to an AudioFocusListener. Call acquireFocus() to acquire focus and releaseFocus() to release it.
 */
class AudioFocusHelper implements OnAudioFocusChangeListener {

    AudioManager audioManager;
    AudioFocusListener listener;
    // Do we have focus?
    private int focusState;
    final MusicPlayer player;

    public static final int FOCUS_NO_DUCK = 1;

    public static final int FOCUS_GAIN = 2;
    public static final int FOCUS_NO_PLAY = 0;

    public AudioFocusHelper(MusicPlayer musicPlayer, Context context, AudioFocusListener listener) {
        player = musicPlayer;
        this.focusState = FOCUS_NO_PLAY;
        // Audio focus exists from API level 8; below that, audioManager stays null and focus is
        // permanently FOCUS_GAIN.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            this.listener = listener;
        } else {
            // no focus feature, so we always "have" audio focus
            this.focusState = FOCUS_GAIN;
        }
    }

    /** Requests audio focus. Returns whether request was successful or not. */
    public boolean requestFocus() {
        // Only valid on API level 8 and above, where audioManager is set.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** Abandons audio focus. Returns whether request was successful or not. */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    public void releaseFocus() {
        // Abandons from any state, since a transient loss or ducking leaves the request registered.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) if (this.abandonFocus()) this.focusState = FOCUS_NO_PLAY;
    }

    public void acquireFocus() {
        // Requests again from FOCUS_NO_DUCK, since only FOCUS_GAIN counts as held.
        if ((this.focusState != FOCUS_GAIN) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) if (this.requestFocus()) this.focusState = FOCUS_GAIN;
    }

    /**
     * Called by AudioManager on audio focus changes. We relay the change to our AudioFocusListener.
     */
    public void onAudioFocusChange(int focusChange) {
        if (this.listener == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                this.focusState = FOCUS_GAIN;

                this.listener.onAudioFocusGained();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Permanent and transient loss are handled alike, and playback pauses.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                this.focusState = FOCUS_NO_PLAY;

                this.listener.onAudioFocusLost();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking lowers the volume through syncPlayback instead of pausing.
                this.focusState = FOCUS_NO_DUCK;

                this.listener.onAudioFocusLost();
                break;
            default:
                break;
        }

    }

    public int getFocusState() {
        return this.focusState;
    }
}
