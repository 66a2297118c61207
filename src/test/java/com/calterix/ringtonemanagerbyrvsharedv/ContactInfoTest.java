/*
 * Checks that ContactInfo, opened with a ringtone URI, appends that song to the contact's stored
 * list and sets the contact's own ringtone from that list. The test seeds three media rows, one
 * contact with a mobile number, and a RecordDao row whose seven value lists the first two song
 * ids. It then starts the activity and reads back both the dao row and the contact's
 * CUSTOM_RINGTONE.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.data.db.RecordDao;
import app.data.db.SevenRecord;
import app.ringtone.actions.BaseRingtoneActivity;

/** Job 12: ContactInfo opened for a contact with a ringtone handed in. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {

    @Test
    public void handedInRingtoneIsAddedToTheContactsList() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Runs AsyncTask work on the calling thread at once, so the list is written before the
        // single looper idle and the dao read that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContentResolver resolver = app.getContentResolver();

        long[] songs = new long[3];
        for (int i = 0; i < 3; i++) {
            ContentValues song = new ContentValues();
            song.put(MediaStore.Audio.Media.TITLE, "Song " + i);
            // Only the first two songs are flagged as ringtones; the handed-in third one is not,
            // so the append must not depend on that flag.
            song.put(MediaStore.Audio.Media.IS_RINGTONE, i < 2 ? 1 : 0);
            songs[i] = ContentUris.parseId(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song));
        }
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann");
        // Kept as a String because the intent extra and findSevenById take it that way; setSix
        // needs the int form.
        String contactId = String.valueOf(ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact)));
        ContentValues phone = new ContentValues();
        phone.put(Phone.CONTACT_ID, contactId);
        phone.put(Phone.NUMBER, "5551234");
        phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(Phone.CONTENT_URI, phone);

        // The contact already rotates the first two songs.
        RecordDao dao = app.getDatabase().getRingtoneDao();
        SevenRecord record = new SevenRecord();
        record.setSix(Integer.parseInt(contactId));
        // The list is stored as bracketed, comma-separated ids: for song ids 1 and 2 this is
        // [1,2], and after the activity runs the expected text is [1,2,3].
        record.setSeven("[" + songs[0] + "," + songs[1] + "]");
        dao.insertSeven(record);

        // Only the third song's content URI is handed in, so ContactInfo has to derive the song id
        // from it before appending.
        Uri third = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs[2]);
        Intent intent = new Intent(app, ContactInfo.class)
                .putExtra("contact_id", contactId)
                .putExtra("contact_name", "Ann")
                .putExtra("ringtone_uri", third.toString());
        Robolectric.buildActivity(ContactInfo.class, intent).setup();
        // Drains whatever the activity posted to the main looper during setup before the dao is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        SevenRecord saved = dao.findSevenById(contactId);
        assertEquals("[" + songs[0] + "," + songs[1] + "," + songs[2] + "]", saved.getSeven());
        assertEquals(1, saved.getTen());
        // The list's current song (index 0) is the contact's ringtone.
        Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE},
                ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null);
        c.moveToFirst();
        // The contact's ringtone is the first song of the list, not the one just added, so adding
        // a song does not move the current position.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs[0]).toString(), c.getString(0));
        c.close();
    }
}
