/*
 * Rotates per-contact and default ringtones and sets ring volumes while a foreground service runs.
 * Each database record holds a JSON list of audio ids in getSeven(), a current position in
 * getEight() and a target id in getSix(), where "-1" selects the system default ringtone instead
 * of a contact. A PHONE_STATE receiver saves the ring volume when a call rings, resolves the
 * caller to a contact id, applies that record's volume and advances its ringtone, then restores
 * the saved volume on IDLE, subject to night mode. Separately, onStartCommand advances time-based
 * records, and scheduleHourlyAlarm keeps a one-hour alarm that restarts the service with
 * rv_alarm_key 2.
 */
package com.calterix.ringtonemanagerbyrvsharedv.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.util.AppUtils;
import app.media.MediaQueryConstants;
import app.media.Preferences;
import app.data.db.SevenRecord;

import com.calterix.ringtonemanagerbyrvsharedv.R;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/**
 * All fields are public and mutable; call state lives across broadcasts in canHandleCall,
 * volumeSaved and savedRingVolume, which the anonymous receiver reaches partly through the static
 * helpers below.
 */
public class RVRingtoneManagerService extends Service {

    public MyApplication application;
    /**
     * Set to false by the first ringing broadcast that carries a number and back to true on IDLE,
     * so repeated ringing broadcasts for one call apply the ringtone and volume only once.
     */
    public boolean canHandleCall = true;
    /**
     * Replaced in onCreate by the ring stream's maximum, then overwritten at each handled ringing
     * call; the IDLE branch writes it back to the ring stream.
     */
    public int savedRingVolume = 10;
    /**
     * nightMode comes from the rv_enable_night_mode preference in onCreate and may be replaced by
     * a set_night_mode start intent; receiverEnabled starts false for each new instance.
     */
    public boolean nightMode = false, receiverEnabled = false;
    public Handler handler;
    public AudioManager audioManager;
    public NotificationChannel notificationChannel;
    /**
     * True once scheduleHourlyAlarm has run, even if scheduling threw; the alarm start path clears
     * it so that start sets a fresh alarm.
     */
    public boolean alarmScheduled = false;
    /**
     * Marks that a ringing broadcast without a number has already saved the ring volume for the
     * current call; cleared on IDLE.
     */
    public boolean volumeSaved = false;

    /**
     * Each static accessor and forwarder in this class takes the service explicitly and, where it
     * sets a value, returns the value it stored.
     */
    public static boolean setHandlingCall(RVRingtoneManagerService rvRingtoneManagerService, boolean b) {
        rvRingtoneManagerService.canHandleCall = b;
        return b;
    }

    /**
     * A record with getTen() above 0 and getNine() equal to 1 is advanced through
     * applyRingtoneFromSchedule; a null id, a missing record or any other record falls back to
     * applyDefaultRingtone. Passing "-1" for a record that doesn't qualify makes
     * applyDefaultRingtone look the same record up again and change nothing.
     */
    public final synchronized void applyRingtoneForContact(String contactId) {
        if (contactId != null) {
            SevenRecord ringtone = this.application.getDatabase().getRingtoneDao().findSevenById(contactId);
            if (ringtone != null) {
                boolean applyRingtone = ringtone.getTen() > 0;
                int type = ringtone.getNine();
                if (applyRingtone && type == 1) {
                    applyRingtoneFromSchedule(contactId, ringtone);
                } else {
                    applyDefaultRingtone();
                }

            } else {
                this.applyDefaultRingtone();
            }
        } else {
            this.applyDefaultRingtone();
        }
    }

    public static boolean isHandlingCall(RVRingtoneManagerService rvRingtoneManagerService) {
        return rvRingtoneManagerService.canHandleCall;
    }

