/*
 * Wraps one lazily created MediaPlayer in a process-wide singleton that plays one Uri at a time
 * and announces play, pause and stop through LocalBroadcastManager. A play request first acquires
 * audio focus, then either resumes a paused player or resets the player, sets the data source and
 * prepares it asynchronously, after which onPrepared starts playback. The state field (none,
 * preparing, playing, paused) decides which requests act. Stop, completion and errors all release
 * the player and the focus. Focus changes come back through PlaybackFocusListener, which calls
 * syncPlayback to pause, duck or restore volume.
 */
package com.telrelix.alarmclock.helper;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.telrelix.alarmclock.application.MyApplication;

/**
 * 
 * This class provides a MediaPlayer wrapper that handles audio focus and the wake lock.
 */
public class MusicPlayer implements MediaPlayer.OnCompletionListener, //
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    static final String TAG = MusicPlayer.class.getSimpleName();

    final public static String ACTION_PLAY = MusicPlayer.class.getName() + ".ACTION_PLAY";
    final public static String ACTION_PAUSE = MusicPlayer.class.getName() + ".ACTION_PAUSE";
    final public static String ACTION_STOP = MusicPlayer.class.getName() + ".ACTION_STOP";

    /**
     * Package-visible so PlaybackFocusListener can read it. Moves NONE to DOWNLOAD in
     * startPlayback, to PLAYING in onPrepared, between PLAYING and PAUSE on pause and resume
     * requests, and back to NONE on any stop.
     */
    int state = STATE_NONE;

    public static final int STATE_NONE = 0; // none
    public static final int STATE_DOWNLOAD = 1; // preparing
    public static final int STATE_PLAYING = 2; // playing
    public static final int STATE_PAUSE = 3; // paused

    private static MusicPlayer instance = null;

    /**
     * Built on the first call, and the constructor reads MyApplication.context, so that context
     * should be set before the first call.
     */
    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    private Context context = null;
    private AudioFocusHelper focusHelper = null;
    private Uri currentUri = null;

    MediaPlayer player = null;
    private LocalBroadcastManager broadcastManager = null;

    /**
     * Field initializers run before the constructor body, so this listener already exists when it
     * is handed to AudioFocusHelper below.
     */
    private AudioFocusListener focusListener = new PlaybackFocusListener(this);

    private MusicPlayer() {
        context = MyApplication.context;
        focusHelper = new AudioFocusHelper(this, this.context, this.focusListener);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Starts or restarts playback.
     */
    private void startPlayback(Uri mSong) {
        Logger.debug(TAG, "playSong");
        if (mSong != null) {
            // If preparePlayer, setAudioStreamType or setDataSource throws, the state stays NONE,
            // so a later play request tries again.
            this.state = STATE_NONE;
            try {
                // Set the audio file to play
                preparePlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                player.setDataSource(MyApplication.context, mSong);

                // Set before prepareAsync so processPlayRequest drops repeat requests while
                // preparing; onPrepared continues from here.
                this.state = STATE_DOWNLOAD;

                player.prepareAsync();

            } catch (Exception e) {
                Logger.error("MusicService", "IOException playing next song: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops playback and release resources
     */
    private void releasePlayer() {
        if (player != null) {
            // reset comes before release. Clearing the field makes the next preparePlayer build a
            // fresh player with its listeners.
            player.reset();
            player.release();
            player = null;
        }
    }

    private void preparePlayer() {
        // A reused player is reset to idle so setDataSource can be called again. A new one holds a
        // partial wake lock while playing, so the CPU stays awake, and routes its callbacks to
        // this object.
        if (this.player == null) {
            this.player = new MediaPlayer();
            this.player.setWakeMode(this.context, PowerManager.PARTIAL_WAKE_LOCK);
            this.player.setOnPreparedListener(this);
            this.player.setOnCompletionListener(this);
            this.player.setOnErrorListener(this);
        } else
            this.player.reset();
    }

    /**
     * Applies the focus state to the player and never changes state; player must be non-null.
     * FOCUS_NO_PLAY pauses, FOCUS_NO_DUCK plays at 10% volume, anything else plays at full
     * volume.
     */
    final void syncPlayback() {
        // Reads the focus state on each call. For example, a ducking loss sets volume to 0.1 and a
        // gain sets it back to 1. ACTION_PLAY or ACTION_PAUSE is sent only when the player's
        // playing status actually changes.
        if (this.focusHelper.getFocusState() == AudioFocusHelper.FOCUS_NO_PLAY) {

            if (this.player.isPlaying()) {
                this.player.pause();
                this.broadcastManager.sendBroadcast(new Intent(ACTION_PAUSE));
            }
        } else {
            if (this.focusHelper.getFocusState() == AudioFocusHelper.FOCUS_NO_DUCK) {
                this.player.setVolume(0.1f, 0.1f);
            } else {
                this.player.setVolume(1f, 1f);
            }
            if (!this.player.isPlaying()) {
                this.player.start();
                this.broadcastManager.sendBroadcast(new Intent(ACTION_PLAY));
            }
        }
    }

    public void processPlayRequest(Uri uri) {
        Logger.debug(TAG, "processPlayRequest");
        // request audio focus
        this.focusHelper.acquireFocus();

        // A paused player resumes whatever it had loaded, ignoring uri. During DOWNLOAD the
        // request is dropped. In NONE or PLAYING, playback restarts from the new uri.
        if (this.state == STATE_PAUSE) {
            this.syncPlayback();
            this.state = STATE_PLAYING;

        } else if (this.state != STATE_DOWNLOAD) {
            this.startPlayback(uri);
            this.currentUri = uri;
        }

    }

    public void processStopRequest(boolean force) {
        Logger.debug(TAG, "processStopRequest");
        // force lets onCompletion and onError stop even when the state is already NONE.
        // stopPlayback passes false, so it does nothing in NONE.
        if (this.state != STATE_NONE || force) {
            this.state = STATE_NONE;
            this.releasePlayer();
            this.focusHelper.releaseFocus();
            this.broadcastManager.sendBroadcast(new Intent(ACTION_STOP));
            this.currentUri = null;
        }

    }

    public int getState() {
        return state;
    }

    public Uri getCurrentUri() {
        return currentUri;
    }

    public void processPauseRequest() {
        Logger.debug(TAG, "processPauseRequest");
        // Only a playing player pauses. Focus is kept, so a later play request resumes without
        // asking again.
        if (this.state == STATE_PLAYING) {
            this.state = STATE_PAUSE;

            this.player.pause();
            this.broadcastManager.sendBroadcast(new Intent(ACTION_PAUSE));

        }

    }

    public void stopPlayback() {
        this.processStopRequest(false);
    }

    /**
     * Called when media player is done playing current song.
     * 
     */
    @Override
    public final void onCompletion(MediaPlayer player) {
        // The media player finished playing the current song, so we stop and release it.

        this.processStopRequest(true);

        this.currentUri = null;

    }

    /**
     * Called when media player is done preparing.
     * 
     */
    @Override
    public final void onPrepared(MediaPlayer player) {
        // The media player is done preparing. That means we can start playing.

        this.state = STATE_PLAYING;

        // The state is PLAYING before syncPlayback runs. If focus is lost at this point, the
        // player stays stopped, and PlaybackFocusListener starts it when focus returns.
        this.syncPlayback();

        this.broadcastManager.sendBroadcast(new Intent(ACTION_PLAY));
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        // Returning true keeps MediaPlayer from calling onCompletion after this error.
        switch (what) {
        // There was an error in playing the media. We log it,
        // then release the resource and reset the player.
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Logger.error(TAG, "Error: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, extra=" + String.valueOf(extra));
                break;

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Logger.error(TAG, "Error: MEDIA_ERROR_SERVER_DIED, extra=" + String.valueOf(extra));
                break;

            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Logger.error(TAG, "Error: MEDIA_ERROR_UNKNOWN, extra=" + String.valueOf(extra));
                break;

            default:
                Logger.error(TAG, "Error: what" + what + ", extra=" + extra);
        }

        this.processStopRequest(true);

        this.currentUri = null;
        // Return true means we handled the error.
        return true;
    }


}
