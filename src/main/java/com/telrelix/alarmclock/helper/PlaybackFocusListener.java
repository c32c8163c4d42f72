/*
 * Relays focus callbacks from AudioFocusHelper to MusicPlayer.syncPlayback. The helper stores the
 * new focus state just before each call, so syncPlayback sees it.
 */
package com.telrelix.alarmclock.helper;

class PlaybackFocusListener implements AudioFocusListener {
    final MusicPlayer player;

    PlaybackFocusListener(MusicPlayer musicPlayer) {
        this.player = musicPlayer;
    }

    @Override
    public final void onAudioFocusGained() {
        Logger.debug(MusicPlayer.TAG, "gained audio focus.");
        // Only a player in STATE_PLAYING restarts, so a user-paused or still-preparing player is
        // left alone.
        if (this.player.state == MusicPlayer.STATE_PLAYING) {

            this.player.syncPlayback();

        }
    }

    @Override
    public final void onAudioFocusLost() {
        Logger.debug(MusicPlayer.TAG, "lost audio focus.");

        // The null check covers focus lost after a stop released the player.
        if (this.player.player != null && this.player.player.isPlaying()) {
            this.player.syncPlayback();
        }

    }
}
