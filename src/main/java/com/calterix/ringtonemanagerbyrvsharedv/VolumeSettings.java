/*
 * Shows the device's volume levels for music, alarm, ringtone and notification streams on seek
 * bars, and writes the user's changes straight back to the system through AudioManager. Dragging
 * the alarm, ring or notification bar also plays a preview of that stream's default sound, under
 * audio focus, until the finger lifts. onCreate leads into onPermissionGranted, which must run
 * initViews before initVolumes, because initVolumes sizes the seek bars that initViews looks up.
 * The activeStreamType field links the seek-bar listeners to the audio-focus callback, so that
 * focus changes pause, duck or resume only the sound being previewed.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.ToggleCallback;
import app.util.AppUtils;

/**
 * Registered as its own focus listener, so every requestAudioFocus and abandonAudioFocus call here
 * passes this activity.
 */
public class VolumeSettings extends BaseRingtoneActivity
		implements AudioManager.OnAudioFocusChangeListener, ToggleCallback {

	/**
	 * Fetched in initVolumes; until then it is null, which is why the helpers and onDestroy check
	 * it before use.
	 */
	public AudioManager audioManager;
	public AppCompatSeekBar musicSeekBar, ringSeekBar, alarmSeekBar, notificationSeekBar;
	public LinearLayout bannerContainer;

	/**
	 * Each flag turns true only in its player's onPrepared callback, and each start, pause and
	 * seek below checks it first, because a MediaPlayer still preparing asynchronously cannot be
	 * played.
	 */
	public boolean ringReady, alarmReady, notificationReady;
	public MediaPlayer ringPlayer, alarmPlayer, notificationPlayer;

	// Active preview: 0 = none, 1 = alarm, 2 = ring, 3 = notification
	public int activeStreamType = 0;

	/* ---------------------------------------------------------------------- */
	/* Activity lifecycle */
	/* ---------------------------------------------------------------------- */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volume_setting);

		setupToolbar(0, getString(R.string.sound), true, true, false);

		bannerContainer = findViewById(R.id.RV_LinearLayout);

		// The extra's value is stored as adsDisabled; ads are requested only when it is false or
		// absent.
		adsDisabled = getIntent().getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", false);
		adStateListener = this;
		updateAds(!adsDisabled);

		// Before Android 6.0 no notification-policy access is checked, and the controls are built
		// at once.
		if (AppUtils.isMarshmallowOrLater()) {
			if (!isNotificationPolicyGranted()) {
				try {
					// When access is missing, the policy settings screen is opened and the
					// controls are not built in this method; they are built here only if opening
					// that screen throws.
					openNotificationPolicySettings();
				} catch (Exception e) {
					e.printStackTrace();
					onPermissionGranted();
				}
			} else {
				try {
					onPermissionGranted();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				onPermissionGranted();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPermissionGranted() {
		// Views first: initVolumes calls setMax and setProgress on the seek-bar fields that
		// initViews assigns.
		initViews();
		initVolumes();
		initRingtones();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Focus is given up before the players are released, so no focus callback reaches a player
		// that has already been released.
		if (audioManager != null) {
			audioManager.abandonAudioFocus(this);
		}

		if (alarmPlayer != null) {
			// The pause is guarded by the ready flag because a player still preparing is not in a
			// playable state.
			if (alarmReady && alarmPlayer.isPlaying()) {
				alarmPlayer.pause();
			}
			alarmPlayer.release();
			alarmPlayer = null;
		}

		if (notificationPlayer != null) {
			if (notificationReady && notificationPlayer.isPlaying()) {
				notificationPlayer.pause();
			}
			notificationPlayer.release();
			notificationPlayer = null;
		}

		if (ringPlayer != null) {
			if (ringReady && ringPlayer.isPlaying()) {
				ringPlayer.pause();
			}
			ringPlayer.release();
			ringPlayer = null;
		}
	}

	/* ---------------------------------------------------------------------- */
	/* Initialisation helpers */
	/* ---------------------------------------------------------------------- */

	public final void initRingtones() {
		// Phone ringtone
		Uri mediaRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
		if (mediaRingtoneUri != null) {
			try {
				ringPlayer = new MediaPlayer();
				ringPlayer.setDataSource(getApplicationContext(), mediaRingtoneUri);
				// Preparation runs in the background; the listener set next only flips the ready
				// flag, and previews wait for that flag.
				ringPlayer.prepareAsync();
				ringPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						ringReady = true;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the ready flag stays false, so the ring seek bar sets the volume but
				// plays no preview.
				releasePlayer(ringPlayer);
			}
		}

		// Alarm ringtone
		Uri alarmRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM);
		if (alarmRingtoneUri != null) {
			try {
				alarmPlayer = new MediaPlayer();
				alarmPlayer.setDataSource(getApplicationContext(), alarmRingtoneUri);
				alarmPlayer.prepareAsync();
				alarmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						alarmReady = true;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				releasePlayer(alarmPlayer);
			}
		}

		// Notification sound
		Uri notificationUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
		if (notificationUri != null) {
			try {
				notificationPlayer = new MediaPlayer();
				notificationPlayer.setDataSource(getApplicationContext(), notificationUri);
				notificationPlayer.prepareAsync();
				notificationPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						notificationReady = true;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				releasePlayer(notificationPlayer);
			}
		}
	}

	public final void initVolumes() {
		// Each seek bar's max becomes the stream's maximum index and its progress the current
		// index. For example, a stream with max 7 at level 3 shows as 3 of 7, and dragging to 5
		// sets index 5 directly, since progress maps one to one onto the volume index.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		if (audioManager != null) {
			musicSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			musicSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

			ringSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
			ringSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));

			alarmSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
			alarmSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

			notificationSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
			notificationSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		}
	}

	public final void initViews() {
		AppCompatImageView music = findViewById(R.id.RV_ImageView);
		AppCompatImageView alarm = findViewById(R.id.RV_ImageView1);
		AppCompatImageView ringtone = findViewById(R.id.RV_ImageView2);
		AppCompatImageView notification = findViewById(R.id.RV_ImageView3);

		AppCompatTextView musicText = findViewById(R.id.RV_TextView);
		AppCompatTextView alarmText = findViewById(R.id.RV_TextView1);
		AppCompatTextView ringtoneText = findViewById(R.id.RV_TextView2);
		AppCompatTextView notificationText = findViewById(R.id.RV_TextView3);

		musicSeekBar = findViewById(R.id.RV_SeekBar);
		alarmSeekBar = findViewById(R.id.RV_SeekBar1);
		ringSeekBar = findViewById(R.id.RV_SeekBar2);
		notificationSeekBar = findViewById(R.id.RV_SeekBar3);

		// Tints the four stream icons with the app's shared accent colour.
		music.setColorFilter(AppUtils.accentColor);
		alarm.setColorFilter(AppUtils.accentColor);
		ringtone.setColorFilter(AppUtils.accentColor);
		notification.setColorFilter(AppUtils.accentColor);

		// music volume
		musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags change the volume; setProgress calls made in code, such as those
				// in initVolumes, arrive with fromUser false and are ignored.
				if (fromUser) {
					applyStreamVolume(audioManager, AudioManager.STREAM_MUSIC, progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// ringtone volume + preview
		ringSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					applyStreamVolume(audioManager, AudioManager.STREAM_RING, progress);
					// STREAM_RING equals 2, which matches the "2 = ring" value in the field's
					// comment, so the ring case here and the STREAM_RING cases in the focus
					// helpers line up.
					activeStreamType = AudioManager.STREAM_RING;

					// Starts the preview only once per drag; later progress changes find it
					// already playing and only adjust the volume.
					if (ringReady && ringPlayer != null && !ringPlayer.isPlaying()) {
						int focusResult = audioManager.requestAudioFocus(VolumeSettings.this,
								activeStreamType, AudioManager.AUDIOFOCUS_GAIN);

						// Playback starts only when focus is granted; on a delayed or failed
						// request the volume still changes but no sound plays.
						if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
							ringPlayer.start();
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Cleared first, so any focus callback that arrives after the drag ends matches no
				// player.
				activeStreamType = 0;

				if (ringReady && ringPlayer != null) {
					if (ringPlayer.isPlaying()) {
						ringPlayer.pause();
					}
					// Rewinds so that the next drag plays the sound from its start.
					ringPlayer.seekTo(0);
				}

				if (audioManager != null) {
					audioManager.abandonAudioFocus(VolumeSettings.this);

					// When the drag leaves the ring stream at 0, the notification stream is also
					// set to 0 and its bar moved to match. That setProgress call reaches the
					// notification listener with fromUser false, so it neither sets the volume
					// again nor starts a preview.
					if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
						if (audioManager != null) {
							audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
						}
						if (notificationSeekBar != null) {
							notificationSeekBar.setProgress(0);
						}
					}
				}
			}
		});

		// alarm volume + preview
		alarmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					applyStreamVolume(audioManager, AudioManager.STREAM_ALARM, progress);
					// Alarm previews are tagged 1 rather than STREAM_ALARM, so the focus helpers
					// treat case 1 as the alarm player.
					activeStreamType = 1;

					if (alarmReady && alarmPlayer != null && !alarmPlayer.isPlaying()) {
						int focusResult = audioManager.requestAudioFocus(VolumeSettings.this,
								AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);
						if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
							alarmPlayer.start();
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Same teardown as the ring bar: clear the tag, pause and rewind the preview, then
				// release focus.
				activeStreamType = 0;

				if (alarmReady && alarmPlayer != null) {
					if (alarmPlayer.isPlaying()) {
						alarmPlayer.pause();
					}
					alarmPlayer.seekTo(0);
				}

				if (audioManager != null) {
					audioManager.abandonAudioFocus(VolumeSettings.this);
				}
			}
		});

		// notification volume + preview
		notificationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					applyStreamVolume(audioManager, AudioManager.STREAM_NOTIFICATION, progress);
					activeStreamType = 3;

					if (notificationReady && notificationPlayer != null && !notificationPlayer.isPlaying()) {
						int focusResult = audioManager.requestAudioFocus(VolumeSettings.this,
								AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN);
						if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
							notificationPlayer.start();
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				activeStreamType = 0;

				if (notificationReady && notificationPlayer != null) {
					if (notificationPlayer.isPlaying()) {
						notificationPlayer.pause();
					}
					notificationPlayer.seekTo(0);
				}

				if (audioManager != null) {
					audioManager.abandonAudioFocus(VolumeSettings.this);
				}
			}
		});
	}

	/* ---------------------------------------------------------------------- */
	/* Audio‑focus helpers */
	/* ---------------------------------------------------------------------- */

	public final void setPlayerVolume(float vol) {
		// Sets the volume of the player being previewed, on both channels. When activeStreamType
		// is 0, no case matches and nothing changes.
		switch (activeStreamType) {
			case AudioManager.STREAM_RING:
				if (ringPlayer != null) {
					ringPlayer.setVolume(vol, vol);
				}
				break;
			case 1:
				if (alarmPlayer != null) {
					alarmPlayer.setVolume(vol, vol);
				}
				break;
			case 3:
				if (notificationPlayer != null) {
					notificationPlayer.setVolume(vol, vol);
				}
				break;
		}
	}

	public final void pausePlayback() {
		// Pauses without rewinding, so a later focus gain can carry on from the current position,
		// unless resumePlayback restarts it.
		switch (activeStreamType) {
			case AudioManager.STREAM_RING:
				if (ringReady && ringPlayer != null && ringPlayer.isPlaying()) {
					ringPlayer.pause();
				}
				break;
			case 1:
				if (alarmReady && alarmPlayer != null && alarmPlayer.isPlaying()) {
					alarmPlayer.pause();
				}
				break;
			case 3:
				if (notificationReady && notificationPlayer != null && notificationPlayer.isPlaying()) {
					notificationPlayer.pause();
				}
				break;
		}
	}

	public final void resumePlayback() {
		// Adjust speakerphone / Bluetooth SCO routing
		if (audioManager != null) {
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(false);
			} else if (!audioManager.isBluetoothScoOn()) {
				audioManager.setBluetoothScoOn(false);
			} else {
				audioManager.setSpeakerphoneOn(true);
			}
		}

		// Restores full player volume, which undoes any 0.1 duck, and restarts the preview from
		// the beginning if it is not playing.
		switch (activeStreamType) {
			case AudioManager.STREAM_RING:
				if (ringPlayer != null && ringReady) {
					ringPlayer.setVolume(1.0f, 1.0f);
					if (!ringPlayer.isPlaying()) {
						ringPlayer.seekTo(0);
						ringPlayer.start();
					}
				}
				break;
			case 1:
				if (alarmPlayer != null && alarmReady) {
					alarmPlayer.setVolume(1.0f, 1.0f);
					if (!alarmPlayer.isPlaying()) {
						alarmPlayer.seekTo(0);
						alarmPlayer.start();
					}
				}
				break;
			case 3:
				if (notificationPlayer != null && notificationReady) {
					notificationPlayer.setVolume(1.0f, 1.0f);
					if (!notificationPlayer.isPlaying()) {
						notificationPlayer.seekTo(0);
						notificationPlayer.start();
					}
				}
				break;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus callbacks act only on the stream named by activeStreamType, so a callback that
		// comes after a drag has ended, when the field is 0, changes nothing.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				resumePlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				pausePlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Ducking lowers the preview to a tenth of full player volume rather than stopping
				// it; resumePlayback raises it back to 1.0.
				setPlayerVolume(0.1f);
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				setPlayerVolume(0.1f);
				break;
		}
	}

	/* ---------------------------------------------------------------------- */
	/* Misc helpers */
	/* ---------------------------------------------------------------------- */

	/**
	 * Stops and releases the given player.
	 */
	public final void releasePlayer(MediaPlayer player) {
		// Stops a playing player before releasing it. A null argument, as when a constructor
		// failed, is ignored.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
	}

	public final void applyStreamVolume(AudioManager mgr, int stream, int value) {
		if (mgr != null) {
			try {
				// FLAG_SHOW_UI brings up the system volume panel on each change. Exceptions are
				// caught, such as the SecurityException Android can throw when a ring or
				// notification change would toggle Do Not Disturb without policy access, so a
				// refused change does not crash the drag.
				mgr.setStreamVolume(stream, value, AudioManager.FLAG_SHOW_UI);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* ---------------------------------------------------------------------- */
	/* AdMob callback */
	/* ---------------------------------------------------------------------- */

	@Override
	public void onResult(boolean result) {
		if (result) {
			// The result reports whether the banner is being shown: if so, the banner container
			// gets the dimension resource as margin; if not, the margin is set to 0 so no empty
			// gap is left.
			setViewMargin(
					getResources().getDimensionPixelSize(R.dimen.admob_padding),
					bannerContainer, false);
		} else {
			setViewMargin(0, bannerContainer, false);
		}
	}

	/* ---------------------------------------------------------------------- */
	/* Menu */
	/* ---------------------------------------------------------------------- */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes this screen, and onDestroy then releases the players.
		// Other items are not handled here and return false.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}
}
