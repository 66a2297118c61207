/*
 * Drives the player service, the main list screen, now playing and its queue panel, with
 * MediaProvider as the song store and ShadowMediaPlayer as the player. Songs are rows backed by
 * empty files that ShadowMediaPlayer is told how to play. startService creates the service, joins
 * its session to SessionRelay and registers its browser binder, so screens that bind reach this
 * instance. Commands reach the service three ways: broadcasts to SERVICE_ACTION carrying a
 * prefixed action, transport controls relayed to the session callback, and start intents. Results
 * are read from the service's fields and the screens' views after idling the main looper. Work
 * done off the main thread is awaited with polling loops capped at about five seconds.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LiveData;
import androidx.media.MediaBrowserServiceCompat;
import androidx.paging.PagedList;

import app.data.db.EightRecord;
import app.fragments.BaseSongListFragment;
import app.fragments.QueueFragment;
import app.media.MediaQueryConstants;
import app.media.Preferences;
import app.media.SongInfoDialog;
import app.media.library.SongRepository;
import app.model.TrackDetails;
import app.ringtone.actions.BaseRingtoneActivity;

import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.MusicPlayer;
import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager;
import com.calterix.ringtonemanagerbyrvsharedv.services.MusicPlayerServiceOne;
import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;
import com.calterix.ringtonemanagerbyrvsharedv.view.BehaviorLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 7 to 10: the player service, play from the lists, now playing and the queue panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionRelay.RelayedController.class, ParcelledBroadcasts.class})
public class PlaybackTest {

    // The broadcast action the service's receiver listens for; the command itself travels in an
    // extra keyed and valued under PREFIX.
    private static final String SERVICE_ACTION = "com.calterix.ringtonemanagerbyrvsharedv.service_receiver";
    private static final String PREFIX = "com.calterix.ringtonemanagerbyrvsharedv.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Grants every declared permission, so the media store queries made by the screens and the
        // service are allowed.
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        // Picasso's singleton is static and would outlive the previous test's application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    /** A music row whose file exists and which Robolectric's MediaPlayer can play (3 minutes). */
    private int addSong(String title) throws Exception {
        // The file must exist: aQueuedSongWhoseFileIsGoneIsSkippedForTheNext deletes one to make a
        // song unplayable.
        File file = new File(app.getFilesDir(), title + ".mp3");
        new FileOutputStream(file).close();
        // Without media info for this path, ShadowMediaPlayer cannot prepare it; 180000 ms matches
        // the DURATION column below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ALBUM, "Album " + title);
        v.put(MediaStore.Audio.Media.ARTIST, "Artist");
        // Now playing formats this column, so 180000 ms shows as 03:00.
        v.put(MediaStore.Audio.Media.DURATION, 180000);
        v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri row = app.getContentResolver().insert(MediaQueryConstants.AUDIO_URI, v);
        assertNotNull(row);
        // The last path segment of the inserted URI is the row id, and the service's queue holds
        // these ids.
        return Integer.parseInt(row.getLastPathSegment());
    }

    private static void idle() {
        // Runs every task posted to the main looper, including broadcast receivers, relayed
        // session callbacks and browser connections.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the service and lets the screens' MediaBrowser bind to it. */
    private ServiceController<MusicPlayerServiceOne> startService() {
        // Only onCreate runs; nothing here calls onStartCommand.
        ServiceController<MusicPlayerServiceOne> controller = Robolectric.buildService(MusicPlayerServiceOne.class).create();
        // Attaching before the first idle lets the metadata and state published in onCreate reach
        // controllers made later.
        SessionRelay.attach(controller.get().mediaSession);
        idle();
        // From now on, a bindService call for the service gets the binder onBind returns for the
        // browser interface, so a screen's MediaBrowser connects to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerServiceOne.class),
                controller.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return controller;
    }

    private void sendToService(String action, Intent extras) {
        Intent intent = new Intent(SERVICE_ACTION);
        // Extras are copied first, so the action put afterwards wins if the extras hold the same
        // key.
        if (extras != null) intent.putExtras(extras);
        // The value is also prefixed: "play_queue" is sent as PREFIX followed by play_queue.
        intent.putExtra(PREFIX + "action", PREFIX + action);
        // Goes through ParcelledBroadcasts, so the service gets a copy and cannot change the list
        // the test passed.
        app.sendBroadcast(intent);
        idle();
    }

    /** Hands the service a queue to play from index, as a list row's Play does. */
    private void playQueue(int index, Integer... ids) {
        Intent queue = new Intent();
        // putIntegerArrayListExtra needs an ArrayList, so the varargs ids are copied into one,
        // keeping their order.
        queue.putIntegerArrayListExtra(PREFIX + "play_queue", new ArrayList<>(Arrays.asList(ids)));
        queue.putExtra(PREFIX + "play_index", index);
        sendToService("play_queue", queue);
    }

    private static String currentTitle(MusicPlayerServiceOne service) {
        TrackDetails song = service.queryCurrentSong();
        // Null when the service has no current song.
        return song == null ? null : song.title;
    }

    @Test
    public void playAllFromATabQueuesTheTabInItsOrder() throws Exception {
        int a = addSong("Song A");
        int b = addSong("Song B");
        int c = addSong("Song C");
        // Sorting by title descending shows the tab as C, B, A, so the tab's order differs from
        // insertion order.
        Preferences.setSongsSortBy(app, "title DESC");
        MusicPlayerServiceOne service = startService().get();

        RingtoneManager activity = Robolectric.buildActivity(RingtoneManager.class,
                new Intent(PREFIX + "RingtoneManager")).setup().get();
        BaseSongListFragment tab = activity.fourthTab;
        // The tab's list loads off the main thread; this polls up to 500 times, 10 ms apart,
        // idling so results posted back are applied.
        for (int i = 0; i < 500 && tab.songAdapter.differ.getItemCount() < 3; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Song B", tab.songAdapter.differ.getItem(1).title);

        // Play all from the row at position 1 should queue the whole tab in its shown order and
        // start at that row.
        assertTrue(tab.songAdapter.handleMenuAction(tab.songAdapter.differ.getItem(1), 1, R.id.rv_menu_play_all));
        idle();

        // Tab order C, B, A gives the queue [c, b, a] with index 1 pointing at Song B.
        assertEquals(Arrays.asList(c, b, a), service.playlist);
        assertEquals(1, service.getPosition());
        assertEquals("Song B", currentTitle(service));
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void mediaButtonNextAndSessionPreviousMoveTheCurrentSong() throws Exception {
        addSong("Song A");
        addSong("Song B");
        addSong("Song C");
        ServiceController<MusicPlayerServiceOne> controller = startService();
        MusicPlayerServiceOne service = controller.get();
        // A newly created service already holds the library with the first song current, without
        // being asked to play.
        assertEquals("Song A", currentTitle(service));

        // A media button (as MediaButtonReceiver hands it on) skips forward.
        Intent next = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Only ACTION_DOWN is sent, as a single key event in the intent's extra.
        next.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // withIntent then startCommand calls onStartCommand with this intent, the way a media
        // button receiver forwards it.
        controller.withIntent(next).startCommand(0, 1);
        idle();
        assertEquals(1, service.getPosition());
        assertEquals("Song B", currentTitle(service));
        assertTrue(service.player.isPlaying());

        // The session's transport controls skip back.
        service.mediaSession.getController().getTransportControls().skipToPrevious();
        idle();
        assertEquals(0, service.getPosition());
        assertEquals("Song A", currentTitle(service));
        // The session's published metadata follows the move as well as the queue position.
        assertEquals("Song A", service.getCurrentMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));

        // The media notification follows, with previous, pause and next.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Song A", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With a song playing, the notification shows previous, pause and next, so the middle
        // action is pause.
        assertEquals(3, shown.actions.length);
        assertEquals(app.getString(R.string.pause), shown.actions[1].title.toString());
    }

    @Test
    public void aSongPlayedToTheEndOfTheQueueIsCountedInTableEight() throws Exception {
        int a = addSong("Song A");
        MusicPlayerServiceOne service = startService().get();
        service.mediaSession.getController().getTransportControls().play();
        idle();
        assertTrue(service.player.isPlaying());

        // Fires the completion listener as if the only song in the queue had played to its end.
        shadowOf(service.player.player).invokeCompletionListener();
        idle();

        // The record is looked up by the song's row id; getTwelve holds 1 after one completed
        // play.
        EightRecord count = ((MyApplication) app).getDatabase().getRingtoneDao().findEightById(a);
        assertNotNull(count);
        assertEquals(1, count.getTwelve());
        // Completing the last song of the queue leaves the player stopped.
        assertFalse(service.player.isPlaying());
    }

    @Test
    public void theQueueSurvivesTheServiceBeingDestroyedAndCreatedAgain() throws Exception {
        int a = addSong("Song A");
        addSong("Song B");
        int c = addSong("Song C");
        ServiceController<MusicPlayerServiceOne> first = startService();
        // Queue [c, a] at index 1 makes Song A current.
        playQueue(1, c, a);
        assertEquals(Arrays.asList(c, a), first.get().playlist);

        // The second service is a new instance, so the queue and index below must come back from
        // what the first one kept.
        first.destroy();
        MusicPlayerServiceOne second = startService().get();

        assertEquals(Arrays.asList(c, a), second.playlist);
        assertEquals(1, second.getPosition());
        assertEquals("Song A", currentTitle(second));
    }

    /** Opens now playing the way the main screen's FAB long-press does. */
    private MusicPlayer openNowPlaying() {
        // The main screen is set up with the same intent action used elsewhere in these tests.
        RingtoneManager main = Robolectric.buildActivity(RingtoneManager.class,
                new Intent(PREFIX + "RingtoneManager")).setup().get();
        idle();
        // Long-pressing the FAB's progress bar starts now playing; the started intent is captured
        // instead of launched.
        assertTrue(main.findViewById(R.id.RV_FAB_ProgressBar).performLongClick());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), started.getComponent().getClassName());
        // Building now playing from the captured intent gives it whatever extras the main screen
        // put in.
        MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class, started).setup().get();
        idle();
        return player;
    }

    @Test
    public void nowPlayingShowsTheCurrentSongAndItsTogglesReachTheService() throws Exception {
        addSong("Song A");
        int b = addSong("Song B");
        MusicPlayerServiceOne service = startService().get();
        // A queue of only Song B makes it current, so the screen must show B rather than the first
        // row.
        playQueue(0, b);

        MusicPlayer player = openNowPlaying();

        assertEquals("Song B", player.songTitleText.getText().toString());
        assertEquals("Album Song B", player.albumTitleText.getText().toString());
        assertEquals("03:00", player.durationText.getText().toString());

        // One click of loop sets repeat mode 1 on the service.
        player.loopButton.performClick();
        idle();
        assertEquals(1, service.getRepeatMode());
        player.shuffleButton.performClick();
        idle();
        assertTrue(service.shuffleEnabled);
        // Turning shuffle on leaves the repeat mode as it was.
        assertEquals(1, service.getRepeatMode());

        // Menu: Set as ringtone sets the playing song as the default ringtone.
        assertTrue(shadowOf(player).clickMenuItem(R.id.RV_Menu_Set_Ringtone));
        idle();
        // The ringtone setting is expected to be the external audio URI with Song B's id appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, b).toString(),
                Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void removingASongInTheQueuePanelRemovesItFromTheServiceQueue() throws Exception {
        int a = addSong("Song A");
        int b = addSong("Song B");
        int c = addSong("Song C");
        MusicPlayerServiceOne service = startService().get();
        // A newly created service queues the library in insertion order.
        assertEquals(Arrays.asList(a, b, c), service.playlist);

        MusicPlayer player = openNowPlaying();
        assertTrue(shadowOf(player).clickMenuItem(R.id.RV_Menu_Queue));
        idle();

        assertEquals(View.VISIBLE, player.queueContainer.getVisibility());
        QueueFragment queue = player.queueFragment;
        // queueAdapter stays null until the panel's list is set up, so the loop checks for null
        // before counting rows.
        for (int i = 0; i < 500 && (queue.queueAdapter == null || queue.queueAdapter.getItemCount() < 3); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(3, queue.queueAdapter.getItemCount());
        assertEquals("Song B", queue.queueAdapter.differ.getItem(1).title);

        // Removes the row at position 1, Song B, from the panel; both the service's queue and the
        // screen's id list lose it.
        assertTrue(queue.queueAdapter.handleQueueMenu(R.id.RV_Menu_Remove, 1));
        idle();

        assertEquals(Arrays.asList(a, c), service.playlist);
        assertEquals(Arrays.asList(a, c), player.songIds);

        // A tap plays that row; a drag reorders, and the service follows.
        assertTrue(queue.queueAdapter.handleQueueMenu(R.id.RV_Menu_Play, 1));
        idle();
        assertEquals("Song C", currentTitle(service));
        // Moving row 0 to 1 turns [a, c] into [c, a]; the current song stays C although its index
        // changes from 1 to 0.
        queue.queueAdapter.onItemMoved(0, 1);
        idle();
        assertEquals(Arrays.asList(c, a), service.playlist);
        assertEquals("Song C", currentTitle(service));
    }

    @Test
    public void songDetailsShowTheTrackNumberInItsOwnField() throws Exception {
        addSong("Song A");
        String path = new File(app.getFilesDir(), "Song A.mp3").getAbsolutePath();
        // Tags are registered for the file's path, so the details lookup reads these values
        // instead of the row's columns.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged A");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "128000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, "7");
        Dialog dialog = openSongDetails();
        assertEquals("Tagged A", ((TextView) dialog.findViewById(R.id.RV_Info_Song_Title)).getText().toString());
        assertEquals("7", ((TextView) dialog.findViewById(R.id.RV_Info_Song_Trackno)).getText().toString());
        // A bitrate of 128000 is shown as "~128kbps".
        assertEquals("~128kbps", ((TextView) dialog.findViewById(R.id.RV_Info_Song_Bitrate)).getText().toString());
    }

    /** Taps Song details on now playing and waits for the lookup's dialog. */
    private Dialog openSongDetails() throws Exception {
        // The returned controller is not needed; the service must only exist so now playing can
        // bind to it.
        startService();
        MusicPlayer player = openNowPlaying();
        assertTrue(shadowOf(player).clickMenuItem(R.id.RV_Menu_Song_Details));
        Dialog dialog = null;
        // The details dialog appears only after a lookup off the main thread, so the loop waits
        // for ShadowDialog to report one.
        for (int i = 0; i < 500 && (dialog = ShadowDialog.getLatestDialog()) == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void songDetailsOfAFileWithoutBitrateOrDurationTagsStillShow() throws Exception {
        addSong("Song A");
        // Only a title tag is registered; the bitrate, duration and track number tags are absent.
        ShadowMediaMetadataRetriever.addMetadata(new File(app.getFilesDir(), "Song A.mp3").getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged A");
        Dialog dialog = openSongDetails();
        assertEquals("Tagged A", ((TextView) dialog.findViewById(R.id.RV_Info_Song_Title)).getText().toString());
        // A missing bitrate leaves the field empty instead of failing the dialog.
        assertEquals("", ((TextView) dialog.findViewById(R.id.RV_Info_Song_Bitrate)).getText().toString());
    }

    @Test
    public void anElevenFieldLookupResultShowsTheSnackbar() throws Exception {
        startService();
        MusicPlayer player = openNowPlaying();
        // An array of eleven nulls goes straight to deliver, and the screen answers with the
        // unable_get_audio_info snackbar instead of a dialog.
        new SongInfoDialog(player, -1).deliver(new String[11]);
        idle();
        assertEquals(app.getString(R.string.unable_get_audio_info),
                ((TextView) player.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void anEmptyIdListStillBuildsAnEmptyPagedList() throws Exception {
        SongRepository repository = new SongRepository(app.getContentResolver());
        // An empty id list is the edge case under test; the repository still has to produce a list
        // value.
        repository.setSongIds(new ArrayList<Integer>());
        LiveData<PagedList<TrackDetails>> songs = repository.getSongsByIds();
        // The LiveData builds its paged list only while it has an active observer.
        songs.observeForever(list -> { });
        for (int i = 0; i < 500 && songs.getValue() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // The value has to be an empty list, not null.
        assertEquals(0, songs.getValue().size());
    }

    @Test
    public void aLaterPageOfTheIdListHoldsItsOwnSongs() throws Exception {
        ArrayList<Integer> ids = new ArrayList<>();
        for (String title : new String[]{"Song A", "Song B", "Song C"}) ids.add(addSong(title));
        // Asks for two rows starting at position 2 of a three-id list, so only one id is left to
        // return.
        List<TrackDetails> page = new SongRepository.SongIdListDataSource(app.getContentResolver(), ids).queryRange(2, 2);
        assertEquals(1, page.size());
        // The returned song is the third id, not a repeat of the first page.
        assertEquals((long) ids.get(2), page.get(0).mediaId);
    }

    @Test
    public void twoBehaviorLayoutsInOneCoordinatorLayoutAreLaidOut() {
        CoordinatorLayout parent = new CoordinatorLayout(app);
        parent.addView(new BehaviorLayout(app));
        parent.addView(new BehaviorLayout(app));
        parent.measure(0, 0);
        // Passes as long as measuring and laying out two BehaviorLayouts side by side throws
        // nothing.
        parent.layout(0, 0, 100, 100);
    }

    @Test
    public void removingAnotherSongKeepsTheCurrentSongInPlace() throws Exception {
        int a = addSong("Song A");
        int b = addSong("Song B");
        int c = addSong("Song C");
        MusicPlayerServiceOne service = startService().get();
        // Queue [a, b, c] at index 1 makes Song B current.
        playQueue(1, a, b, c);

        // A deleted song after the current one, then a swiped-away song before it.
        Intent deleted = new Intent();
        // Song C sits after the current song, so deleting it leaves the index at 1.
        deleted.putIntegerArrayListExtra(PREFIX + "get_queue_list", new ArrayList<>(Arrays.asList(c)));
        sendToService("media_delete", deleted);
        assertEquals(1, service.getPosition());
        assertEquals("Song B", currentTitle(service));
        // Song A sits before the current song, so removing it moves the index from 1 to 0 while B
        // stays current.
        sendToService("item_swiped", new Intent().putExtra(PREFIX + "item_swiped", a));
        assertEquals(0, service.getPosition());
        assertEquals("Song B", currentTitle(service));
    }

    @Test
    public void aSongDeletedFromTheDeviceLeavesTheQueue() throws Exception {
        int a = addSong("Song A");
        int b = addSong("Song B");
        int c = addSong("Song C");
        MusicPlayerServiceOne service = startService().get();
        playQueue(1, a, b, c);

        // The row is deleted in the provider itself, not through a command; idling lets the
        // service react to the change.
        app.getContentResolver().delete(ContentUris.withAppendedId(MediaQueryConstants.AUDIO_URI, c), null, null);
        idle();

        assertEquals(Arrays.asList(a, b), service.playlist);
        assertEquals("Song B", currentTitle(service));
    }

    @Test
    public void aQueuedSongWhoseFileIsGoneIsSkippedForTheNext() throws Exception {
        int a = addSong("Song A");
        int b = addSong("Song B");
        // The row stays in the store, but its file is gone, so the player cannot open it.
        assertTrue(new File(app.getFilesDir(), "Song A.mp3").delete());
        MusicPlayerServiceOne service = startService().get();
        PlaybackController player = service.player;
        playQueue(0, a, b);

        // Song A is dropped from the queue and playback moves on to Song B.
        assertEquals(Arrays.asList(b), service.playlist);
        assertEquals("Song B", currentTitle(service));
        // The same PlaybackController object carries on, so the skip happens within it rather than
        // by replacing it.
        assertSame(player, service.player);
        assertTrue(player.isPlaying());
    }

    @Test
    public void previousOnASongWithNoDurationKeepsTheSong() throws Exception {
        addSong("Song A");
        // Registers Song A's file again, this time with a duration of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getFilesDir(), "Song A.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(0, 0));
        MusicPlayerServiceOne service = startService().get();

        // Previous on the only song, whose duration is 0, must leave that song current.
        service.mediaSession.getController().getTransportControls().skipToPrevious();
        idle();

        assertEquals("Song A", currentTitle(service));
    }

    @Test
    public void aNotificationWithoutSkipActionsShowsOnlyItsOwnButtons() throws Exception {
        addSong("Song A");
        MusicPlayerServiceOne service = startService().get();
        assertNotNull(service.getCurrentMetadata());
        // A state allowing only ACTION_PLAY, with neither skip action, exercises the
        // notification's smallest button set.
        PlaybackStateCompat single = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY)
                .setState(PlaybackStateCompat.STATE_PAUSED, 0, 1f).build();

        // Called directly, so the notification is built from this state rather than the service's
        // own.
        service.player.stateReporter.updateNotification(service.getCurrentMetadata(), single);

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shown.actions.length);
        // The compact view lists only the one button, so it never points at a missing action.
        assertEquals(1, shown.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS).length);
    }

    @Test
    public void shuffleAndStopWorkWithAnEmptyQueue() {
        // No songs are inserted, so the queue starts empty.
        MusicPlayerServiceOne service = startService().get();
        assertEquals(0, service.getPlaylistSize());

        // Shuffle is switched on and off through the session even though there is nothing to
        // shuffle.
        service.mediaSession.getController().getTransportControls().setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL);
        idle();
        assertTrue(service.shuffleEnabled);
        service.mediaSession.getController().getTransportControls().setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
        idle();
        assertFalse(service.shuffleEnabled);
        service.mediaSession.getController().getTransportControls().stop();
        idle();
        // Stop still publishes STATE_STOPPED with an empty queue.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, service.getPlaybackState().getState());
    }

    @Test
    public void aScreenStoppedWhileConnectingConnectsOnlyWhenStartedAgain() {
        startService();
        // The screen stops before its browser has connected.
        ActivityController<RingtoneManager> screen = Robolectric.buildActivity(RingtoneManager.class,
                new Intent(PREFIX + "RingtoneManager")).create().start();
        // Stopping before the first idle means the browser's connection has not completed yet.
        screen.stop();
        idle();
        // No transport controls while disconnected shows the stopped screen did not connect in the
        // background.
        assertNull(screen.get().musicPlayerController.getTransportControls());

        // Going back to resumed and idling lets the connection finish, so transport controls
        // appear.
        screen.restart().resume();
        idle();
        assertNotNull(screen.get().musicPlayerController.getTransportControls());
    }

    @Test
    public void aControllerOfASessionWithoutAStateIsNotPlaying() {
        // The nulls are never used, because only the controller field is read by isPlaying.
        MusicPlayerController player = new MusicPlayerController(null, null, null);
        // The session is new and not attached to SessionRelay, so its controller has no playback
        // state at all.
        player.controller = new MediaControllerCompat(app, new MediaSessionCompat(app, "Fresh").getSessionToken());

        assertFalse(player.isPlaying());
    }
}
