package app.playback;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Each callback calls super first, then forwards the same call to the PlaybackController.
 */
public class MediaSessionBridge extends MediaSessionCompat.c_2{

    public PlaybackController player;

    public MediaSessionBridge(PlaybackController player){
        this.player = player;
    }

    @Override
    public void a(long pos) {
        super.a(pos);
        // The long position is narrowed to int; values above 2,147,483,647 wrap.
        player.seekTo((int) pos);
    }

    @Override
    public void b(int repeatMode) {
        super.b(repeatMode);
        player.setRepeatMode(repeatMode);
    }

    @Override
    public void c() {
        super.c();
        player.pause();
    }

    @Override
    public void d() {
        super.d();
        player.play();
    }

    @Override
    public void g() {
        super.g();
        player.skipToNext();
    }

    @Override
    public void h() {
        super.h();
        player.skipToPrevious();
    }

    @Override
    public void i() {
        super.i();
        player.stop();
    }

    @Override
    public void a(int shuffleMode) {
        super.a(shuffleMode);
        player.setShuffleMode(shuffleMode);
    }
}
