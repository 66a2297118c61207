package com.calterix.ringtonemanagerbyrvsharedv.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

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

import app.data.db.SevenRecord;

@RunWith(RobolectricTestRunner.class)
public class RVRingtoneManagerServiceTest {

    private MyApplication app;
    private RVRingtoneManagerService service;
    private long contactId;
    private final long[] songs = new long[3];

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The database is cached in a static field and its file outlives a test: each test starts with an empty one.
        RingtoneManagerDB.instance = null;
        app.deleteDatabase("rv_ringtone_manager_db.rv");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        for (int i = 0; i < 3; i++) {
            ContentValues song = new ContentValues();
            song.put(MediaStore.Audio.Media.TITLE, "Song " + i);
            songs[i] = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song));
        }
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Alice");
        contactId = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact));
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.CONTACT_ID, contactId);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+1 650-555-0100");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        service = Robolectric.buildService(RVRingtoneManagerService.class).create().startCommand(0, 1).get();
    }

    private void saveList(int contact) {
        SevenRecord record = new SevenRecord();
        record.setSix(contact);
        record.setSeven("[" + songs[0] + "," + songs[1] + "," + songs[2] + "]");
        record.setNine(1);
        record.setTen(1);
        app.getDatabase().getRingtoneDao().insertSeven(record);
    }

    private void call(String number) {
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra("incoming_number", number));
        ShadowLooper.idleMainLooper();
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        ShadowLooper.idleMainLooper();
    }

    private String contactRingtone() {
        Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, "_id = ?", new String[]{String.valueOf(contactId)}, null);
        c.moveToFirst();
        String ringtone = c.getString(0);
        c.close();
        return ringtone;
    }

    private static String song(long id) {
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)).toString();
    }

    @Test
    public void ringingCallsFromAContactStepItsList() {
        saveList((int) contactId);

        call("6505550100");
        assertEquals(song(songs[1]), contactRingtone());

        call("6505550100");
        assertEquals(song(songs[2]), contactRingtone());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void unknownCallerStepsTheDefaultList() {
        saveList(-1);

        call("2025550199");

        assertEquals(1, app.getDatabase().getRingtoneDao().findSevenById("-1").getEight());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertEquals(song(songs[1]), ringtone.toString());
        assertEquals(null, contactRingtone());
    }

    @Test
    public void receiverOneStartsTheServiceAgainOnBoot() {
        ComponentName receiver = new ComponentName(app, ReceiverOne.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        new ReceiverOne().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(RVRingtoneManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
