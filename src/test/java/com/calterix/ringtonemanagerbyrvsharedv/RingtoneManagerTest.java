package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;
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
        activity = Robolectric.buildActivity(RingtoneManager.class,
                new Intent("com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager")).setup().get();
        idle();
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

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Robolectric.flushBackgroundThreadScheduler();
        }
        ShadowLooper.idleMainLooper();
    }

    private int songsShown() {
        RecyclerView list = activity.fourthTab.recyclerView;
        return list.getAdapter() == activity.fourthTab.songAdapter ? list.getAdapter().getItemCount() : 0;
    }

    @Test
    public void searchFiltersTheVisibleTabAndVoiceFillsTheBox() {
        assertEquals(3, songsShown());

        shadowOf(activity).clickMenuItem(R.id.RV_Menu_Search);
        assertTrue(activity.searchView.isExpanded());

        // "rock" matches a title and an artist
        activity.searchView.searchEditText.setText("rock");
        idle();
        assertEquals(2, songsShown());

        // the mic button asks for speech (request 111); its result fills the box and filters
        activity.searchView.searchEditText.setText("");
        activity.searchView.voiceButton.performClick();
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("morning");
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        idle();
        assertEquals("morning", activity.searchView.searchEditText.getText().toString());
        assertEquals(1, songsShown());

        // closing the search reloads the whole tab
        activity.searchView.collapse();
        idle();
        assertEquals(3, songsShown());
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
