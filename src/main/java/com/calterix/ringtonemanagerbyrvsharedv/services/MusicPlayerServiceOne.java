/*
 * Keeps a play queue of media-store audio ids in two lists that hold the same ids: playlist in
 * insertion order and shuffledPlaylist as a permuted copy, with position indexing whichever list
 * shuffleEnabled selects. A MediaSessionCompat passes transport commands through
 * MediaSessionBridge to PlaybackController. loadSong resolves the id at position into TrackDetails
 * and hands it to the controller, dropping ids whose row or file is gone. The queue and position
 * are stored in one SixRecord on destroy and read back on create, falling back to up to 20 music
 * titles. A ContentObserver on external audio schedules syncPlaylist to prune deleted ids.
 */
package com.calterix.ringtonemanagerbyrvsharedv.services;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.session.MediaButtonReceiver;

import androidx.media.MediaBrowserServiceCompat;

import app.util.AppUtils;
import app.ringtone.actions.BaseRingtoneActivity;
import app.data.db.EightRecord;
import app.data.db.SixRecord;
import app.media.MediaQueryConstants;
import app.media.Preferences;
import app.model.TrackDetails;
import app.playback.MediaSessionBridge;
import app.playback.PlaybackController;

import com.calterix.ringtonemanagerbyrvsharedv.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class MusicPlayerServiceOne extends MediaBrowserServiceCompat
{
    /**
     * Reused by setPlaybackState for every state update; the initial paused state in
     * setupMediaSession uses its own builder.
     */
    public PlaybackStateCompat.Builder stateBuilder;
    public MediaSessionCompat mediaSession;
    /**
     * Each mutator that adds or removes ids does so in both lists, so the two differ only in
     * order.
     */
    public ArrayList<Integer> playlist;
    public ArrayList<Integer> shuffledPlaylist;
    /**
     * Created in setupMediaSession, so that method must run before any loadSong call.
     */
    public PlaybackController player;
    public ContentObserver mediaObserver;
    public Handler playbackHandler;
    public Handler shuffleHandler;
    public Handler cleanupHandler;
    public MyApplication app;
    public TrackDetails currentSong;
    public MediaMetadataCompat currentMetadata;
    public int trackCount = 0;
    /**
     * Set by the observer and cleared at the end of the syncPlaylist runnable, so change
     * notifications that arrive before that runnable finishes start no second sync.
     */
    public boolean updatingMedia = false;
    /**
     * Raised only when syncPlaylist prunes the queue; only clearLoading lowers it again.
     */
    public boolean loading      = false;
    public boolean shuffleEnabled = false;
    /**
     * Read from Preferences on create and stored through setRepeatMode; this class does not act on
     * it.
     */
    public int repeatMode = 0;
    /**
     * Index into the active list. When it is out of range, peekCurrentSongId returns -1 and
     * nothing is loaded.
     */
    public int position = 0;
    public int getPlaylistSize() {
        return shuffleEnabled ? shuffledPlaylist.size() : playlist.size();
    }
    public int getRepeatMode() {
        return repeatMode;
    }
    /**
     * Counts every row under AUDIO_URI and returns 0 when the query gives no cursor; syncPlaylist
     * compares this count with trackCount to detect deletions.
     */
    public final int countTracks() {
        Cursor cursor = getContentResolver().query(MediaQueryConstants.AUDIO_URI, MediaQueryConstants.ID_COLUMNS, null, null, null);
        if (cursor != null) {
            int size = cursor.getCount();
            closeCursor(cursor);
            return size;
        }
        return 0;
    }
    public ArrayList<Integer> getActivePlaylist() {
        return shuffleEnabled ? shuffledPlaylist : playlist;
    }
    /**
     * On Lollipop and later, media-button broadcasts go through a PendingIntent (request code 200)
     * aimed at MediaButtonReceiver. The session starts active with the actions offered for a
     * paused state.
     */
    public final void setupMediaSession() {
        mediaSession    = new MediaSessionCompat(getApplicationContext(), "MusicPlayer", new ComponentName(getApplication(), MediaButtonReceiver.class), null);
        if (AppUtils.isLollipopOrLater()) {
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
            PendingIntent mediaPendingIntent   = PendingIntent.getBroadcast(this, 200, mediaButtonIntent, 0);
            mediaSession.setMediaButtonReceiver(mediaPendingIntent);
        }
        player = new PlaybackController(this);
        mediaSession.setCallback(new MediaSessionBridge(player));
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // MediaBrowserServiceCompat accepts a session token only once, hence the null check.
        if (getSessionToken() == null) {
            setSessionToken(mediaSession.getSessionToken());
        }
        // A RemoteControlClient is only available on platforms where the compat session is backed
        // by one; elsewhere this is null and the flags are skipped.
        RemoteControlClient remoteControlClient = (RemoteControlClient) mediaSession.getRemoteControlClient();
        if (remoteControlClient != null) {
            int flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE;
            remoteControlClient.setTransportControlFlags(flags);
        }
        PlaybackStateCompat.Builder initialState = new PlaybackStateCompat.Builder();
        initialState.setActions(getPlaybackActions(PlaybackStateCompat.STATE_PAUSED));
        mediaSession.setPlaybackState(initialState.build());
        mediaSession.setActive(true);
    }
    /**
     * Deletes the previous SixRecord first so at most one saved queue exists. An empty queue
     * leaves no row, so the next restoreQueue falls back to the default playlist.
     */
    public final void saveQueue() throws JSONException {
        SixRecord curState = app.getDatabase().getRingtoneDao().loadSix();
        if (curState != null) {
            app.getDatabase().getRingtoneDao().deleteSix(curState);
        }
        int queueSize = playlist.size();
        if (queueSize > 0) {
            JSONArray json = new JSONArray();
            // The active order is what gets saved. For example, with shuffle on, shuffledPlaylist
            // [7,3,9] and position 1, the row holds "[7,3,9]" and 1; restoreQueue puts [7,3,9]
            // into both lists, so id 3 is current in either mode.
            if (!shuffleEnabled) {
                for (int p = 0; p < queueSize; p++) {
                    json.put(p, playlist.get(p));
                }

            } else {
                for (int p = 0; p < queueSize; p++) {
                    json.put(p, shuffledPlaylist.get(p));
                }

            }
            SixRecord newQueue = new SixRecord();
            newQueue.setZero(1);
            newQueue.setOne(json.toString());
            newQueue.setTwo(position);
            app.getDatabase().getRingtoneDao().insertSix(newQueue);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the lists exist but only builds the session and player. app must be assigned
        // before restoreQueue, because restoreQueue reads the database through it.
        setupMediaSession();
        playlist        = new ArrayList<>();
        shuffledPlaylist= new ArrayList<>();
        playbackHandler = new Handler();
        shuffleHandler  = new Handler();
        cleanupHandler  = new Handler();
        stateBuilder    = new PlaybackStateCompat.Builder();
        app             = (MyApplication) getApplication();
        shuffleEnabled  = Preferences.isPlayerShuffle(getApplicationContext());
        repeatMode      = Preferences.getRepeatMode(getApplicationContext());
        try {
            try {
                restoreQueue();
            } catch (JSONException e) {
                e.printStackTrace();
                loadDefaultPlaylist();
            }
            trackCount  = countTracks();
            // The Handler is bound to the looper of the thread running onCreate, so onChange is
            // delivered there.
            mediaObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    if (!updatingMedia) {
                        updatingMedia = true;
                        syncPlaylist();
                    }
                }
            };
            getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
            // Prepares the current song without starting playback.
            loadSong(false);
            BaseRingtoneActivity.toggleAdvanceRingtoneService(this);
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }
    @Override
    public void onDestroy() {
        // Pending handler work is dropped before the observer and session go away, so no queued
        // sync runs against a released player. Any exception in this block is swallowed.
        super.onDestroy();
        try {
            playbackHandler.removeCallbacksAndMessages(null);
            shuffleHandler.removeCallbacksAndMessages(null);
            cleanupHandler.removeCallbacksAndMessages(null);
            getContentResolver().unregisterContentObserver(mediaObserver);
            mediaSession.setActive(false);
            mediaSession.release();
            player.release();
            try {
                saveQueue();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        } catch (Exception e) {
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches media-button key events in the intent to the session's callbacks; other
        // intents are left to the superclass.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Reached from loadSong when the current id has no row, no file, or fails to prepare. Because
     * it calls loadSong again, the removal repeats until a song prepares or the queue is empty.
     */
    public final void removeCurrentSong(boolean play) {
        Integer currentSongId = peekCurrentSongId();
        if (currentSongId != -1) {
            // currentSongId is an Integer, so this is List.remove(Object) and removes by value,
            // not by index.
            playlist.remove(currentSongId);
            shuffledPlaylist.remove(currentSongId);
            if (playlist.size() > 0) {
                // The next song has slid into position; past the end, the queue wraps to its start.
                if (position >= playlist.size()) {
                    position    = 0;
                }
                loadSong(play);
            }

        }
    }

    public final boolean hasSongFile() {
        // loadSong has already assigned currentSong, so this second query only runs when that
        // lookup returned null.
        if (currentSong == null) {
            currentSong = queryCurrentSong();
        }
        // currentSong.path is checked as a file path. This returns false when no row matches the
        // current id.
        return currentSong != null && new File(currentSong.path).exists();
    }

    public boolean isLoading() {
        return loading;
    }
    public int getCurrentSongId() {
        // Returns -1 when the active list is empty or position is past its end, because the
        // IndexOutOfBoundsException is caught.
        try {
            return shuffleEnabled ? shuffledPlaylist.get(position) : playlist.get(position);
        } catch (Exception e) {
            return -1;
        }
    }
    // Drops queued songs that are no longer found in the media store.
    public final void syncPlaylist() {
        // The work runs on playbackHandler's thread, so it is serialized with other posts to that
        // handler.
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                int tracks = countTracks();
                // The queue is scanned only when the track count dropped. A rise just records the
                // new count.
                if (trackCount < tracks) {
                    trackCount  = tracks;
                } else if (trackCount > tracks) {
                    trackCount  = tracks;
                    loading = true;
                    // The loop iterates over a copy because ids are removed from playlist inside
                    // it.
                    ArrayList<Integer> tempPlaylist = new ArrayList<>(playlist);
                    Cursor cursor;
                    for (int songId : tempPlaylist) {
                        // Each queued id is looked up by its own uri; a row that still exists
                        // means the id is kept.
                        cursor  = getContentResolver().query(Uri.withAppendedPath(MediaQueryConstants.AUDIO_URI, String.valueOf(songId)), MediaQueryConstants.ID_COLUMNS, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                closeCursor(cursor);
                                continue;
                            } else {
                                closeCursor(cursor);
                            }
                        }
                        // The current song was deleted. Position steps back one, so the previous
                        // song is loaded. For example, [4,5,6] at position 1 becomes [4,6] at
                        // position 0, which loads id 4. loadSong keeps the current playing or
                        // paused state.
                        if (getCurrentSongId() == songId) {
                            playlist.remove(Integer.valueOf(songId));
                            shuffledPlaylist.remove(Integer.valueOf(songId));
                            if (position >= 1) {
                                position--;
                            }
                            loadSong(player.isPlaying());
                        } else {
                            // The index is taken before removal so that a song earlier than the
                            // current one can shift position down. For example, [4,5,6] at
                            // position 2 with id 4 deleted becomes [5,6] at position 1, still id
                            // 6.
                            int index   = getActivePlaylist().indexOf(songId);
                            if (playlist.remove(Integer.valueOf(songId)) && shuffledPlaylist.remove(Integer.valueOf(songId))) {
                                // countTracks is queried again here. Either branch then reloads
                                // the current song, keeping the playing state.
                                if (countTracks() > 0) {
                                    if (index < position) {
                                        position--;
                                    }
                                    loadSong(player.isPlaying());
                                } else {
                                    if (position >= 1) {
                                        position--;
                                    }
                                    loadSong(player.isPlaying());
                                }
                            }
                        }
                    }
                    tempPlaylist.clear();
                } else {
                    trackCount  = tracks;
                }
                // Clearing the flag lets the next media-store change schedule another sync.
                updatingMedia = false;
            }
        });
    }

    public void updateMetadata() {
        if (currentSong != null) {
            Bitmap artwork  = null;
            try {
                // The album-art uri is built from currentSong.albumId. If the load fails,
                // metadata is published with null artwork.
                artwork     = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse("content://media/external/audio/albumart/" + currentSong.albumId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(currentSong.mediaId));
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSong.title);
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentSong.album);
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentSong.artist);
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentSong.duration);
            // The track count comes from playlist, and the track number is the zero-based queue
            // position. For example, the third song in a 10-song queue reports 2 of 10.
            builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, playlist.size());
            builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, position);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork);
            currentMetadata = builder.build();
            mediaSession.setMetadata(currentMetadata);
            // Called after setMetadata so that controllers get the state and the new metadata
            // together.
            player.reportState();
        }
    }
    @Override
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // A null result means no browsable children are offered.
        result.sendResult(null);
    }
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Only this app's own package receives a root. Returning null refuses the connection from
        // any other caller.
        if (clientPackageName.equals(getPackageName())) {
            return new MediaBrowserServiceCompat.BrowserRoot(getString(R.string.app_name), null);
        }
        return null;
    }
    public MediaMetadataCompat getCurrentMetadata() {
        return currentMetadata;
    }
    public PlaybackStateCompat getPlaybackState() {
        // Read back through the session's controller, so it reflects the last state set on
        // mediaSession.
        return mediaSession.getController().getPlaybackState();
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        // No bounds check. An out-of-range index makes peekCurrentSongId return -1, so
        // queryCurrentSong returns null and removeCurrentSong does nothing. Nothing is prepared in
        // that case.
        this.position   = position;
        loadSong(true);
    }
    public void setRepeatMode(int mode) {
        repeatMode  = mode;
    }
    public final int peekCurrentSongId() {
        try {
            return shuffleEnabled ? shuffledPlaylist.get(position) : playlist.get(position);
        } catch (Exception e) {
            return -1;
        }
    }
    /**
     * Increments the counter stored through setTwelve for an existing EightRecord of this id, or
     * inserts one starting at 1. An id of -1 is ignored.
     */
    public void countPlay(int songId) {
        if (songId != -1) {
            EightRecord tally = app.getDatabase().getRingtoneDao().findEightById(songId);
            if (tally != null) {
                tally.setTwelve(tally.getTwelve() + 1);
                app.getDatabase().getRingtoneDao().updateEight(tally);
            } else {
                tally   = new EightRecord();
                tally.setEleven(songId);
                tally.setTwelve(1);
                app.getDatabase().getRingtoneDao().insertEight(tally);
            }
        }
    }
    public void setMediaSessionActive(boolean active) {
        mediaSession.setActive(active);
    }
    /**
     * The position argument shadows the queue-index field and is the playback offset passed to
     * setState. The elapsed-realtime timestamp and speed 1.0 let controllers extrapolate progress.
     */
    public void setPlaybackState(int state, int position) {
        stateBuilder.setActions(getPlaybackActions(state));
        stateBuilder.setState(state, position, 1.0F, SystemClock.elapsedRealtime());
        mediaSession.setPlaybackState(stateBuilder.build());
    }
    /**
     * Keeps the current song across the switch. Turning shuffle on reshuffles, moves the song at
     * playlist[position] to the front and sets position to 0. For example, [4,5,6] at position 2
     * puts id 6 first. Turning it off maps shuffledPlaylist[position] back to its playlist index.
     * For example, shuffled [6,4,5] at position 1 gives id 4, which is playlist index 0. An id
     * that is not found leaves position unchanged.
     */
    public void setShuffleMode(int shuffleMode) {
        shuffleEnabled  = shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL;
        int p   = -1;
        if (shuffleEnabled) {
            Collections.shuffle(shuffledPlaylist);
            int songId  = position < playlist.size() ? playlist.get(position) : -1;
            p           = shuffledPlaylist.indexOf(songId);
            if (p != -1) {
                shuffledPlaylist.remove(p);
                shuffledPlaylist.add(0, songId);
                position    = 0;
            }
        } else {
            int songId  = position < shuffledPlaylist.size() ? shuffledPlaylist.get(position) : -1;
            p       = playlist.indexOf(songId);
            if (p != -1) {
                position    = p;
            }
        }
        mediaSession.setShuffleMode(shuffleMode);
    }
    /**
     * songA and songB are indexes into the active list, as passed to Collections.swap. position
     * follows the current id, so [4,5,6] at position 0 with a swap of 0 and 2 gives [6,5,4] at
     * position 2. Negative arguments return false without changes.
     */
    public boolean swapSongs(int songA, int songB) {
        if (songA > -1 && songB > -1) {
            if (shuffleEnabled) {
                int currentSongId = shuffledPlaylist.get(position);
                Collections.swap(shuffledPlaylist, songA, songB);
                int p   = shuffledPlaylist.indexOf(currentSongId);
                if (p > -1) {
                    position    = p;
                }
            } else {
                int currentSongId = playlist.get(position);
                Collections.swap(playlist, songA, songB);
                int p   = playlist.indexOf(currentSongId);
                if (p > -1) {
                    position    = p;
                }
            }
            return true;
        }
        return false;
    }
    public void clearLoading() {
        loading = false;
    }

    /**
     * Both lists receive the saved order, and position is taken from the record unchecked. A
     * malformed saved string throws JSONException to the caller.
     */
    public final void restoreQueue() throws JSONException {
        SixRecord savedState    = app.getDatabase().getRingtoneDao().loadSix();
        if (savedState != null) {
            position    = savedState.getTwo();
            JSONArray savedQueue = new JSONArray(savedState.getOne());
            int queueSize   = savedQueue.length();
            for (int i = 0; i < queueSize; i++) {
                playlist.add(savedQueue.getInt(i));
                shuffledPlaylist.add(savedQueue.getInt(i));
            }
        } else {
            loadDefaultPlaylist();
        }
    }
    /**
     * wasCurrentSong and index are computed before removal, because removal shifts the later
     * indexes. Returns true only when the id was in both lists.
     */
    public boolean removeSong(int songId) {
        if (songId > -1) {
            boolean wasCurrentSong;
            int index   = getActivePlaylist().indexOf(songId);
            if (shuffleEnabled) {
                wasCurrentSong = position == shuffledPlaylist.indexOf(songId);
            } else {
                wasCurrentSong = position == playlist.indexOf(songId);
            }
            if (playlist.remove(Integer.valueOf(songId)) && shuffledPlaylist.remove(Integer.valueOf(songId))) {
                // The queue is now empty: the state is paused, the stored played-back time is
                // reset, and loadSong(false) refills the queue from loadDefaultPlaylist.
                if (playlist.size() == 0 || shuffledPlaylist.size() == 0) {
                    setPlaybackState(PlaybackStateCompat.STATE_PAUSED, 0);
                    Preferences.setPlayedBackTime(getApplicationContext(), 0);
                    loadSong(false);
                } else if (wasCurrentSong) {
                    // After removing the current song, the next one occupies position. If there is
                    // none, the get throws and the queue wraps to 0. For example, [4,5,6] at
                    // position 2 with id 6 removed becomes [4,5] at position 0.
                    try {
                        if (shuffleEnabled) {
                            shuffledPlaylist.get(position);
                        } else {
                            playlist.get(position);
                        }
                    } catch (Exception e) {
                        position    = 0;
                    }
                    loadSong(player.isPlaying());
                } else if (index < position) {
                    // A song before the current one shifts it down by one.
                    position--;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Replaces the queue with the ids matching the type's selection, ordered by sortBy. The
     * position argument indexes that query order. When the query returns no rows, the current
     * queue is left as it is.
     */
    public void loadByFilter(int position, int queryForType, String sortBy) {
        String selection    = selectionForType(queryForType);
        Cursor cursor       = getContentResolver().query(MediaQueryConstants.AUDIO_URI, MediaQueryConstants.ID_COLUMNS, selection, null, sortBy);
        if (cursor != null && cursor.moveToFirst()) {
            playlist.clear();
            shuffledPlaylist.clear();
            do {
                int songId  = cursor.getInt(cursor.getColumnIndex(MediaQueryConstants.ID_COLUMNS[0]));
                playlist.add(songId);
                shuffledPlaylist.add(songId);
            } while (cursor.moveToNext());
            cursor.close();
            int chosenSongId;
            if (shuffleEnabled) {
                // The shuffled list still has the query order at this point, so chosenSongId is the
                // chosen song, which then moves to the front.
                chosenSongId    = shuffledPlaylist.get(position);
                Collections.shuffle(shuffledPlaylist);
                this.position   = 0;
                shuffledPlaylist.remove(Integer.valueOf(chosenSongId));
                shuffledPlaylist.add(0, chosenSongId);
            } else {
                // The shuffled copy is reshuffled without a seed, and position keeps indexing the
                // query order of playlist.
                Collections.shuffle(shuffledPlaylist);
                this.position   = position;
            }
            loadSong(true);
        } else {
            closeCursor(cursor);
        }
    }
    /**
     * Ids are processed one at a time, so each index comparison sees the lists after the earlier
     * removals.
     */
    public void removeSongs(ArrayList<Integer> songsToRemove) {
        if (songsToRemove != null && songsToRemove.size() > 0) {
            for (int songId : songsToRemove) {
                // Removing the current song steps position back one, reports a paused state at
                // offset 0 and resets the stored played-back time before reloading.
                if (getCurrentSongId() == songId) {
                    playlist.remove(Integer.valueOf(songId));
                    shuffledPlaylist.remove(Integer.valueOf(songId));
                    if (position >= 1) {
                        position--;
                    }
                    setPlaybackState(PlaybackStateCompat.STATE_PAUSED, 0);
                    Preferences.setPlayedBackTime(getApplicationContext(), 0);
                    loadSong(player.isPlaying());
                } else {
                    // The index is taken from the active list before removal. An earlier song
                    // shifts position down by one. If the queue empties, loadSong refills it from
                    // the default playlist.
                    int index   = getActivePlaylist().indexOf(songId);
                    if (playlist.remove(Integer.valueOf(songId)) && shuffledPlaylist.remove(Integer.valueOf(songId))) {
                        if (getPlaylistSize() > 0) {
                            if (index < position) {
                                position--;
                            }
                        } else {
                            if (position >= 1) {
                                position--;
                            }
                            loadSong(player.isPlaying());
                        }
                    }
                }
            }
        }
    }
    /**
     * Appends up to 20 music ids by title; the LIMIT travels inside the sort-order string. Nothing
     * is cleared first, so callers use it on empty lists.
     */
    public final void loadDefaultPlaylist() {
        Cursor query    = getContentResolver().query(MediaQueryConstants.AUDIO_URI, MediaQueryConstants.AUDIO_DATA_COLUMNS, "is_music > 0", null, "title ASC LIMIT 20");
        if (query != null && query.moveToFirst()) {
            this.position   = 0;
            do {
                int songId  = query.getInt(query.getColumnIndex(MediaQueryConstants.AUDIO_DATA_COLUMNS[0]));
                playlist.add(songId);
                shuffledPlaylist.add(songId);
                // Each pass reshuffles the whole list with a new generator seeded with 100, so the
                // same ids always give the same shuffled order.
                Collections.shuffle(shuffledPlaylist, new Random(100L));
            } while (query.moveToNext());
            query.close();
        } else {
            closeCursor(query);
        }
    }
    /**
     * An empty queue is refilled first. A song with no row, no file, or an IOException from
     * prepare is removed, and removeCurrentSong calls this method again for the next one.
     */
    public final void loadSong(boolean play) {
        if (playlist.size() == 0 || shuffledPlaylist.size() == 0) {
            loadDefaultPlaylist();
        }
        currentSong = queryCurrentSong();
        if (hasSongFile()) {
            try {
                player.prepare(currentSong, play);
            } catch (IOException e) {
                removeCurrentSong(play);
            }
        } else {
            removeCurrentSong(play);
        }
    }
    public final void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
    /**
     * Tracks go to the end of playlist in the caller's order and to the end of shuffledPlaylist in
     * a seeded shuffle. The caller's list is emptied, and position is unchanged.
     */
    public void appendToQueue(ArrayList<Integer> tracks) {
        if (tracks != null && tracks.size() > 0) {
            playlist.addAll(tracks);
            Collections.shuffle(tracks, new Random(100L));
            shuffledPlaylist.addAll(tracks);
            tracks.clear();
        }
    }
    /**
     * The position argument indexes songList. In shuffle mode it is mapped to where that id landed
     * in the shuffled copy, or 0 if the id is not found. The caller's list is cleared after
     * copying.
     */
    public void setPlaylist(final ArrayList<Integer> songList, int position) {
        if (songList != null && songList.size() > 0) {
            playlist.clear();
            shuffledPlaylist.clear();
            playlist.addAll(songList);
            shuffledPlaylist.addAll(songList);
            Collections.shuffle(shuffledPlaylist, new Random(100L));
            if (shuffleEnabled) {
                this.position    = shuffledPlaylist.indexOf(playlist.get(position));
                if (this.position == -1) {
                    this.position   = 0;
                }
            } else {
                this.position   = position;
            }
            songList.clear();
            loadSong(true);
        }
    }
    /**
     * Returns null when position is out of range or no row has the id. The cursor is closed on
     * both paths.
     */
    public final TrackDetails queryCurrentSong() {
        int id  = peekCurrentSongId();
        if (id != -1) {
            Cursor cursor    = getContentResolver().query(MediaQueryConstants.AUDIO_URI, MediaQueryConstants.AUDIO_COLUMNS, "_id = ?", new String[]{ String.valueOf(id) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                TrackDetails trackDetails = new TrackDetails(id, cursor.getLong(cursor.getColumnIndex(MediaQueryConstants.AUDIO_COLUMNS[6])), cursor.getInt(cursor.getColumnIndex(MediaQueryConstants.AUDIO_COLUMNS[4])), cursor.getString(cursor.getColumnIndex(MediaQueryConstants.AUDIO_COLUMNS[1])), cursor.getString(cursor.getColumnIndex(MediaQueryConstants.AUDIO_COLUMNS[2])), cursor.getString(cursor.getColumnIndex(MediaQueryConstants.AUDIO_COLUMNS[3])), cursor.getString(cursor.getColumnIndex(MediaQueryConstants.AUDIO_COLUMNS[5])));
                cursor.close();
                return trackDetails;
            } else {
                closeCursor(cursor);
            }
        }
        return null;
    }
    /**
     * Maps 0, 1 and 2 to the alarm, notification and ringtone flags; any other value selects
     * music.
     */
    public static String selectionForType(int type) {
        String selection;
        switch (type) {
            case 0:
                selection   = "is_alarm > 0";
                break;
            case 1:
                selection   = "is_notification > 0";
                break;
            case 2:
                selection   = "is_ringtone > 0";
                break;
            default:
                selection   = "is_music > 0";
        }
        return selection;
    }
    // Actions offered to media controllers for the given playback state.
    public final long getPlaybackActions(int state) {
        // Stopped offers PAUSE but not STOP. Paused offers STOP but not PAUSE. Playing adds
        // SEEK_TO and drops PLAY. Any other state offers PLAY_PAUSE along with PLAY, PAUSE and
        // STOP.
        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
                return  PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
            case PlaybackStateCompat.STATE_PAUSED:
                return  PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP;
            case PlaybackStateCompat.STATE_PLAYING:
                return  PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                        PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_STOP;
            default:
                return  PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
        }
    }
}
