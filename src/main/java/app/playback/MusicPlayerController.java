package app.playback;

import android.content.ComponentName;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import app.ringtone.actions.BaseRingtoneActivity;
import com.calterix.fabprogressbar.widget.FABProgressBar;
import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.services.MusicPlayerServiceOne;

/**
 * Class to connect to MusicPlayerServiceOne through a MediaBrowser.
 * Once connected, a MediaController is created to issue commands to the service's session
 * and to receive its metadata and playback updates.
 *
 * Usage: Instantiate the class and call connect.
 * Calling release needs to be done after you have used the controller for play/pause,
 * */

public class MusicPlayerController {

    public MediaBrowserCompat browser;// class used to connect to the MediaBrowserService
    public MediaControllerCompat controller;// controller for issuing commands to the media session

    public final ConnectionCallback connectionCallback = new ConnectionCallback();// callback for creating the MediaController upon connection
    public final ControllerCallback controllerCallback = new ControllerCallback();// callback to receive updates from the media session, useful for adapting UI

    /**
     * Set by connect() and consumed at most once when that connection completes.
     */
    public boolean pendingPlay = false;

    public BaseRingtoneActivity context;
    public PlayerListener listener;// receives updates upon callback; when null, progressBar is updated instead
    public FABProgressBar progressBar;// updated when there is no listener

    /**
     * Callbacks to perform perform or update UI
     * */
    public interface PlayerListener {
        void onMetadataUpdate(MediaMetadataCompat metadata);
        void onPlaybackUpdate(PlaybackStateCompat state);
        void onShuffleModeChanged();
    }

    /**
     * Requres caller i.e. BaseRingtoneActicity object, PlayerListener for callbacks, FABProgressBar object.
     * */
    public MusicPlayerController(BaseRingtoneActivity context, PlayerListener listener, FABProgressBar progressBar){
        // progressBar is used whenever listener is null, so at least one of the two must be
        // non-null.
        this.context = context;
        this.listener = listener;
        this.progressBar = progressBar;
    }

    /**
     * Gets if player is currently running.
     * */
    public boolean isPlaying() {
        // Stays false until a connection has built the controller and the session has a state.
        return controller != null && controller.getPlaybackState() != null && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    public void setRepeatMode(int mode) {
        if (controller != null)
            if (controller.getTransportControls() != null)
                controller.getTransportControls().setRepeatMode(mode);
    }

    // Relase connections between the media service and UI components.
    public void release() {
        // The callback is unregistered before the reference is dropped, so a released controller
        // sends no more UI updates.
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
            controller = null;
        }
        if (browser != null) {
            browser.disconnect();
            browser = null;
        }
    }

    // Skips to next song on media session if there is a controller. eg. "next" button.
    public void skipToNext() {
        if (controller != null)
            if (controller.getTransportControls() != null)
                controller.getTransportControls().skipToNext();
    }


    // Issues command to media session whether to pause or play.
    public void togglePlayPause() {
        // Chooses the command from the current state, so the effect depends on whether the session
        // is playing. Does nothing before connection.
        if (isPlaying()) {
            if (controller != null)
                if (controller.getTransportControls() != null)
                    controller.getTransportControls().pause();
        } else {
            if (controller != null)
                if (controller.getTransportControls() != null)
                    controller.getTransportControls().play();
        }
    }


    public void skipToPrevious() {
        if (controller != null)
            if (controller.getTransportControls() != null)
                controller.getTransportControls().skipToPrevious();
    }

    public void setShuffleMode(int mode) {
        if (controller != null)
            if (controller.getTransportControls() != null)
                controller.getTransportControls().setShuffleMode(mode);
    }

    // establish connection
    // isNewMedia makes playback toggle once the connection is established
    public void connect(boolean isNewMedia) {
        // A second call while a browser exists is ignored, including its isNewMedia value.
        if (browser == null) {
            this.pendingPlay = isNewMedia;
            // The null argument passes no root hints to the service.
            browser = new MediaBrowserCompat(context, new ComponentName(context, MusicPlayerServiceOne.class), connectionCallback, null);
            browser.connect();// the result of the connection attempt arrives in connectionCallback
        }
    }

    // Pauses if the session is playing, otherwise plays.
    public void refreshState() {
        // Same choice as togglePlayPause, but also skips when controller.getPlaybackState() returns null.
        if (controller != null)
            if (controller.getPlaybackState() != null) {
                if (controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                    if(getTransportControls() != null) getTransportControls().pause();
                } else {
                    if(getTransportControls() != null) getTransportControls().play();
                }
            }
    }

    public void seekToPosition(int progress){
        if (controller != null)
            if (controller.getTransportControls() != null)
                controller.getTransportControls().seekTo((long)progress);
    }

    /**
     * Returns null until connected, so callers must check.
     */
    public final MediaControllerCompat.TransportControls getTransportControls(){
        if(controller != null)
            return controller.getTransportControls();
        return null;
    }

    // callback to build MediaControlle
    public class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        public ConnectionCallback() {
            super();
        }

        @Override
        public void onConnected() {
            try {
                // The controller exists only from here on. Every command method above is a no-op
                // before this point.
                controller = new MediaControllerCompat(context, browser.getSessionToken());// creates a controller for the service's session
                controller.registerCallback(controllerCallback);
                controllerCallback.onMetadataChanged(controller.getMetadata());// passes the current metadata and playback state to the callback
                controllerCallback.onPlaybackStateChanged(controller.getPlaybackState());
                // Cleared first so the toggle runs only once per connect(true). If the session is
                // already playing, the toggle pauses it.
                if (pendingPlay) {
                    pendingPlay = false;
                    togglePlayPause();
                }
            } catch (IllegalArgumentException e) {
                // On failure controller stays null and the pending toggle is kept.
                e.printStackTrace();
            }
        }
    }

    // callback to update UI elements: the listener if present, else the FABProgressBar
    public class ControllerCallback extends MediaControllerCompat.Callback{

        public ControllerCallback() {
            super();
        }

        @Override
        public void onSessionDestroyed() {
            // Forwards a null state, which the state handler passes only to super.
            onPlaybackStateChanged((PlaybackStateCompat) null);
        }

        @Override
        public void onShuffleModeChanged(int shuffleMode) {
            super.onShuffleModeChanged(shuffleMode);
            // Without a listener nothing reacts; the progress bar is not touched.
            if(listener != null) {
                listener.onShuffleModeChanged();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if(metadata != null){
                if(listener != null) {
                    listener.onMetadataUpdate(metadata);
                }
                else {
                    // Cast to int: a duration above 2,147,483,647 ms (about 24.8 days) would wrap
                    // negative.
                    progressBar.setProgressMax((int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            // Null states reach only super and change no UI.
            if(state != null) {
                if (listener != null) {
                    listener.onPlaybackUpdate(state);
                } else {
                    // setFABImageResources, setVisibility and setProgress are methods of FABProgressBar
                    if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                        progressBar.setFABImageResources(R.drawable.ic_pause_white);
                    } else {
                        progressBar.setFABImageResources(R.drawable.ic_play_arrow_white);
                    }
                    // Only GONE is undone; an INVISIBLE bar stays hidden.
                    if(progressBar.getVisibility() == View.GONE){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress((int) state.getPosition());
                }
            }
        }

    }

}
