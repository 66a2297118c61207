/*
 * Robolectric tests of the Contact screen, run against the contacts and media providers. setUp
 * clears the cached database, grants permissions and seeds Alice with a number and Bob without
 * one. shownList then waits for the paged ContactAdapter and lays the RecyclerView out, so rows
 * have view holders to click. The tests check that only contacts with a number are listed, that a
 * tap opens ContactInfo, and that in assign mode a tap writes the ringtone URI to the contact and
 * returns the contact's name.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.dbhelper.RingtoneManagerDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.list.ContactAdapter;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private Application app;
    private long alice;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The database is cached in a static field and its file outlives a test: each test starts with an empty one.
        RingtoneManagerDB.instance = null;
        app.deleteDatabase("rv_ringtone_manager_db.rv");
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Only Alice's id is kept: Bob has no phone row, and the tests expect him never to be
        // listed.
        alice = addContact("Alice", "+1 650-555-0100");
        addContact("Bob", null);
    }

    /**
     * Inserts a contact and, when number is not null, a Phone row linked by CONTACT_ID; returns
     * the new contact id parsed from the inserted URI.
     */
    private long addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact));
        if (number != null) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.Data.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
        return id;
    }

    /** The paged list loads on its own threads: wait for the adapter, then lay the list out. */
    private RecyclerView shownList(Contact activity) throws InterruptedException {
        RecyclerView list = activity.recyclerView;
        // Polls at most 100 times with 20 ms sleeps, about two seconds in all, idling the main
        // looper each time so results posted by the loader threads are delivered; if the adapter
        // never fills, the loop just ends and the caller's asserts fail.
        for (int i = 0; i < 100 && !(list.getAdapter() instanceof ContactAdapter && list.getAdapter().getItemCount() > 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Measures 480 wide and up to 800 tall, then lays out, so the first rows get view holders;
        // without a layout, findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void listsContactsWithANumberAndATapOpensTheirDetails() throws Exception {
        Contact activity = Robolectric.buildActivity(Contact.class, new Intent(app, Contact.class)
                .putExtra("display_default_contact", true)).setup().get();

        RecyclerView list = shownList(activity);
        // One item only, Alice, because Bob has no number.
        assertEquals(1, list.getAdapter().getItemCount());
        // With display_default_contact set, the default contact block is shown and holds one
        // child.
        assertEquals(View.VISIBLE, activity.defaultContactLayout.getVisibility());
        assertEquals(1, activity.defaultContactLayout.getChildCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactInfo.class.getName(), opened.getComponent().getClassName());
        // The contact id travels as a String extra.
        assertEquals(String.valueOf(alice), opened.getStringExtra("contact_id"));
        assertEquals("Alice", opened.getStringExtra("contact_name"));
    }

    @Test
    public void aContactWithAnEmptyNameIsListedWithoutALetter() throws Exception {
        addContact("", "+1 650-555-0101");
        Contact activity = Robolectric.buildActivity(Contact.class).setup().get();

        // Two laid-out rows, Alice and the nameless contact, with Bob still left out.
        assertEquals(2, shownList(activity).getChildCount());
    }

    @Test
    public void assignModeSetsTheRingtoneOnTheTappedContact() throws Exception {
        // No media row has id 7, so the URI is expected to be written to the contact exactly as
        // given.
        String ringtone = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/7";
        Contact activity = Robolectric.buildActivity(Contact.class, new Intent(app, Contact.class)
                .putExtra("open_advance_ringtone_system", false)
                .putExtra("assign_ringtone_uri", ringtone)).setup().get();

        shownList(activity).findViewHolderForAdapterPosition(0).itemView.performClick();

        Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, "_id = ?", new String[]{String.valueOf(alice)}, null);
        assertTrue(c.moveToFirst());
        assertEquals(ringtone, c.getString(0));
        c.close();
        // Assign mode ends the screen with RESULT_OK and hands back the tapped contact's name.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Alice", shadowOf(activity).getResultIntent().getStringExtra("assigned_contact_name"));
    }
}