    /**
     * RINGING saves the volume and applies the caller's settings; IDLE resets the call flags and
     * restores the saved volume. Every exception, including database and content resolver
     * failures, is printed and dropped so later broadcasts are still handled.
     */
    public BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                try {
                    // Broadcasts for the power and idle actions registered in onCreate carry no
                    // EXTRA_STATE, so getStringExtra returns null here and the
                    // NullPointerException ends in the catch block.
                    if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        // The number extra may be absent from a RINGING broadcast; that case takes
                        // the "-1" branch below.
                        String phoneNumber = intent.getStringExtra("incoming_number");
                        if (phoneNumber != null) {
                            if (RVRingtoneManagerService.isHandlingCall(RVRingtoneManagerService.this)) {
                                // Cleared before any lookup, so a duplicate RINGING broadcast for
                                // this call skips the block even if the work below throws.
                                RVRingtoneManagerService.setHandlingCall(RVRingtoneManagerService.this, false);
                                // Falls back to 10 when no AudioManager was obtained; that value
                                // is only saved, not written to the stream here.
                                int currentVolume = 10;
                                if ((RVRingtoneManagerService.getAudioManager(RVRingtoneManagerService.this)) != null) {
                                    currentVolume = RVRingtoneManagerService.getAudioManager(RVRingtoneManagerService.this).getStreamVolume(AudioManager.STREAM_RING);
                                }
                                // The ring volume in effect before the call is saved in savedRingVolume,
                                // unless a RINGING broadcast without a number saved it first. The
                                // IDLE branch passes null to applyVolumeFor, which writes this
                                // value back.
                                if (!volumeSaved) {
                                    RVRingtoneManagerService.setSavedRingVolume(RVRingtoneManagerService.this, currentVolume);
                                }
                                // Gets "-1" when neither lookup finds a contact, so an unknown
                                // caller gets the "-1" record's volume and ringtone rotation, with
                                // volume applied before the rotation.
                                String foundId = RVRingtoneManagerService.lookupContact(RVRingtoneManagerService.this, phoneNumber);
                                RVRingtoneManagerService.applyVolumeFor(RVRingtoneManagerService.this, foundId);
                                RVRingtoneManagerService.dispatchRingtone(RVRingtoneManagerService.this, foundId);
                            }
                        } else {
                            // A RINGING broadcast without a number saves the ring volume once
                            // and applies the "-1" entry but leaves canHandleCall set. A later
                            // RINGING broadcast for the same call that does carry the number is
                            // then still handled.
                            if (RVRingtoneManagerService.isHandlingCall(RVRingtoneManagerService.this)) {
                                if (!volumeSaved && RVRingtoneManagerService.getAudioManager(RVRingtoneManagerService.this) != null) {
                                    volumeSaved = true;
                                    RVRingtoneManagerService.setSavedRingVolume(RVRingtoneManagerService.this, RVRingtoneManagerService.getAudioManager(RVRingtoneManagerService.this).getStreamVolume(AudioManager.STREAM_RING));
                                }
                                // Because canHandleCall stays true here, each numberless RINGING
                                // broadcast applies the "-1" volume and advances the "-1" rotation
                                // again.
                                RVRingtoneManagerService.applyVolumeFor(RVRingtoneManagerService.this, "-1");
                                RVRingtoneManagerService.dispatchRingtone(RVRingtoneManagerService.this, "-1");
                            }
                        }
                    } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        // Re-arms call handling and clears volumeSaved before restoring, so the
                        // next call saves a fresh level; with night mode on, the restore is
                        // skipped outside the 20:00 to 08:59 window.
                        RVRingtoneManagerService.setHandlingCall(RVRingtoneManagerService.this, true);
                        volumeSaved = false;
                        RVRingtoneManagerService.applyVolumeFor(RVRingtoneManagerService.this, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static AudioManager getAudioManager(RVRingtoneManagerService rvRingtoneManagerService) {
        return rvRingtoneManagerService.audioManager;
    }

    public static void applyVolumeFor(RVRingtoneManagerService rvRingtoneManagerService, String str) {
        rvRingtoneManagerService.applyVolumeForContact(str);
    }

    public static void dispatchRingtone(RVRingtoneManagerService rvRingtoneManagerService, String str) {
        rvRingtoneManagerService.applyRingtone(str);
    }

    /**
     * Holds the same monitor as the rotation methods, so a call-time rotation and an alarm-driven
     * rotation can't interleave their record updates across threads.
     */
    public final synchronized void applyRingtone(String str) {
        this.applyRingtoneForContact(str);
    }

    public static String lookupContact(RVRingtoneManagerService rvRingtoneManagerService, String str) {
        return rvRingtoneManagerService.lookupContactId(str);
    }

    public static int setSavedRingVolume(RVRingtoneManagerService rvRingtoneManagerService, int volume) {
        rvRingtoneManagerService.savedRingVolume = volume;
        return volume;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With rv_disable_advance_ringtone set, the service stops at once and skips the notice,
        // intent handling and alarm.
        boolean disable = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("rv_disable_advance_ringtone", false);
        if (!disable) {
            // A service started through startForegroundService must call startForeground promptly,
            // so every start posts the notice again.
            startForegroundNotice();

            if (intent != null) {
                try {
                    // Only a start_type of set_night_mode changes nightMode, and a missing
                    // set_night_mode extra then turns it off.
                    if (intent.getStringExtra("start_type") != null && intent.getStringExtra("start_type").equals("set_night_mode")) {
                        this.nightMode = intent.getBooleanExtra("set_night_mode", false);
                    }
                    String stop = intent.getStringExtra("rv_stop");
                    // A rv_stop of "stop" shows a toast and calls stopSelf, but execution still
                    // reaches the alarm check below.
                    if (stop != null && stop.equals("stop")) {
                        Toast.makeText(getApplicationContext(), R.string.advacne_ringtone_stopped, Toast.LENGTH_SHORT).show();
                        stopSelf();
                    } else if (intent.getIntExtra("rv_alarm_key", -1) == 2) {

                        // Alarm start: rotations use whole hours since the stored timestamp, which
                        // rotateScheduledRingtones resets to now after each pass.
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        long diff = Math.abs(Preferences.getRingtoneTimestamp(getApplicationContext()) - System.currentTimeMillis());
                        // Integer division floors: a gap of 7,500,000 ms is 7,500 s, giving 2
                        // hours and 0 days; 90,000,000 ms gives 25 hours and 1 day.
                        int hours = (int) (diff / 1000) / 3600;
                        int days = hours / 24;

                        rotateScheduledRingtones(hours);
                        // The list rotation runs when the alarm lands in the midnight hour or a
                        // day or more has passed since the stored timestamp.
                        if (cal.get(Calendar.HOUR_OF_DAY) == 0 || days > 0) {
                            rotateRingtoneList();
                        }

                        // Cleared so the check below sets the next alarm; on the
                        // setExactAndAllowWhileIdle path each alarm fires once, so this chain
                        // keeps it recurring.
                        alarmScheduled = false;

                    } else {
                        // Any other start catches up only at 2 or more whole hours: a gap of 1
                        // hour 59 minutes gives hours 1, changes nothing and leaves the timestamp
                        // as it is.
                        long diff = Math.abs(Preferences.getRingtoneTimestamp(getApplicationContext()) - System.currentTimeMillis());
                        int hours = (int) (diff / 1000) / 3600;
                        int days = hours / 24;

                        if (hours > 1) {
                            rotateScheduledRingtones(hours);

                            if (days > 0) {
                                rotateRingtoneList();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after every branch, including a stop request; once alarmScheduled is true,
            // later non-alarm starts don't touch the pending alarm.
            if (!alarmScheduled) {
                scheduleHourlyAlarm();
            }
        } else {
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand with a null intent, which skips the intent handling above.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The cast requires the application class to be MyApplication; its getDatabase() supplies
        // the record DAO used throughout.
        application = ((MyApplication) getApplication());
        handler = new Handler();

        startForegroundNotice();

        try {
            // One receiver handles all five actions, but only PHONE_STATE carries the state the
            // receiver reads. If registration throws, the service keeps running without call
            // handling.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            intentFilter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
            intentFilter.addAction("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED");
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(phoneStateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Starting from the maximum means an IDLE broadcast arriving before any handled
            // ringing call sets the ring stream to its maximum.
            savedRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read once per instance; a later set_night_mode start overrides it until the service is
        // recreated.
        this.nightMode = sp.getBoolean("rv_enable_night_mode", false);

        // Since receiverEnabled is false for every new instance, ReceiverOne is enabled on each
        // create; DONT_KILL_APP keeps the app process alive through the component change.
        if (!receiverEnabled) {
            receiverEnabled = true;
            ComponentName receiver = new ComponentName(getApplicationContext(), ReceiverOne.class);

            PackageManager pm = getApplicationContext().getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }

        // A timestamp of -1 is replaced by now, so the first hours calculation measures from
        // service creation rather than from the -1 value.
        if (Preferences.getRingtoneTimestamp(getApplicationContext()) == -1) {
            Preferences.setRingtoneTimestamp(getApplicationContext(), System.currentTimeMillis());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops foreground and drops pending handler messages before unregistering;
        // unregisterReceiver throws if registration failed in onCreate, which the catch absorbs.
        stopForeground(true);
        handler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts ongoing notification 3 only when AppUtils.isOreoOrLater() holds; on other versions the
     * service runs without a notification.
     */
    public final void startForegroundNotice() {
        if (AppUtils.isOreoOrLater()) {
            Intent notificationIntent = new Intent("com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
            // action, so the tap target is rebuilt on every call.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // The channel is built once per instance and NotificationCompat needs its id.
            if (notificationChannel == null) {
                createNotificationChannel();
            }

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, notificationChannel.getId());

            Notification notification = notificationBuilder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentTitle(getString(R.string.advance_ringtone))
                    .setContentText(getString(R.string.running))
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .build();

            // Reusing id 3 means repeated calls update one notification rather than adding more.
            startForeground(3, notification);
        }
    }

    /**
     * Creates channel rv_advance_ringtone_system at minimum importance with a vibration pattern of
     * {0}, no lights and private lock-screen visibility, so the persistent notice stays quiet.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final void createNotificationChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            int importance = NotificationManager.IMPORTANCE_MIN;

            notificationChannel = new NotificationChannel("rv_advance_ringtone_system", "Advance Ringtone System", importance);
            // Configure the notification channel.
            notificationChannel.setDescription(getString(R.string.app_name));
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableLights(false);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Handles records with getTen() above 0 and getNine() equal to 2. A record whose stored hour
     * getTwelve() equals the current hour advances one position; otherwise, after 2 or more hours,
     * it jumps by computeNextIndex. Either way its next hour is saved through updateSevenFourth
     * before the position is saved through updateSevenSecond, and the timestamp is reset to now at
     * the end even if no record changed.
     */
    public final synchronized void rotateScheduledRingtones(int hours) {
        //start scheduler of ringtone and volume
        List<SevenRecord> mRingtones = application.getDatabase().getRingtoneDao().getAllSeven();
        for (SevenRecord ringtone : mRingtones) {
            int type = ringtone.getNine();
            if (ringtone.getTen() > 0 && type == 2) {
                int ringtoneHour = ringtone.getTwelve();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // Compares the device's current hour, 0 to 23, with the stored hour.
                if (ringtoneHour == cal.get(Calendar.HOUR_OF_DAY)) {
                    int offset = ringtone.getEleven();
                    ringtone.setEleven(offset);
                    // The hour AppUtils.getHourOffset returns for getEleven() becomes the
                    // getTwelve() value matched against the clock on later passes.
                    int hour = AppUtils.getHourOffset(offset);
                    ringtone.setTwelve(hour);
                    application.getDatabase().getRingtoneDao().updateSevenFourth(ringtone);

                    // Wraps like applyRingtoneFromSchedule: with 3 ids, position 2 goes to 0. An
                    // empty list saves position 0, then getLong(0) throws and the catch ends this
                    // record.
                    int updatedRingtoneCurrentIntPosition = ringtone.getEight() + 1;
                    String[] sixRingtoneWhereArgs = {String.valueOf(
                            ringtone.getSix())};
                    try {
                        JSONArray mJsonArray = new JSONArray(ringtone.getSeven());
                        int length = mJsonArray.length();
                        if (updatedRingtoneCurrentIntPosition < length) {
                            ringtone.setEight(updatedRingtoneCurrentIntPosition);
                            application.getDatabase().getRingtoneDao().updateSevenSecond(ringtone);
                            // A getSix() of "-1" targets the system default ringtone; any other
                            // value is used as the contact _id in updateRingtoneSetting.
                            if (!sixRingtoneWhereArgs[0].equals("-1")) {
                                updateRingtoneSetting(sixRingtoneWhereArgs,
                                        mJsonArray.getLong(updatedRingtoneCurrentIntPosition) + "");
                            } else {
                                Uri updatedNewRingtoneUri = Uri.withAppendedPath(
                                        MediaQueryConstants.AUDIO_URI, mJsonArray.getLong(
                                                updatedRingtoneCurrentIntPosition) + "");
                                if (updatedNewRingtoneUri != null) {
                                    RingtoneManager.setActualDefaultRingtoneUri(
                                            getApplicationContext(),
                                            RingtoneManager.TYPE_RINGTONE,
                                            updatedNewRingtoneUri);
                                }
                            }
                        } else {
                            updatedRingtoneCurrentIntPosition = 0;
                            ringtone.setEight(updatedRingtoneCurrentIntPosition);
                            application.getDatabase().getRingtoneDao().updateSevenSecond(ringtone);

                            if (!sixRingtoneWhereArgs[0].equals("-1")) {
                                updateRingtoneSetting(sixRingtoneWhereArgs,
                                        mJsonArray.getLong(updatedRingtoneCurrentIntPosition) + "");
                            } else {
                                Uri newUri = Uri.withAppendedPath(
                                        MediaQueryConstants.AUDIO_URI,
                                        mJsonArray.getLong(
                                                updatedRingtoneCurrentIntPosition) + "");
                                if (newUri != null) {
                                    RingtoneManager.setActualDefaultRingtoneUri(
                                            getApplicationContext(),
                                            RingtoneManager.TYPE_RINGTONE,
                                            newUri);
                                }
                            }
                        }
                    } catch (Exception d) {
                        d.printStackTrace();
                    }
                } else {
                    // A record whose hour didn't match moves only when 2 or more whole hours have
                    // passed since the last timestamp.
                    if (hours > 1) {
                        String[] sixRingtoneWhereArgs = {String.valueOf(
                                ringtone.getSix())};
                        int offset = ringtone.getEleven();
                        ringtone.setEleven(offset);
                        int hour = AppUtils.getHourOffset(offset);
                        ringtone.setTwelve(hour);
                        // The next hour is saved before the list is parsed, so it changes even if
                        // the JSON can't be read.
                        application.getDatabase().getRingtoneDao().updateSevenFourth(ringtone);
                        try {
                            JSONArray mJsonArray = new JSONArray(ringtone.getSeven());
                            // Passes getEleven() as the step; hours only decides whether that step
                            // is used or replaced by 1.
                            int nextIndex = computeNextIndex(hours, ringtone.getEleven(),
                                    ringtone.getEight(), mJsonArray.length());
                            ringtone.setEight(nextIndex);
                            application.getDatabase().getRingtoneDao().updateSevenSecond(ringtone);
                            if (!sixRingtoneWhereArgs[0].equals("-1")) {
                                updateRingtoneSetting(sixRingtoneWhereArgs,
                                        mJsonArray.getLong(nextIndex) + "");
                            } else {
                                Uri updatedNewRingtoneUri = Uri.withAppendedPath(
                                        MediaQueryConstants.AUDIO_URI, mJsonArray.getLong(nextIndex) + "");
                                if (updatedNewRingtoneUri != null) {
                                    RingtoneManager.setActualDefaultRingtoneUri(
                                            getApplicationContext(),
                                            RingtoneManager.TYPE_RINGTONE,
                                            updatedNewRingtoneUri);
                                }
                            }
                        } catch (Exception d) {
                            d.printStackTrace();
                        }
                    }
                }
            }
        }

        // Written after the loop, so the next alarm or start measures hours from this pass.
        Preferences.setRingtoneTimestamp(getApplicationContext(), System.currentTimeMillis());
        //end scheduler of ringtone and volume
    }

    /**
     * The step is offset when hours is at least offset and 1 otherwise: hours 2 with offset 3
     * steps by 1, hours 5 with offset 2 steps by 2. An offset of 0 makes the division throw
     * ArithmeticException, which the caller's try block catches.
     */
    public final int computeNextIndex(int hours, int offset, int current,
                                      int totalArraySize) {
        if (hours / offset == 0) {
            offset = 1;
        }
        // Worked results for a size of 4. Current 2 and offset 3 give 5, which exceeds 4 by 1, so
        // the result is 1. Current 1 and offset 2 give 3, which is below the size, so 3 is
        // returned. A sum equal to 4, or exceeding it by 4 or more, gives 0. For
        // non-negative inputs the result stays below the size, and a size of 0 gives 0.
        int nextIndex = current + offset;
        int tile = 0;
        if (nextIndex > totalArraySize) {
            tile = nextIndex - totalArraySize;
            if (Math.abs(tile) < totalArraySize) {
                nextIndex = Math.abs(tile);
            } else {
                nextIndex = 0;
            }
        } else if (nextIndex < totalArraySize) {
            nextIndex = current + offset;
        } else {
            nextIndex = 0;
        }
        return nextIndex;
    }

    /**
     * Advances each record with getNine() of 3 and getTen() above 0 by one position, wrapping to 0
     * past the last id, and saves it through updateSevenSecond. onStartCommand calls it at most
     * once per start, on a midnight alarm or after a gap of a day or more.
     */
    public final synchronized void rotateRingtoneList() {
        List<SevenRecord> mRingtones = application.getDatabase().getRingtoneDao()
                .getAllSeven();
        for (SevenRecord ringtone : mRingtones) {
            int type = ringtone.getNine();
            int isActive = ringtone.getTen();
            if (type == 3 && isActive > 0) {
                int updatedRingtoneCurrentIntPosition = ringtone.getEight() + 1;
                String[] sixRingtoneWhereArgs = {String.valueOf(
                        ringtone.getSix())};
                try {
                    JSONArray mJsonArray = new JSONArray(ringtone.getSeven());
                    int length = mJsonArray.length();

                    if (updatedRingtoneCurrentIntPosition < length) {
                        ringtone.setEight(updatedRingtoneCurrentIntPosition);
                        application.getDatabase().getRingtoneDao().updateSevenSecond(ringtone);

                        if (!sixRingtoneWhereArgs[0].equals("-1")) {
                            updateRingtoneSetting(sixRingtoneWhereArgs,
                                    mJsonArray.getLong(updatedRingtoneCurrentIntPosition) + "");
                        } else {
                            Uri updatedNewRingtoneUri = Uri.withAppendedPath(
                                    MediaQueryConstants.AUDIO_URI, mJsonArray.getLong(
                                            updatedRingtoneCurrentIntPosition) + "");
                            if (updatedNewRingtoneUri != null) {
                                RingtoneManager.setActualDefaultRingtoneUri(
                                        getApplicationContext(),
                                        RingtoneManager.TYPE_RINGTONE,
                                        updatedNewRingtoneUri);
                            }
                        }
                    } else {
                        updatedRingtoneCurrentIntPosition = 0;
                        ringtone.setEight(updatedRingtoneCurrentIntPosition);
                        application.getDatabase().getRingtoneDao().updateSevenSecond(ringtone);

                        if (!sixRingtoneWhereArgs[0].equals("-1")) {
                            updateRingtoneSetting(sixRingtoneWhereArgs,
                                    mJsonArray.getLong(updatedRingtoneCurrentIntPosition) + "");
                        } else {
                            Uri updatedNewRingtoneUri = Uri.withAppendedPath(
                                    MediaQueryConstants.AUDIO_URI, mJsonArray.getLong(
                                            updatedRingtoneCurrentIntPosition) + "");
                            if (updatedNewRingtoneUri != null) {
                                RingtoneManager.setActualDefaultRingtoneUri(
                                        getApplicationContext(),
                                        RingtoneManager.TYPE_RINGTONE,
                                        updatedNewRingtoneUri);
                            }
                        }
                    }
                } catch (Exception d) {
                    d.printStackTrace();
                }
            }
        }
    }

    /**
     * Rotates the "-1" record only when it has getTen() above 0 and getNine() of 1; otherwise the
     * current default ringtone stays as it is. Errors are printed and dropped.
     */
    public final void applyDefaultRingtone() {
        try {
            SevenRecord ringtone = this.application.getDatabase().getRingtoneDao().findSevenById("-1");
            if (ringtone != null) {
                boolean applyRingtone = ringtone.getTen() > 0;
                int type = ringtone.getNine();
                if (applyRingtone && type == 1) {
                    applyRingtoneFromSchedule("-1", ringtone);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the AudioManager again if onCreate got none. With nightMode on, neither a contact's
     * volume nor the IDLE restore happens outside the window below.
     */
    public final void applyVolumeForContact(String contactId) {
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (this.nightMode) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // The hour >= 0 test always holds, so the window is 20:00 through 08:59: hour 21 or 8
            // applies the volume, hour 9 or 19 does not.
            if (cal.get(Calendar.HOUR_OF_DAY) >= 20 || (cal.get(Calendar.HOUR_OF_DAY) >= 0 && cal.get(Calendar.HOUR_OF_DAY) <= 8)) {
                setVolumeForContact(contactId);
            }
        } else {
            setVolumeForContact(contactId);
        }
    }

    /**
     * A null id restores savedRingVolume. Otherwise the record's settings apply only when
     * getThirteen() is above 0: getFifteen() above 0 silences the ringer and zeroes the stream,
     * else a getFourteen() of 0 or more becomes the ring volume. No record, or getThirteen() of 0
     * or less, leaves the volume unchanged.
     */
    public final void setVolumeForContact(String contactId) {
        if (this.audioManager != null) {
            if (contactId == null) {
                this.audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, AudioManager.FLAG_PLAY_SOUND);
            } else {
                SevenRecord ringtone = this.application.getDatabase().getRingtoneDao().findSevenById(contactId);
                if (ringtone != null) {
                    boolean applyVolume = ringtone.getThirteen() > 0;
                    if (applyVolume) {
                        boolean muteCall = ringtone.getFifteen() > 0;
                        if (muteCall) {
                            // No code in this class sets the ringer mode back; the IDLE restore
                            // changes only the stream volume.
                            this.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            this.audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_PLAY_SOUND);
                        } else {
                            if (ringtone.getFourteen() >= 0) {
                                this.audioManager.setStreamVolume(AudioManager.STREAM_RING, ringtone.getFourteen(), AudioManager.FLAG_PLAY_SOUND);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances the entry one position per call, wrapping to 0 past the last id, and saves it
     * through updateSevenThird. With 3 ids, position 2 becomes 0. A str of "-1" sets the system
     * default ringtone instead of a contact's custom_ringtone.
     */
    public final void applyRingtoneFromSchedule(String str, SevenRecord ringtone) {
        try {
            String[] sixRingtoneWhereArgs = {str};

            // A list that isn't valid JSON throws here, before the position changes.
            JSONArray mJsonArray = new JSONArray(ringtone.getSeven());
            // Unlike the timed rotations, this path saves through updateSevenThird and filters on
            // the id it was given rather than on getSix().
            int updatedRingtoneCurrentIntPosition = ringtone.getEight() + 1;
            int length = mJsonArray.length();
            if (updatedRingtoneCurrentIntPosition < length) {
                ringtone.setEight(updatedRingtoneCurrentIntPosition);
                application.getDatabase().getRingtoneDao().updateSevenThird(ringtone);

                if (!str.equals("-1")) {
                    this.updateRingtoneSetting(sixRingtoneWhereArgs, mJsonArray.getLong(updatedRingtoneCurrentIntPosition) + "");
                } else {
                    Uri updatedNewRingtoneUri = Uri.withAppendedPath(MediaQueryConstants.AUDIO_URI, mJsonArray.getLong(updatedRingtoneCurrentIntPosition) + "");
                    if (updatedNewRingtoneUri != null) {
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, updatedNewRingtoneUri);
                    }
                }
            } else {
                updatedRingtoneCurrentIntPosition = 0;
                ringtone.setEight(updatedRingtoneCurrentIntPosition);
                application.getDatabase().getRingtoneDao().updateSevenThird(ringtone);

                if (!str.equals("-1")) {
                    this.updateRingtoneSetting(sixRingtoneWhereArgs, mJsonArray.getLong(updatedRingtoneCurrentIntPosition) + "");
                } else {
                    Uri updatedNewRingtoneUri = Uri.withAppendedPath(MediaQueryConstants.AUDIO_URI, mJsonArray.getLong(updatedRingtoneCurrentIntPosition) + "");
                    if (updatedNewRingtoneUri != null) {
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, updatedNewRingtoneUri);
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Writes the URI built from MediaStore external audio plus current_position into the
     * custom_ringtone column of DEFAULT_CONTACT_URI rows whose _id equals strArr[0]. The updated
     * row count is ignored, so an id that matches nothing changes nothing. The default ringtone
     * paths build their URI from MediaQueryConstants.AUDIO_URI instead.
     */
    public final void updateRingtoneSetting(String[] strArr, String current_position) {
        Uri newUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, current_position);
        ContentValues contentValues = new ContentValues();
        contentValues.put("custom_ringtone", newUri.toString());
        ContentResolver resolver = getApplicationContext().getContentResolver();
        resolver.update(MediaQueryConstants.DEFAULT_CONTACT_URI, contentValues, "_id = ?", strArr);
    }

    /**
     * The intent, request code 0 and flags 0 are the same on every call, so the system treats each
     * PendingIntent as the same one and cancel removes the earlier alarm before the new one is
     * set.
     */
    public final void scheduleHourlyAlarm() {
        if (!alarmScheduled) {
            try {
                Intent serviceIntent = new Intent(getApplicationContext(), RVRingtoneManagerService.class);
                serviceIntent.setPackage(getPackageName());
                // onStartCommand checks for this value 2 to take the alarm path.
                serviceIntent.putExtra("rv_alarm_key", 2);
                PendingIntent servicePendingIntent;
                if (AppUtils.isOreoOrLater()) {
                    // getForegroundService lets the alarm start the service from the background
                    // when AppUtils.isOreoOrLater() holds; onStartCommand then posts the notice
                    // through startForeground.
                    servicePendingIntent = PendingIntent.getForegroundService(getApplicationContext(), 0, serviceIntent, 0);
                } else {
                    servicePendingIntent = PendingIntent.getService(getApplicationContext(), 0, serviceIntent, 0);
                }
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    try {
                        alarmManager.cancel(servicePendingIntent);
                    } catch (Exception e) {

                    }
                    // The exact alarm fires once, an hour from now, and may fire while the device
                    // is idle; the other branch repeats hourly with inexact timing.
                    if (AppUtils.isMarshmallowOrLater()) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, servicePendingIntent);
                    } else {
                        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                                AlarmManager.INTERVAL_HOUR, servicePendingIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set even when scheduling threw, so a failed attempt isn't retried until an alarm
            // start clears the flag.
            alarmScheduled = true;
        }
    }

    /**
     * Resolves a number to the first projected column of the first matching row, trying the
     * AppUtils.toNationalNumber form first and the raw number second, and returns "-1" when both
     * miss. Query failures throw to the caller, which in the receiver means the catch block.
     */
    public final String lookupContactId(String phoneNumber) {
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri
                        .encode(AppUtils.toNationalNumber(phoneNumber)));
        Cursor c = getContentResolver().query(lookupUri, MediaQueryConstants.PHONE_COLUMNS,
                null, null, null);
        if (c != null && c.moveToFirst()) {
            // Only the first row is read, so a number shared by several contacts resolves to
            // whichever row the provider returns first.
            int contactId = c.getInt(c.getColumnIndex(MediaQueryConstants.PHONE_COLUMNS[0]));
            c.close();
            return String.valueOf(contactId);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        // retry with the number exactly as it was received
        Uri rawLookupUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri
                .encode(phoneNumber));
        Cursor rawCursor = getContentResolver().query(rawLookupUri, MediaQueryConstants.PHONE_COLUMNS,
                null, null, null);
        if (rawCursor != null && rawCursor.moveToFirst()) {
            int contactId = rawCursor.getInt(rawCursor.getColumnIndex(MediaQueryConstants.PHONE_COLUMNS[0]));
            rawCursor.close();
            return String.valueOf(contactId);
        }
        if (rawCursor != null && !rawCursor.isClosed()) {
            rawCursor.close();
        }
        return "-1";
    }
}
