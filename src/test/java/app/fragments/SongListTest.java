/*
 * Robolectric tests that launch the main screen with a real MediaProvider behind MediaStore,
 * insert audio rows and check what each tab's list shows. start binds the music service, resolves
 * the screen's intent and runs the activity. await and emptyText then idle the main looper in a
 * polling loop, because paging loads rows off the main thread. Tabs are read through their
 * adapters: a SongAdapter's current paged list gives the titles, and an EmptyAdapter's bound row
 * gives the message. Each test also drives the menu, the search box or the pager and then checks
 * the lists again.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;

import androidx.media.MediaBrowserServiceCompat;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import app.media.MediaQueryConstants;
import app.media.Preferences;
import app.model.TrackDetails;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.list.EmptyAdapter;
import app.ringtone.list.SongAdapter;
import app.ui.swipe.RowViewHolder;

import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager;
import com.calterix.ringtonemanagerbyrvsharedv.services.MusicPlayerServiceOne;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3 (browse by kind), 4 (search) and 5 (sort), run from the main screen's own intent. */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering the platform MediaProvider under the MediaStore authority makes the test's
        // inserts and the app's queries use one provider, set up afresh for each test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private void addAudio(String kind, String title, String album, String artist) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ALBUM, album);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        // 125000 ms is two minutes five seconds, which the row subtitle shows as 2:5.
        v.put(MediaStore.Audio.Media.DURATION, 125000);
        // The path is built from the title, so each test row gets its own DATA value.
        v.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        // kind is one of the IS_ flag columns, which chooses the tab the row belongs to.
        v.put(kind, 1);
        // A null Uri would mean the provider refused the row, so the test stops here rather than
        // failing later on a missing title.
        assertNotNull(app.getContentResolver().insert(MediaQueryConstants.AUDIO_URI, v));
    }

    /** Starts the main screen as MainActivity does, with access allowed unless told otherwise. */
    private RingtoneManager start(boolean allowed) {
        // Without the grant none of ALL_PERMISSIONS is held, which the permission test relies on.
        if (allowed) shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        // The screen's player controller binds the music service; let it reach the real one.
        MusicPlayerServiceOne service = Robolectric.buildService(MusicPlayerServiceOne.class).create().get();
        // Idling lets the service finish work it posted to the main looper before its binder is
        // handed out.
        shadowOf(Looper.getMainLooper()).idle();
        // Any bindService call for that component now receives the real service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerServiceOne.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        Intent intent = new Intent("com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager");
        // Resolving the action through the package manager checks that the manifest still maps it
        // to RingtoneManager.
        assertEquals(RingtoneManager.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup runs create, start, post-create, resume and visible, as a real launch does.
        RingtoneManager activity = Robolectric.buildActivity(RingtoneManager.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> shown(BaseSongListFragment tab) {
        List<String> titles = new ArrayList<>();
        // Any other adapter, or a list not yet delivered, counts as no titles.
        if (tab.recyclerView.getAdapter() instanceof SongAdapter) {
            PagedList<TrackDetails> list = ((SongAdapter) tab.recyclerView.getAdapter()).differ.getCurrentList();
            if (list != null) for (TrackDetails t : list) titles.add(t.title);
        }
        return titles;
    }

    /** Lets the paging threads and the main looper run until the tab shows the expected titles. */
    private static List<String> await(BaseSongListFragment tab, List<String> expected) throws InterruptedException {
        List<String> titles = shown(tab);
        // At most 500 tries 10 ms apart, about five seconds; the last titles are returned even on
        // timeout, so the assertEquals shows what was listed.
        for (int i = 0; i < 500 && !expected.equals(titles); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            titles = shown(tab);
        }
        return titles;
    }

    private static String emptyText(BaseSongListFragment tab) throws InterruptedException {
        // Same polling limit as await, waiting for the tab to switch to its empty adapter.
        for (int i = 0; i < 500 && !(tab.recyclerView.getAdapter() instanceof EmptyAdapter); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView.Adapter adapter = tab.recyclerView.getAdapter();
        assertTrue(adapter instanceof EmptyAdapter);
        // Creating and binding row 0 by hand fills the message view without a layout pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(tab.recyclerView, 0);
        adapter.bindViewHolder(holder, 0);
        return ((EmptyAdapter.EmptyViewHolder) holder).titleView.getText().toString();
    }

    private static List<String> songs(String... titles) {
        return Arrays.asList(titles);
    }

    @Test
    public void tabsListTheirKindPageByPage() throws Exception {
        addAudio(MediaStore.Audio.Media.IS_ALARM, "Alarm B", "Clocks", "Bell");
        addAudio(MediaStore.Audio.Media.IS_ALARM, "Alarm A", "Clocks", "Bell");
        addAudio(MediaStore.Audio.Media.IS_NOTIFICATION, "Note A", "Pings", "Chime");
        addAudio(MediaStore.Audio.Media.IS_RINGTONE, "Ring A", "Calls", "Phone");
        List<String> music = new ArrayList<>();
        // Inserted from 65 down to 1, so only sorting by title, not insertion order, puts Song 01
        // first; the two-digit format keeps text order equal to number order.
        for (int i = 65; i >= 1; i--) addAudio(MediaStore.Audio.Media.IS_MUSIC, String.format("Song %02d", i), "Album", "Artist");
        for (int i = 1; i <= 65; i++) music.add(String.format("Song %02d", i));

        RingtoneManager activity = start(true);

        assertEquals(songs("Alarm A", "Alarm B"), await(activity.firstTab, songs("Alarm A", "Alarm B")));
        assertEquals(songs("Note A"), await(activity.secondTab, songs("Note A")));
        assertEquals(songs("Ring A"), await(activity.thirdTab, songs("Ring A")));
        // The songs tab loads its first pages (60 rows), and the rest when the list nears its end.
        assertEquals(music.subList(0, 60), await(activity.fourthTab, music.subList(0, 60)));
        SongAdapter adapter = activity.fourthTab.songAdapter;
        // Reading the last loaded item asks the paged list to load the next page.
        adapter.differ.getItem(59);
        assertEquals(music, await(activity.fourthTab, music));

        RowViewHolder row = adapter.createViewHolder(activity.fourthTab.recyclerView, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("Song 01", row.titleView.getText().toString());
        // The subtitle joins duration, album and artist; the seconds carry no leading zero.
        assertEquals("2:5 | Album - Artist", row.subtitleView.getText().toString());
    }

    @Test
    public void emptyKindsShowTheirMessage() throws Exception {
        // Only a music row exists, so the three other tabs each have nothing to list.
        addAudio(MediaStore.Audio.Media.IS_MUSIC, "Song 01", "Album", "Artist");

        RingtoneManager activity = start(true);

        assertEquals(app.getString(R.string.no_alarm_data_found), emptyText(activity.firstTab));
        assertEquals(app.getString(R.string.no_notification_data_found), emptyText(activity.secondTab));
        assertEquals(app.getString(R.string.no_ringtone_data_found), emptyText(activity.thirdTab));
        assertEquals(songs("Song 01"), await(activity.fourthTab, songs("Song 01")));
    }

    @Test
    public void withoutAccessTheTabsShowThePermissionText() throws Exception {
        addAudio(MediaStore.Audio.Media.IS_MUSIC, "Song 01", "Album", "Artist");

        // With no permissions granted, both the songs tab and the alarm tab show the access text
        // instead of rows.
        RingtoneManager activity = start(false);

        assertEquals(app.getString(R.string.read_write_permission), emptyText(activity.fourthTab));
        assertEquals(app.getString(R.string.read_write_permission), emptyText(activity.firstTab));
    }

    @Test
    public void searchFiltersByTitleAlbumOrArtist() throws Exception {
        addAudio(MediaStore.Audio.Media.IS_MUSIC, "Rock Anthem", "Live", "Band");
        addAudio(MediaStore.Audio.Media.IS_MUSIC, "Evening", "Rock Hits", "Band");
        addAudio(MediaStore.Audio.Media.IS_MUSIC, "Morning", "Live", "The Rockers");
        addAudio(MediaStore.Audio.Media.IS_MUSIC, "Quiet Piano", "Calm", "Solo");
        // Expected in title order, not insertion order.
        List<String> all = songs("Evening", "Morning", "Quiet Piano", "Rock Anthem");

        RingtoneManager activity = start(true);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(all, await(activity.fourthTab, all));

        assertTrue(shadow.clickMenuItem(R.id.RV_Menu_Search));
        assertTrue(activity.searchView.isExpanded());
        // "rock" matches the title Rock Anthem, the album Rock Hits and the artist The Rockers in
        // any letter case; Quiet Piano matches nothing.
        activity.searchView.searchEditText.setText("rock");
        assertEquals(songs("Evening", "Morning", "Rock Anthem"),
                await(activity.fourthTab, songs("Evening", "Morning", "Rock Anthem")));

        // Voice search: the recognizer's first result fills the box and filters.
        activity.searchView.searchEditText.setText("");
        activity.searchView.voiceButton.performClick();
        ShadowActivity.IntentForResult voice = shadow.peekNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        // The result below is delivered under this code, so it must equal the code the search view
        // asked with.
        assertEquals(111, voice.requestCode);
        // Of the two recognizer results only the first, piano, is used.
        shadow.receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(songs("piano", "pianos"))));
        assertEquals("piano", activity.searchView.searchEditText.getText().toString());
        assertEquals(songs("Quiet Piano"), await(activity.fourthTab, songs("Quiet Piano")));

        // Closing the search reloads the whole list.
        activity.searchView.collapse();
        // Collapsing while the box still holds piano must bring back all four titles.
        assertEquals(all, await(activity.fourthTab, all));
    }

    @Test
    public void searchWithAHiddenTabFiltersTheSelectedTab() throws Exception {
        addAudio(MediaStore.Audio.Media.IS_MUSIC, "Rock Anthem", "Live", "Band");
        addAudio(MediaStore.Audio.Media.IS_MUSIC, "Quiet Piano", "Calm", "Solo");
        // With the alarm tab hidden, the test expects pager index 2 to be the songs tab.
        Preferences.setAlarmTab(app, false);

        RingtoneManager activity = start(true);
        activity.viewPager.setCurrentItem(2, false);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.RV_Menu_Search));
        activity.searchView.searchEditText.setText("piano");

        assertEquals(songs("Quiet Piano"), await(activity.fourthTab, songs("Quiet Piano")));
    }

    @Test
    public void sortIsStoredPerTabAndReorders() throws Exception {
        addAudio(MediaStore.Audio.Media.IS_MUSIC, "Beta", "Album", "Artist");
        addAudio(MediaStore.Audio.Media.IS_MUSIC, "Alpha", "Album", "Artist");
        addAudio(MediaStore.Audio.Media.IS_MUSIC, "Gamma", "Album", "Artist");
        addAudio(MediaStore.Audio.Media.IS_ALARM, "Dawn", "Clocks", "Bell");
        addAudio(MediaStore.Audio.Media.IS_ALARM, "Wake", "Clocks", "Bell");
        // The sort preference file the app writes, read directly to check the stored keys.
        SharedPreferences prefs = app.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

        RingtoneManager activity = start(true);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(songs("Alpha", "Beta", "Gamma"), await(activity.fourthTab, songs("Alpha", "Beta", "Gamma")));

        assertTrue(shadow.clickMenuItem(R.id.RV_Menu_Sort_Desc));
        // Sorting the songs tab writes only the songs key; the alarm key stays unset and the alarm
        // list keeps its own order.
        assertEquals("title DESC", prefs.getString("rv_shared_songs_sort_by", null));
        assertNull(prefs.getString("rv_shared_alarm_sort_by", null));
        assertEquals(songs("Gamma", "Beta", "Alpha"), await(activity.fourthTab, songs("Gamma", "Beta", "Alpha")));
        assertEquals(songs("Dawn", "Wake"), await(activity.firstTab, songs("Dawn", "Wake")));

        // Index 0 selects the alarm tab; idling lets the page change settle before the menu acts
        // on it.
        activity.viewPager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow.clickMenuItem(R.id.RV_Menu_Sort_Desc));
        assertEquals("title DESC", prefs.getString("rv_shared_alarm_sort_by", null));
        assertEquals(songs("Wake", "Dawn"), await(activity.firstTab, songs("Wake", "Dawn")));

        // Index 3 is back on the songs tab.
        activity.viewPager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow.clickMenuItem(R.id.RV_Menu__Sort_Asc));
        assertEquals("title ASC", prefs.getString("rv_shared_songs_sort_by", null));
        assertEquals(songs("Alpha", "Beta", "Gamma"), await(activity.fourthTab, songs("Alpha", "Beta", "Gamma")));
        // The default sort stores title_key rather than a direction.
        assertTrue(shadow.clickMenuItem(R.id.RV_Menu_Sort_Default));
        assertEquals("title_key", prefs.getString("rv_shared_songs_sort_by", null));
    }
}
