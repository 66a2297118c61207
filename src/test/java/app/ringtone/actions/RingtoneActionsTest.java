/*
 * Exercises the song row menu on the main screen against a real MediaProvider: setting a song as
 * the default ringtone or alarm, adding and removing the alarm flag, and deleting a song with its
 * file. setUp grants permissions, allows the write-settings app-op and inserts one music row
 * backed by a temporary file, so every list holds at most that one song. Tests launch the screen,
 * run a menu action on the first row through the adapter and let background work settle. They then
 * read Settings.System and the media row. launchMainScreen, allowWriteSettings and idle are also
 * used by the other test classes.
 */
package app.ringtone.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media.MediaBrowserServiceCompat;
import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager;
import com.calterix.ringtonemanagerbyrvsharedv.services.MusicPlayerServiceOne;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import app.fragments.BaseSongListFragment;

/** Job 6: the row menu's song actions on the main screen, against the MediaStore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneActionsTest {

    /**
     * Deletes the song file after each test, so the delete test's exists() check always starts
     * from a fresh file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private RingtoneManager activity;
    /**
     * Path and MediaStore id of the single inserted song; flag() and the Uri checks look the row
     * up by songId.
     */
    private File songFile;
    private long songId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        allowWriteSettings(app, true);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // A real file is needed because the delete test checks that the file itself is removed.
        songFile = folder.newFile("Bell.mp3");
        songId = addSong("Bell", songFile.getAbsolutePath());
    }

    /** Write-settings access is an app-op: allowed or refused by the user. */
    static void allowWriteSettings(Application app, boolean allowed) {
        // The mode is set for this process's uid and the app's package, the pair an app-op check
        // for this app looks up; refusal is modelled as MODE_ERRORED.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private long addSong(String title, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, path);
        // Marked as music so the row is listed as a song; the tests expect the fourth tab to show
        // it.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri row = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // parseId reads the trailing number of the returned row Uri, so .../audio/media/5 gives 5.
        return ContentUris.parseId(row);
    }

    private void start() {
        activity = launchMainScreen(app).get();
        idle();
    }

    /** Starts the main screen from its intent, its player controller bound to the real music service. */
    public static ActivityController<RingtoneManager> launchMainScreen(Application app) {
        // Every data source reports a 1000 ms duration and no preparation delay, so the player can
        // prepare any path without a real decoder.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The real service is created ahead of time and its binder is registered, so the screen's
        // bindService for this ComponentName gets that binder instead of failing.
        MusicPlayerServiceOne service = Robolectric.buildService(MusicPlayerServiceOne.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerServiceOne.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // setup() runs create, start, postCreate, resume and visible, so the returned controller
        // holds a fully shown activity.
        return Robolectric.buildActivity(RingtoneManager.class,
                new Intent("com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager")).setup();
    }

    /** Lets the paging threads and the main looper run. */
    public static void idle() {
        // About 300 ms of waiting per call; screens that must reach a particular state, such as
        // finishing, are polled in their own loops instead.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private static int shown(BaseSongListFragment tab) {
        // Counts rows only while songAdapter is the recycler's adapter; if another adapter is
        // attached, the tab counts as showing 0 even when songAdapter still holds items.
        return tab.recyclerView.getAdapter() == tab.songAdapter ? tab.songAdapter.getItemCount() : 0;
    }

    /** Chooses an entry of the row's overflow menu, as the menu's click listener does. */
    private void chooseFromRowMenu(BaseSongListFragment tab, int menuItem) {
        // Acts on the first item currently held by the adapter's differ, at position 0, and
        // asserts that handleMenuAction reports the action as handled.
        assertTrue(tab.songAdapter.handleMenuAction(tab.songAdapter.differ.getItem(0), 0, menuItem));
        idle();
    }

    private int flag(String column) {
        // Reads one integer column of the test song's row; moveToFirst fails the test if the row
        // is gone.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{column}, "_id = ?", new String[]{String.valueOf(songId)}, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    @Test
    public void setAsDefaultRingtoneWritesTheSystemSetting() {
        start();
        // fourthTab is the tab that lists the song after setUp; write-settings is allowed, so the
        // action applies at once.
        chooseFromRowMenu(activity.fourthTab, R.id.rv_menu_set_as_ringtone);

        Uri song = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        assertEquals(song.toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        // Besides the system setting, the media row's IS_RINGTONE flag must be set to 1.
        assertEquals(1, flag(MediaStore.Audio.Media.IS_RINGTONE));
    }

    @Test
    public void setAsDefaultOnASongGoneFromTheLibraryReportsFailure() {
        start();
        // The row is deleted after the list has loaded it, so the menu still offers the song but
        // the library no longer has it.
        app.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId), null, null);
        chooseFromRowMenu(activity.fourthTab, R.id.rv_menu_set_as_ringtone);

        // Nothing is written, and the failure shows as a snackbar carrying the
        // unable_to_set_as_default_ringtone text.
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals(activity.getString(R.string.unable_to_set_as_default_ringtone),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void withWriteSettingsRefusedTheSettingStays() {
        // Refused before launch, so the alarm action has to ask for the permission instead of
        // writing.
        allowWriteSettings(app, false);
        start();
        chooseFromRowMenu(activity.fourthTab, R.id.rv_menu_set_as_alarm);

        // write-settings is asked for (request 14); the user comes back without granting it
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        // The next test returns the same RESULT_CANCELED after allowing the op, so the outcome
        // must depend on the app-op state and not on the result code.
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_CANCELED, null);
        idle();

        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));
        // The media row's IS_ALARM flag stays 0 as well.
        assertEquals(0, flag(MediaStore.Audio.Media.IS_ALARM));
    }

    @Test
    public void setAsDefaultWaitsForWriteSettingsAndIsAppliedOnceAllowed() {
        allowWriteSettings(app, false);
        start();
        chooseFromRowMenu(activity.fourthTab, R.id.rv_menu_set_as_alarm);

        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Allowed while the settings screen is in front, before the result comes back.
        allowWriteSettings(app, true);
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_CANCELED, null);
        idle();

        Uri song = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        // The alarm choice left waiting is applied on return, to the song that was picked.
        assertEquals(song.toString(), Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));
    }

    @Test
    public void addAndRemoveTheAlarmFlagMovesTheRowInAndOutOfItsTab() {
        start();
        // firstTab starts empty and shows the song only while its IS_ALARM flag is 1.
        assertEquals(0, shown(activity.firstTab));

        chooseFromRowMenu(activity.fourthTab, R.id.rv_menu_add_as_alarm);
        assertEquals(1, flag(MediaStore.Audio.Media.IS_ALARM));
        assertEquals(1, shown(activity.firstTab));

        // Removed from firstTab's own row menu, whose first row is now the song.
        chooseFromRowMenu(activity.firstTab, R.id.rv_menu_remove_alarm);
        assertEquals(0, flag(MediaStore.Audio.Media.IS_ALARM));
        assertEquals(0, shown(activity.firstTab));
    }

    @Test
    public void deleteAfterConfirmationRemovesRowAndFile() {
        start();
        assertEquals(1, shown(activity.fourthTab));
        // Delete asks for confirmation; nothing is removed until the positive button is clicked.
        chooseFromRowMenu(activity.fourthTab, R.id.rv_menu_delete);

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(songFile.exists());
        // the player service is told, so it drops the song from its queue
        Intent told = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.calterix.ringtonemanagerbyrvsharedv.media_delete",
                told.getStringExtra("com.calterix.ringtonemanagerbyrvsharedv.action"));
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            // A null projection and selection count every audio row; the only one inserted must be
            // gone.
            assertEquals(0, c.getCount());
        }
        assertEquals(0, shown(activity.fourthTab));
    }
}
