/*
 * Tests RVRingtoneManagerService against real contacts and media providers and a fresh database.
 * Each test stores a SevenRecord list of three song ids for a contact, or -1 for unknown callers.
 * It then drives the service either with PHONE_STATE broadcasts or with the onStartCommand call
 * its hourly alarm makes, and checks the ringtone, the list position, the next due hour or the
 * ring volume. The local hour is steered by swapping the default time zone, because the service
 * reads the real clock. The tests expect the list's type to choose when it steps: per call for 1,
 * every eleven hours for 2, once a day for 3.
 */
package com.calterix.ringtonemanagerbyrvsharedv.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.dbhelper.RingtoneManagerDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.data.db.SevenRecord;
import app.media.Preferences;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RVRingtoneManagerServiceTest {

    private MyApplication app;
    private RVRingtoneManagerService service;
    /**
     * The contact's row id, which is also the six key of its list and the _id queried for its
     * ringtone.
     */
    private long contactId;
    /**
     * MediaStore ids of the three inserted songs, in the order the lists use them.
     */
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
            // The new row's id is parsed from the last path segment of the URI that insert
            // returns.
            songs[i] = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song));
        }
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Alice");
        contactId = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact));
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.CONTACT_ID, contactId);
        // The number is stored formatted and with a country code, while calls arrive as
        // 6505550100, so matching a caller to this contact depends on number lookup that ignores
        // formatting.
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+1 650-555-0100");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        // The service is created and started once before each test, so later broadcasts and
        // onStartCommand calls find it running.
        service = Robolectric.buildService(RVRingtoneManagerService.class).create().startCommand(0, 1).get();
    }

    private SevenRecord saveList(int contact, int type) {
        SevenRecord record = new SevenRecord();
        record.setSix(contact);
        // The list is stored as text in the form "[id0,id1,id2]".
        record.setSeven("[" + songs[0] + "," + songs[1] + "," + songs[2] + "]");
        record.setNine(type);
        record.setTen(1);
        app.getDatabase().getRingtoneDao().insertSeven(record);
        // The row is returned as read back, so callers update the stored copy with every default
        // the DAO filled in.
        return app.getDatabase().getRingtoneDao().findSevenById(String.valueOf(contact));
    }

    private void ring(String number) {
        // The literal action and the "incoming_number" key are the values of TelephonyManager's
        // ACTION_PHONE_STATE_CHANGED and EXTRA_INCOMING_NUMBER.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra("incoming_number", number));
        // Broadcasts are delivered on the main looper, so idling runs the receiver before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private void hangUp() {
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        ShadowLooper.idleMainLooper();
    }

    private void call(String number) {
        ring(number);
        hangUp();
    }

    /** Sets the local hour of day (the service reads the real clock) by picking the time zone. */
    private void clockTo(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is (hour − utcHour + 36) mod 24 − 12 hours, which always falls between −12
        // and +11. Adding 36 keeps the left side of % non-negative, since hour − utc can reach
        // −23. For a target of 12 at 05 UTC: (12 − 5 + 36) mod 24 = 19, and 19 − 12 = +7, so 05 +
        // 7 gives 12.
        TimeZone.setDefault(new SimpleTimeZone(((hour - utc + 36) % 24 - 12) * 3600_000, "test"));
    }

    @After
    public void tearDown() {
        // A null default restores the JVM's own zone, so the shifted zone does not leak into later
        // tests.
        TimeZone.setDefault(null);
    }

    /** The start the service's hourly alarm makes. */
    private void alarm() {
        // Setting the last run an hour back makes this look like an on-time hourly run; the
        // late-run case uses two hours instead.
        Preferences.setRingtoneTimestamp(app, System.currentTimeMillis() - 3600_000L);
        service.onStartCommand(new Intent(app, RVRingtoneManagerService.class).putExtra("rv_alarm_key", 2), 0, 2);
    }

    private String contactRingtone() {
        // CUSTOM_RINGTONE stays null until the service gives this contact its own ringtone.
        Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, "_id = ?", new String[]{String.valueOf(contactId)}, null);
        c.moveToFirst();
        String ringtone = c.getString(0);
        c.close();
        return ringtone;
    }

    private static String song(long id) {
        // This is the string form the tests expect the service to write: the external audio
        // content URI with the song id appended.
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)).toString();
    }

    @Test
    public void ringingCallsFromAContactStepItsList() {
        saveList((int) contactId, 1);

        call("6505550100");
        // A new list sits at index 0, so the first finished call moves it to songs[1] and the
        // second to songs[2].
        assertEquals(song(songs[1]), contactRingtone());

        call("6505550100");
        assertEquals(song(songs[2]), contactRingtone());
        // Stepping on calls leaves the service in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void unknownCallerStepsTheDefaultList() {
        saveList(-1, 1);

        call("2025550199");

        // A caller not in contacts steps the -1 list, from index 0 to 1.
        assertEquals(1, app.getDatabase().getRingtoneDao().findSevenById("-1").getEight());
        // The unknown-caller list sets the system default ringtone, read here through
        // android.media.RingtoneManager, and leaves the contact's own ringtone unset.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertEquals(song(songs[1]), ringtone.toString());
        assertEquals(null, contactRingtone());
    }

    @Test
    public void receiverOneStartsTheServiceAgainOnBoot() {
        ComponentName receiver = new ComponentName(app, ReceiverOne.class);
        // The receiver is declared enabled, so the boot broadcast can reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        new ReceiverOne().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(RVRingtoneManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void hourlyAlarmStepsATypeTwoEntryOnceItsHoursHavePassed() {
        // The first alarm at 12 only sets the baseline; the list is saved afterwards.
        clockTo(12);
        alarm();
        SevenRecord record = saveList((int) contactId, 2);
        record.setEleven(3);
        // getHourOffset(3) is expected to give the due hour 15 from a clock at 12, three hours on.
        record.setTwelve(AppUtils.getHourOffset(3));
        app.getDatabase().getRingtoneDao().updateSeven(record);

        clockTo(13);
        alarm();
        clockTo(14);
        alarm();
        // Runs at 13 and 14 fall before the due hour, so the index stays at 0.
        assertEquals(0, app.getDatabase().getRingtoneDao().findSevenById(String.valueOf(contactId)).getEight());

        clockTo(15);
        alarm();
        assertEquals(song(songs[1]), contactRingtone());
        // At 15 the list steps to songs[1], and the next due hour becomes 15 + 3 = 18.
        assertEquals(18, app.getDatabase().getRingtoneDao().findSevenById(String.valueOf(contactId)).getTwelve());

        // A late run, two hours on and off the hour: the catch-up steps on from the current song.
        clockTo(16);
        Preferences.setRingtoneTimestamp(app, System.currentTimeMillis() - 2 * 3600_000L);
        service.onStartCommand(new Intent(app, RVRingtoneManagerService.class).putExtra("rv_alarm_key", 2), 0, 2);
        assertEquals(song(songs[2]), contactRingtone());
    }

    @Test
    public void aTwelveHourIntervalIsDueTwelveHoursOn() {
        clockTo(3);
        SevenRecord record = saveList((int) contactId, 2);
        record.setEleven(12);
        // The due hour equals the current hour of 3, so this alarm run steps the list.
        record.setTwelve(3);
        app.getDatabase().getRingtoneDao().updateSeven(record);

        alarm();

        // The next due hour is 3 + 12 = 15.
        assertEquals(15, app.getDatabase().getRingtoneDao().findSevenById(String.valueOf(contactId)).getTwelve());
    }

    @Test
    public void beforeMarshmallowTheHourlyAlarmIsDueAnHourFromNow() {
        // The elapsed clock is moved off zero first. Robolectric's clock stands still unless
        // advanced, so elapsedRealtime() below still equals what the service saw.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        // SDK_INT is lowered only around this one call, and the finally block puts it back even if
        // the alarm throws. Otherwise every later test would run as Lollipop MR1.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            alarm();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }

        // Only the repeating alarm, the one with an interval above zero, is checked; any one-shot
        // alarms are skipped.
        for (ShadowAlarmManager.ScheduledAlarm hourly : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (hourly.interval > 0) {
                assertEquals(SystemClock.elapsedRealtime() + 3600_000L, hourly.triggerAtTime);
                return;
            }
        }
        throw new AssertionError("no repeating alarm");
    }

    @Test
    public void alarmStepsATypeThreeEntryOnceADay() {
        clockTo(12);
        alarm();
        saveList((int) contactId, 3);

        // Every hour from 13 to 23 passes without a step, because a type 3 list is expected to
        // wait for the day to turn.
        for (int hour = 13; hour <= 23; hour++) {
            clockTo(hour);
            alarm();
        }
        assertEquals(0, app.getDatabase().getRingtoneDao().findSevenById(String.valueOf(contactId)).getEight());

        // At hour 0 the day has turned, so the list steps to songs[1].
        clockTo(0);
        alarm();
        assertEquals(song(songs[1]), contactRingtone());
    }

    @Test
    public void ringingCallAppliesTheContactVolumeOrMuteAndItsEndRestoresTheVolume() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
        SevenRecord record = saveList((int) contactId, 0);
        // Thirteen switches the contact's own volume on, and fourteen sets it to 2 while ringing.
        record.setThirteen(1);
        record.setFourteen(2);
        app.getDatabase().getRingtoneDao().updateSeven(record);

        ring("6505550100");
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        hangUp();
        // Hanging up restores the ring volume of 6 that was in place before the call.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));

        record.setFifteen(1);
        app.getDatabase().getRingtoneDao().updateSeven(record);
        ring("6505550100");
        // With fifteen set, the call mutes instead: the ringer goes silent and the volume drops to
        // 0, and hanging up still brings back 6.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        hangUp();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void aRingWithoutTheNumberFirstStillRestoresThePreCallVolume() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
        SevenRecord record = saveList(-1, 0);
        record.setThirteen(1);
        record.setFourteen(2);
        app.getDatabase().getRingtoneDao().updateSeven(record);

        // The first RINGING broadcast carries no number, so the default -1 list's volume of 2
        // applies.
        ring(null);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        call("6505550100");
        // The numbered ring that follows already finds the volume at 2, yet hanging up restores 6.
        // This shows the volume is saved at the first ring of the call, not again at the second.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void nightModeLimitsTheContactVolumeToItsHours() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
        SevenRecord record = saveList((int) contactId, 0);
        record.setThirteen(1);
        record.setFourteen(2);
        app.getDatabase().getRingtoneDao().updateSeven(record);
        // This is the command the settings screen sends when its night mode switch is turned on.
        service.onStartCommand(new Intent(app, RVRingtoneManagerService.class)
                .putExtra("start_type", "set_night_mode").putExtra("set_night_mode", true), 0, 2);

        clockTo(12);
        ring("6505550100");
        // At noon the contact volume is not applied, and the ring stays at 6.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
        hangUp();

        clockTo(21);
        ring("6505550100");
        // At 21 the contact's volume of 2 is applied.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
    }
}
