/*
 * Drives one MediaPlayer for the music service and keeps the service's playback state, the
 * notification and the activity in step. Tracks are loaded with prepare, and then onPrepared,
 * play, pause and onCompletion move through the service's queue by calling its position and state
 * setters. The activity sends commands through serviceReceiver, and progress goes back to it
 * through broadcasts on the shared activityIntent. Headset, noisy-audio and audio-focus events
 * pause or resume the same player. release must be called once at the end, because it unregisters
 * both receivers and frees the player.
 */
package app.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.media.session.PlaybackStateCompat;

import app.media.Preferences;
import app.model.TrackDetails;

import com.calterix.ringtonemanagerbyrvsharedv.services.MusicPlayerServiceOne;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
* Playback control component hosted inside the service.
*/
public class PlaybackController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * The owning service holds the queue, position, repeat mode and playback state; this class
	 * reads and changes them only through its methods.
	 */
	public MusicPlayerServiceOne service;
	public MediaPlayer player;
	/**
	 * Reused for every broadcast to the activity, so extras from earlier sends, such as the queue
	 * list, stay on it; receivers tell messages apart by the action extra.
	 */
	public Intent activityIntent;
	public PlayerNotification stateReporter;
	public AudioManager audioManager;
	/**
	 * Bound to the looper of the thread that builds the controller; it runs the once-a-second
	 * progress broadcasts and progressTicker.
	 */
	public Handler handler;

	/**
	 * When true at onPrepared, the load was a request to play at once; when false, the first load
	 * only seeks to the saved position and stays paused.
	 */
	public boolean prepared = false;
	/**
	 * Arms the headset-plug resume: one plug event with this false only sets it, and a later one
	 * starts playback.
	 */
	public boolean restartRequested = false;
	/**
	 * When false, the progress loop stops rescheduling itself, as happens at the end of a playlist
	 * or when the activity asks for it.
	 */
	public boolean keepPlaying = true;
	/**
	 * Set only when a focus loss paused running playback, so that regaining focus resumes only
	 * what focus loss stopped.
	 */
	public boolean resumeAfterFocusLoss = false;
	public boolean fadeEnabled = false;

	/**
	 * Current fade level from 0 to 1, shared between fadeVolume's timer ticks.
	 */
	public float volume = 1.0f;
	public Timer fadeTimer;
	

	/**
	 * Needs a context that can register receivers; the rv_fade_in_out preference sets the starting
	 * fade choice, and the media_fade command can change it later.
	 */
	public PlaybackController(MusicPlayerServiceOne service) {
	    this.service = service;
	    audioManager = (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);
		stateReporter = new PlayerNotification(this.service);
		handler = new Handler();

		activityIntent = new Intent("com.calterix.ringtonemanagerbyrvsharedv.activity_receiver");

		// Register for audio events
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(Intent.ACTION_HEADSET_PLUG);
		ifilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

		fadeEnabled = PreferenceManager.getDefaultSharedPreferences(this.service.getApplicationContext()).getBoolean("rv_fade_in_out", false);

		this.service.registerReceiver(noisyReceiver, ifilter);
		// The flagged form of registerReceiver exists only from API 33; RECEIVER_NOT_EXPORTED
		// limits serviceReceiver to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.service.registerReceiver(serviceReceiver, new IntentFilter("com.calterix.ringtonemanagerbyrvsharedv.service_receiver"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.service.registerReceiver(serviceReceiver, new IntentFilter("com.calterix.ringtonemanagerbyrvsharedv.service_receiver"));
		}
	}

	// Send a queue broadcast
	public final void broadcastQueueList()
	{
		// Sends the whole active queue and the current index together, so the activity can redraw
		// its list and highlight in one step.
		activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.get_queue_list");
        activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.play_index", service.getPosition());
        activityIntent.putIntegerArrayListExtra("com.calterix.ringtonemanagerbyrvsharedv.get_queue_list", service.getActivePlaylist());
        service.sendBroadcast(activityIntent);
	}

	/**
	* Play the next song
	*/
    public void playNext() {
        // Advances only when index + 1 is a valid index: with 5 tracks, index 3 moves to 4, and
        // index 4 wraps to 0. A single-track queue restarts the same track, since nothing else can
        // be loaded; only the restart path starts the player here.
        if (player != null) {
            service.setPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, player.getCurrentPosition());
            stateReporter.updateNotification(service.getCurrentMetadata(), service.getPlaybackState());

            // Get index
            int index = service.getPosition();

            // If we can skip forward, do so
            if(index + 2 <= service.getPlaylistSize())
                service.setPosition(index + 1);
            else if(service.getPlaylistSize() > 1) // Play first song if playlist is > 1
                service.setPosition(0);
            else // Restart same song
            {
                player.seekTo(0);
                play();
            }
        }
    }

	/**
	* Play the previous song
	*/
    public void playPrevious() {
        if (player != null) {
            service.setPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, player.getCurrentPosition());
            stateReporter.updateNotification(service.getCurrentMetadata(), service.getPlaybackState());

            // Get the progress of the song in percent
            int index = getProgressPercent();

            // If we are between 5 and 20 percent through the current song, restart the song
            // Else play the previous song, if possible

            if(index >= 5 && index <= 20)
                player.seekTo(0);
            else
            {
                int position = service.getPosition();

                if(position != 0 && service.getPlaylistSize() > 0)
                    service.setPosition(position - 1); // Skip backward
                else if(service.getPlaylistSize() > 1)
                    service.setPosition(0);
                else// Restart same song
                {
                    player.seekTo(0);
                    play();
                }
            }
        }
    }

	/**
	* Save the paused state and deactivate the media session
	*/
    public void savePausedState() {
        // Falls back to position 0 when no player exists, so the saved state is valid even before
        // any track is loaded.
        service.setPlaybackState(PlaybackStateCompat.STATE_STOPPED, player != null ? player.getCurrentPosition() : 0);
        service.setMediaSessionActive(false);
    }

	// Post our progress update to the activity
	public final void scheduleProgressBroadcast() {
        // The check runs again on every tick, because each run calls back here; the loop ends once
        // the player stops, is released or keepPlaying is cleared.
        if ((player != null) && player.isPlaying() && keepPlaying) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.update_seekbar");
                    activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.current_progress", player.getCurrentPosition());
                    service.sendBroadcast(activityIntent);
                    scheduleProgressBroadcast();
                }
            }, 1000);
        }
    }

	@Override
    // Handle audio focus and duck if appropriate
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// On full gain the volume returns to 1 even after ducking, and playback restarts
				// only when resumeAfterFocusLoss was set by an earlier loss.
				player.setVolume(1.0f, 1.0f);
				if (resumeAfterFocusLoss) {
					service.setMediaSessionActive(true);
					if(!audioManager.isSpeakerphoneOn())
					{
						audioManager.setSpeakerphoneOn(false);
					}
					else if(!audioManager.isBluetoothScoOn())
                    {
                        audioManager.setBluetoothScoOn(false);
                    }
                    else
                    {
                        audioManager.setSpeakerphoneOn(true);
                    }

					play();
					resumeAfterFocusLoss = false;
				}
				break;

			// Permanent and transient losses are handled alike: running playback pauses and is
			// marked for resumption on the next gain.
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if((player != null) && player.isPlaying()) {
					pause();
					resumeAfterFocusLoss = true;
				}

				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Ducking keeps playing at a tenth of full volume instead of pausing.
				player.setVolume(0.1f, 0.1f);
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				player.setVolume(1.0f, 1.0f);
				break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Marked paused first; repeat or advance below then changes the state again through play,
		// playNext or setPosition.
		service.setPlaybackState(PlaybackStateCompat.STATE_PAUSED, player.getCurrentPosition());
        stateReporter.updateNotification(service.getCurrentMetadata(),service.getPlaybackState());

        activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.play_index");
        activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.play_index", service.getPosition());
        service.sendBroadcast(activityIntent);
        // Counts the finished track before the position changes, so the count goes to the track
        // that just ended.
        service.countPlay(service.getCurrentSongId());

		if (player != null) {

			int position = service.getPosition();

			// Handle repeat
			if(service.getRepeatMode() > 0)
			{
				// If we are repeating one, repeat
				if(service.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_ONE)
				{
					player.seekTo(0);
					play();
				}
				// If we are repeating all, wrap to the start at the end of the list, else play next
				else if(service.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_ALL)
				{
					if(position == service.getPlaylistSize() - 1)
					{
						service.setPosition(0);
					}
					else
					{
						playNext();
					}
				}
				else // Any other repeat mode, stop and rewind the current song
				{
					pause();
					player.seekTo(0);
                    keepPlaying = false;
				}
			}
				// If we have no repeat and can move forward, do so.
			else if(position + 2 <= service.getPlaylistSize())
            {
              service.setPosition(position + 1);
            }
			else // End of playlist, reset playback.
			{
				pause(); // Reset both play/pause buttons
				player.seekTo(0); // Reset seekbar
                // Clearing keepPlaying keeps the progress loop from rescheduling after the
                // playlist ends.
                keepPlaying = false;
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Returning true tells MediaPlayer the error was handled, so onCompletion is not called
		// for it.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
        // Metadata is refreshed before playback starts or the seek happens, so the notification
        // shows the new track.
        service.updateMetadata();
		// Start playback
		if (prepared) {
			// Setting restartRequested here means a later headset plug resumes playback at once
			// instead of only arming.
			restartRequested = true;
			play();
		} else {
			prepared = true;
			// Seek to correct time
			if (player != null) {
                // On the first load the saved position from Preferences, written by release, is
                // restored, and the state stays paused without starting.
                player.seekTo(Preferences.getPlayedBackTime(service.getApplicationContext()));
				service.setPlaybackState(PlaybackStateCompat.STATE_PAUSED, player.getCurrentPosition());
			}
		}
		// Update in the activity
        reportProgress(false);

        // Call all receivers
        activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.play_index");
        activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.play_index", service.getPosition());
        service.sendBroadcast(activityIntent);
	}

	public BroadcastReceiver noisyReceiver = new BroadcastReceiver()  {
		@Override
		public void onReceive(Context context, Intent intent) {
            if(intent != null)
            {
                String action = intent.getAction();

                if(action == null)
                    return;

                switch (action) {
                    // Becoming noisy, such as when output leaves the headphones, always pauses,
                    // whatever the headset preferences say.
                    case AudioManager.ACTION_AUDIO_BECOMING_NOISY: {
                        pause();
                        break;
                    }
                    case Intent.ACTION_HEADSET_PLUG: {
                        // Handle headset / bluetooth events
                        int state = intent.getIntExtra("state", 0);

                        // A state other than 1 means unplugged. Clearing resumeAfterFocusLoss
                        // keeps a later focus gain from resuming through the speaker.
                        if (state != 1) {
                            boolean pausePlayback = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext()).getBoolean("rv_pause_playback_on_headphone_disconnect", false);
                            resumeAfterFocusLoss = false;
                            if (pausePlayback) {
                                if ((player != null) && player.isPlaying()) {
                                    pause();
                                }
                            }
                        } else {
                            boolean startPlayback = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext()).getBoolean("rv_resume_playback_on_headphone_connect", false);
                            if (startPlayback) {
                                // ACTION_HEADSET_PLUG is sticky, so registering delivers the last
                                // plug event at once; with restartRequested still false, that
                                // first delivery only arms the flag and does not start playback.
                                if ((player != null) && (!player.isPlaying())) {
                                    if (restartRequested)
                                        play();
                                    else
                                        restartRequested = true;
                                }
                            }
                        }
                    }
                }
            }
		}
	};

	public BroadcastReceiver serviceReceiver = new BroadcastReceiver()  {
		@Override
		public void onReceive(Context context, Intent intent) {
            if(intent != null)
            {
                // Commands are keyed by the action extra and not by the intent action, which is
                // the same for every message on this receiver.
                String action = intent.getStringExtra("com.calterix.ringtonemanagerbyrvsharedv.action");
                if(action == null)
                    return;

                switch (action) {
                    case "com.calterix.ringtonemanagerbyrvsharedv.item_swiped":
                        // The queue is sent again only when removeSong or swapSongs returns true;
                        // a missing index extra arrives as -1.
                        if (service.removeSong(intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.item_swiped", -1)))
                            broadcastQueueList();
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.item_swaped":
                        if (service.swapSongs(intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.item_swaped_from", -1), intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.item_swaped_to", -1)))
                            broadcastQueueList();
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.play_queue":
                        service.setPlaylist(intent.getIntegerArrayListExtra("com.calterix.ringtonemanagerbyrvsharedv.play_queue"), intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.play_index", 0));
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.update_queue":
                        service.appendToQueue(intent.getIntegerArrayListExtra("com.calterix.ringtonemanagerbyrvsharedv.play_queue"));
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.get_queue_list":
                        broadcastQueueList();
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.play_index":
                        service.setPosition(intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.play_index", 0));
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.media_delete":
                        service.removeSongs(intent.getIntegerArrayListExtra("com.calterix.ringtonemanagerbyrvsharedv.get_queue_list"));
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.media_fade":
                        fadeEnabled = intent.getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.media_fade", false);
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.update_seekbar":
                        // The activity turns the progress loop off when hidden and back on when
                        // visible. A false value stops the loop at its next tick.
                        keepPlaying = intent.getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.update_seekbar", true);

                        // Restart updating if we are back to the app and playing music
                        if (keepPlaying)
                            scheduleProgressBroadcast();

                        // Check if we need to broadcast index back to app
                        boolean sendIndex = intent.getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.send_file_change", false);

                        // Tell the activity that the file changed
                        if (sendIndex && service.isLoading()) {
                            service.clearLoading();
                            activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.send_file_change");
                            activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.send_file_change", true);
                            service.sendBroadcast(activityIntent);
                        }
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.media_state":
                        // Answers a full state request by restarting the progress loop and sending
                        // position and duration at once.
                        keepPlaying = intent.getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.update_seekbar", true);
                        scheduleProgressBroadcast();
                        reportProgress(intent.getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.send_file_change", false));
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.DESTROY_MEDIA":
                        // The service is stopped only when nothing is playing, so closing the
                        // activity leaves running playback alone.
                        if(!isPlaying())
                            service.stopSelf();
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.play_all":
                        service.loadByFilter(intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.play_index", 0), intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.frag_type", 3), intent.getStringExtra("com.calterix.ringtonemanagerbyrvsharedv.media_sort"));
                        break;
                    case "com.calterix.ringtonemanagerbyrvsharedv.media_disable":
                        // Pauses the player directly, without the fade or a state update, because
                        // the service is about to stop.
                        if (intent.getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.media_disable", false)) {
                            // Pause playback
                            if (player != null && player.isPlaying())
                                player.pause();

                            service.stopSelf();
                        }
                        break;
                }
            }
		}
	};

	/**
	* Kill the player
	*/
	public void release() {
		// Unregistering a receiver twice throws IllegalArgumentException, so release must run only
		// once per controller.
		service.unregisterReceiver(noisyReceiver);
		service.unregisterReceiver(serviceReceiver);

		// Abandon audio focus
		audioManager.abandonAudioFocus(this);

		if (player != null) {
            // The saved position is read back by onPrepared the next time a track loads with
            // aPrepared false.
            Preferences.setPlayedBackTime(service.getApplicationContext(), player.getCurrentPosition());
        }
		// Removing all callbacks ends the progress loop and any pending progressTicker before the
		// player is freed.
		handler.removeCallbacksAndMessages(null);
		releasePlayer();
	}

	/**
	 * Is the player playing?
	 * @return True if a player exists and is playing
     */
    public boolean isPlaying() {
        return (player != null && player.isPlaying());
    }

    /**
    * Pause playback
    */
    public void pause() {
        if (player != null) {
            if (player.isPlaying()) {
                // With fading, this returns at once and the actual pause happens on the fade
                // timer, yet the state below already reads paused.
                if (fadeEnabled)
                    fadeVolume(true);
                else {
                    player.pause();
                }
                service.setPlaybackState(PlaybackStateCompat.STATE_PAUSED, player.getCurrentPosition());
                stateReporter.updateNotification(service.getCurrentMetadata(), service.getPlaybackState());
            }
        }
    }

	/**
	* Start or resume playback if audio focus is granted
	*/
	public void play() {
		if (player != null)
        {
            // Without granted focus nothing changes: the player stays as it was and no state is
            // reported.
            if(requestAudioFocus())
            {
                if (fadeEnabled) {
                    // The fade-in starts the player on its first tick, about 300 ms later, so the
                    // progress loop cannot start now; progressTicker starts it at 500 ms, when the
                    // player is already playing.
                    fadeVolume(false);
                    handler.postDelayed(progressTicker, 500);
                } else {
                    player.start();
                    scheduleProgressBroadcast();
                }

                service.setPlaybackState(PlaybackStateCompat.STATE_PLAYING, player.getCurrentPosition());
                stateReporter.updateNotification(service.getCurrentMetadata(), service.getPlaybackState());
            }
        }
	}

	public final int getProgressPercent() {
		// Returns 0 when the duration is unknown or zero. Example: 45 000 ms of 300 000 ms gives 4
		// 500 000 / 300 000 = 15.
		return player.getDuration() > 0 ? (player.getCurrentPosition() * 100) / player.getDuration() : 0;
	}

	public void seekTo(int aPosition) {
		if (player != null) player.seekTo(aPosition);
	}


	public void setShuffleMode(int aShuffle) {
		service.setShuffleMode(aShuffle);
	}

	public void setRepeatMode(int aRepeat) {
		service.setRepeatMode(aRepeat);
	}

	public void reportState() {
		stateReporter.updateNotification(service.getCurrentMetadata(), service.getPlaybackState());
	}

	/**
	* Request audio focus
	* @return True if we were granted focus
	*/
	public final boolean requestAudioFocus() {
		// Request audio focus for playback
		int result = audioManager.requestAudioFocus(this,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);

		// Only AUDIOFOCUS_REQUEST_GRANTED counts; any other result makes play do nothing.
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	
	/**
	* Prepare the player to stream a track
	* @param track The track to play
	* @param aPrepared Boolean indicating if we were prepared or not
	*
	*/
		public void prepare(TrackDetails track, boolean aPrepared) throws IOException {

        // Stored before the asynchronous prepare, so onPrepared reads the value for this load.
        prepared = aPrepared;

		if (player == null) player = new MediaPlayer();

		// Reset returns a reused player to the idle state, which setDataSource requires after any
		// earlier track.
		player.reset();

		player.setDataSource(track.path);
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setOnCompletionListener(this);

		// Returns at once; onPrepared or onError follows later on the player's callback thread.
		player.prepareAsync();
	}

	public final void releasePlayer() {
		if (player != null) {
			// Nulling the field makes later calls treat the player as absent and makes prepare
			// build a new one.
			if (player.isPlaying()) player.stop();
			player.release();
			player = null;
		}
	}

	public final void reportProgress(boolean sendIndex) {
        // We are visible, update UI
        if (player != null) {
            // Sends position and duration together so the activity can size and place its seekbar
            // in one step.
            activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.media_state");
            activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.current_progress", player.getCurrentPosition());
            activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.duration", player.getDuration());
            service.sendBroadcast(activityIntent);
        }

        // Tell the activity that the file changed
        if (sendIndex && service.isLoading()) {
            // The loading flag is cleared before sending, so each load produces at most one
            // file-change notice.
            service.clearLoading();
            activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.send_file_change");
            activityIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.send_file_change", true);
            service.sendBroadcast(activityIntent);
        }
	}

	// Restarts the progress broadcast once a fade-in has begun
	public Runnable progressTicker = new Runnable() {
		// Posted by play after a fade-in starts, so that scheduleProgressBroadcast sees the player
		// already playing.
		public void run() {
            scheduleProgressBroadcast();
		}
	};

	public final void fadeVolume(final boolean fadeOut) {
        // Any running fade is cancelled first, so a pause during a fade-in, or the reverse, does
        // not leave two timers changing the volume.
        if (fadeTimer != null)
            fadeTimer.cancel();
        final Timer timer = fadeTimer = new Timer();
        // A fade-in starts from silence before the player starts; a fade-out starts from full
        // volume.
        if (!fadeOut) {
            if (player != null) {
                volume = 0f;
                player.setVolume(volume, volume);
            }
        }
        else
            volume = 1f;// Set starting volume
        // After 300 ms the task runs every 20 ms and changes the volume by 0.1 each tick, so a
        // full fade takes a few hundred milliseconds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (player != null) {
                    if (fadeOut) {
                        // Below 0.2 the fade-out snaps to 0, pauses the player and stops its own
                        // timer.
                        if (volume < 0.2) {
                            timer.cancel();
                            timer.purge();
                            volume = 0f;
                            player.setVolume(volume, volume);
                            player.pause();
                            return;
                        }
                        volume -= .1;
                        player.setVolume(volume, volume);
                    }
                    else {
                        // Start playing
                        if (!player.isPlaying()) {
                            // The first fade-in tick starts the player, so play's call to
                            // fadeVolume never starts it directly.
                            player.start();
                        }
                        // Increment volume
                        if (volume > 0.8) {
                            // Above 0.8 the fade-in snaps to full volume and ends; ten steps of
                            // 0.1 from 0 reach that bound.
                            timer.cancel();
                            timer.purge();
                            volume = 1f;
                            player.setVolume(volume, volume);
                            return;
                        }
                        volume += .1;
                        player.setVolume(volume, volume);
                    }
                } else {
                    // A player released during a fade leaves the field null, and the timer then
                    // stops itself on its next tick.
                    timer.cancel();
                }
            }
        }, 300, 20);
    }
}
