/*
 * Tests the screen that picks a list of songs for one contact, or for the default contact with id
 * -1, and saves it as a JSON array of MediaStore ids on that contact's database record. setUp
 * resets the cached database, inserts three songs and one contact with a matching SevenRecord, and
 * opens the screen for that contact. Tests tap rows in list order and press Done, then check the
 * saved array, the activity's result and the ringtone written to the contact or to the system. An
 * unpaid list is capped at ten songs; the last test buys through PurchasingService and walks the
 * main screen, Contact and ContactInfo so the bought state reaches this screen as it does in use.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.iap.PurchasingService;
import com.android.providers.contacts.ContactsProvider;
import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.dbhelper.RingtoneManagerDB;
import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.data.db.SevenRecord;
import app.purchase.ProductSku;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.RingtoneActionsTest;

@RunWith(RobolectricTestRunner.class)
public class AdvanceRingtoneSelectTest {

    private MyApplication app;
    private long contactId;
    /**
     * MediaStore ids of the three inserted songs in insertion order; list positions 0 to 2 are
     * expected to match them.
     */
    private final long[] songs = new long[3];
    private AdvanceRingtoneSelect activity;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The database is cached in a static field and its file outlives a test: each test starts with an empty one.
        RingtoneManagerDB.instance = null;
        app.deleteDatabase("rv_ringtone_manager_db.rv");
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        // Granted as a permission here rather than as the app-op RingtoneActionsTest sets; the
        // default-contact test reads the system ringtone back after saving.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        for (int i = 0; i < 3; i++) {
            ContentValues song = new ContentValues();
            song.put(MediaStore.Audio.Media.TITLE, "Song " + i);
            // The rows carry only a title, with no DATA path.
            songs[i] = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song));
        }
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Alice");
        contactId = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact));
        // ContactInfo has saved the contact's advance entry before it opens this screen.
        SevenRecord record = new SevenRecord();
        // setSix takes an int, so the contact's long id is cast.
        record.setSix((int) contactId);
        record.setTen(1);
        app.getDatabase().getRingtoneDao().insertSeven(record);

        open(String.valueOf(contactId));
    }

    /** The Amazon stand-in keeps what a test bought in a static field: it goes with the test. */
    @After
    public void tearDown() {
        PurchasingService.setPurchasedForTest(ProductSku.LEVEL2.getSku(), false);
    }

    /** Opens the screen for the contact as ContactInfo does, unpaid. */
    private void open(String contact) throws Exception {
        open(new Intent(app, AdvanceRingtoneSelect.class).putExtra("contact_id", contact));
    }

    private void open(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(AdvanceRingtoneSelect.class, intent).setup().get();
        RecyclerView list = activity.recyclerView;
        // Waits up to 100 rounds of 20 ms, about 2 s, stopping as soon as all three songs have
        // loaded; if they never arrive, tap() later fails on a missing view holder.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The list is measured and laid out at 480×800 by hand; without that,
        // findViewHolderForAdapterPosition has no holders to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private void tap(int position) {
        // Clicks the row's item view as a tap would, adding that song in tap order.
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void refusesASingleSong() {
        // A list of one song is refused, so getSeven stays null as it was when setUp inserted the
        // record.
        tap(1);

        shadowOf(activity).clickMenuItem(R.id.RV_Menu_Done);

        assertFalse(activity.isFinishing());
        assertEquals(null, app.getDatabase().getRingtoneDao().findSevenById(String.valueOf(contactId)).getSeven());
    }

    @Test
    public void savesTheListAndAppliesItsFirstSong() throws Exception {
        tap(0);
        tap(1);
        tap(2);

        shadowOf(activity).clickMenuItem(R.id.RV_Menu_Done);
        // Done finishes the screen only after background work, so this polls up to about 2 s in 20
        // ms steps.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(activity.isFinishing());
        String first = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(songs[0])).toString();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(first, shadowOf(activity).getResultIntent().getData().toString());
        // Saved as a compact JSON array in tap order, for example [1,2,3].
        assertEquals("[" + songs[0] + "," + songs[1] + "," + songs[2] + "]",
                app.getDatabase().getRingtoneDao().findSevenById(String.valueOf(contactId)).getSeven());
        Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, "_id = ?", new String[]{String.valueOf(contactId)}, null);
        assertTrue(c.moveToFirst());
        assertEquals(first, c.getString(0));
        c.close();
        c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, "is_ringtone = 1", null, null);
        // All three picked songs get is_ringtone = 1, not only the first one that is applied.
        assertEquals(3, c.getCount());
        c.close();
    }

    @Test
    public void savesANewListForTheDefaultContact() throws Exception {
        // -1 opens the default contact, for whom setUp saved no record, so saving must create one.
        open("-1");
        tap(0);
        tap(1);
        tap(2);

        shadowOf(activity).clickMenuItem(R.id.RV_Menu_Done);

        assertEquals("[" + songs[0] + "," + songs[1] + "," + songs[2] + "]",
                app.getDatabase().getRingtoneDao().findSevenById("-1").getSeven());
        // For the default contact, the first song becomes the system ringtone instead of a
        // contact's custom ringtone.
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(songs[0])),
                android.media.RingtoneManager.getActualDefaultRingtoneUri(app, android.media.RingtoneManager.TYPE_RINGTONE));
    }

    /** Saves ten songs for the default contact (the three real ones first). */
    private void saveTenForTheDefaultContact() {
        SevenRecord record = new SevenRecord();
        record.setSix(-1);
        record.setTen(1);
        // Two real ids followed by eight other ids, ten in all; only the count matters to the cap.
        record.setSeven("[" + songs[0] + "," + songs[1] + ",1001,1002,1003,1004,1005,1006,1007,1008]");
        app.getDatabase().getRingtoneDao().insertSeven(record);
    }

    /** Buys through the Amazon stand-in; the main screen hands the state on to Contact, ContactInfo and this screen. */
    private void openBoughtForTheDefaultContact() throws Exception {
        // With this installer, the main screen's purchase lookup goes through PurchasingService,
        // which is already marked bought.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        PurchasingService.setPurchasedForTest(ProductSku.LEVEL2.getSku(), true);
        Activity main = RingtoneActionsTest.launchMainScreen(app).get();
        RingtoneActionsTest.idle();
        ((NavigationView) main.findViewById(R.id.RV_NavigationView)).getMenu().performIdentifierAction(R.id.RV_Menu_Set_Advance_Ringtone, 0);
        Contact contact = Robolectric.buildActivity(Contact.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Tapping the default contact's row starts ContactInfo for it.
        contact.defaultContactLayout.findViewById(R.id.RV_ConstraintLayout).performClick();
        ContactInfo info = Robolectric.buildActivity(ContactInfo.class, shadowOf(contact).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.RVUpdateNewRingtonesLayout).performClick();
        open(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void freeVersionRefusesMoreThanTenSongs() throws Exception {
        saveTenForTheDefaultContact();
        open("-1");
        // The third song is not among the saved ten, so tapping it would make eleven.
        tap(2);

        shadowOf(activity).clickMenuItem(R.id.RV_Menu_Done);
        // One looper idle lets the posted snackbar show before its text is read.
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.you_can_only_select_limited_songs),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The saved list still holds its ten entries.
        assertEquals(10, new org.json.JSONArray(app.getDatabase().getRingtoneDao().findSevenById("-1").getSeven()).length());
    }

    @Test
    public void boughtLiftsTheTenSongCap() throws Exception {
        saveTenForTheDefaultContact();
        openBoughtForTheDefaultContact();
        tap(2);

        shadowOf(activity).clickMenuItem(R.id.RV_Menu_Done);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Ten saved songs plus the tapped third song make 11, above the unpaid cap.
        assertEquals(11, new org.json.JSONArray(app.getDatabase().getRingtoneDao().findSevenById("-1").getSeven()).length());
    }
}
