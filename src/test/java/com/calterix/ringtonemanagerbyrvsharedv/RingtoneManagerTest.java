package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.Menu;

import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.services.MusicPlayerServiceOne;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.ringtone.actions.BaseRingtoneActivity;

@RunWith(RobolectricTestRunner.class)
public class RingtoneManagerTest {

    private RingtoneManager activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        addSong("Rock Anthem", "Loud Album", "Band One");
        addSong("Quiet Night", "Soft Album", "Rocky Singer");
        addSong("Morning Bell", "Day Album", "Band Two");
        // The screen's player controller binds the music service: let it reach the real one.
        MusicPlayerServiceOne service = Robolectric.buildService(MusicPlayerServiceOne.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerServiceOne.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        activity = Robolectric.buildActivity(RingtoneManager.class,
                new Intent("com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager")).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private static void addSong(String title, String album, String artist) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Lets the paging threads and the main looper run until the songs tab shows {@code expected} rows. */
    private int awaitSongs(int expected) throws InterruptedException {
        int shown = songsShown();
        for (int i = 0; i < 300 && shown != expected; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            shown = songsShown();
        }
        return shown;
    }

    private int songsShown() {
        RecyclerView list = activity.fourthTab.recyclerView;
        return list.getAdapter() == activity.fourthTab.songAdapter ? list.getAdapter().getItemCount() : 0;
    }

    @Test
    public void searchFiltersTheVisibleTabAndVoiceFillsTheBox() throws InterruptedException {
        assertEquals(3, awaitSongs(3));

        shadowOf(activity).clickMenuItem(R.id.RV_Menu_Search);
        assertTrue(activity.searchView.isExpanded());

        // "rock" matches a title and an artist
        activity.searchView.searchEditText.setText("rock");
        assertEquals(2, awaitSongs(2));

        // the mic button asks for speech (request 111); its result fills the box and filters
        activity.searchView.searchEditText.setText("");
        activity.searchView.voiceButton.performClick();
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("morning");
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("morning", activity.searchView.searchEditText.getText().toString());
        assertEquals(1, awaitSongs(1));

        // closing the search reloads the whole tab
        activity.searchView.collapse();
        assertEquals(3, awaitSongs(3));
    }

    @Test
    public void drawerOpensItsScreens() {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.RV_NavigationView)).getMenu();
        shadowOf(activity.getApplication()).clearNextStartedActivities();

        drawer.performIdentifierAction(R.id.RV_Menu_Settings, 0);
        assertOpened(Settings.class);
        drawer.performIdentifierAction(R.id.RV_Menu_Set_Advance_Ringtone, 0);
        Intent contact = assertOpened(Contact.class);
        assertTrue(contact.getBooleanExtra("open_advance_ringtone_system", false));
        drawer.performIdentifierAction(R.id.RV_Menu_Device_Volume, 0);
        assertOpened(VolumeSettings.class);
        drawer.performIdentifierAction(R.id.RV_Menu_Help, 0);
        assertOpened(Help.class);
    }

    private Intent assertOpened(Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
