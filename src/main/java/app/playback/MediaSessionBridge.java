/*
 * Relays media session transport commands to a PlaybackController. Each override first runs the
 * base callback, then calls the matching player method, so session controls drive the player
 * directly.
 */
package app.playback;

import android.support.v4.media.session.MediaSessionCompat;

public class MediaSessionBridge extends MediaSessionCompat.Callback{

    /**
     * Must be non-null before any callback arrives, since every override dereferences it.
     */
    public PlaybackController player;

    public MediaSessionBridge(PlaybackController player){
        this.player = player;
    }

    @Override
    public void onSeekTo(long pos) {
        super.onSeekTo(pos);
        // The long position is cast to int, so it must fit in an int.
        player.seekTo((int) pos);
    }

    @Override
    public void onSetRepeatMode(int repeatMode) {
        super.onSetRepeatMode(repeatMode);
        player.setRepeatMode(repeatMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onPlay() {
        super.onPlay();
        player.play();
    }

    @Override
    public void onSkipToNext() {
        super.onSkipToNext();
        player.playNext();
    }

    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();
        player.playPrevious();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop maps to saving the paused state, not to a separate stop call.
        player.savePausedState();
    }

    @Override
    public void onSetShuffleMode(int shuffleMode) {
        super.onSetShuffleMode(shuffleMode);
        player.setShuffleMode(shuffleMode);
    }
}
