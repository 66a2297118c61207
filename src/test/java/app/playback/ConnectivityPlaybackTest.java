/*
 * Checks how headset plug and unplug broadcasts, the becoming-noisy broadcast and the fade switch
 * change playback, using one playable three-minute music row. Each test first turns switches on
 * through the real Connectivity screen, which writes them to the default shared preferences. It
 * then creates the player service, joins its session to SessionRelay so transport controls reach
 * the session callback, and sends broadcasts that ParcelledBroadcasts delivers as parcelled
 * copies. Broadcast receivers and session callbacks are posted to the main looper, so every step
 * idles it before asserting. The fade test also waits in real time.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.MediaStore;

import app.media.MediaQueryConstants;
import app.ringtone.actions.BaseRingtoneActivity;

import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.preferences_activity.Connectivity;
import com.calterix.ringtonemanagerbyrvsharedv.services.MusicPlayerServiceOne;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** Job 8: headset and noisy events and the fade, per the Connectivity settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionRelay.RelayedController.class, ParcelledBroadcasts.class})
public class ConnectivityPlaybackTest {

    // Fresh for every test; set in setUp from the Robolectric application.
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers MediaProvider under the media authority, so the insert below and the service's
        // queries reach a working provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Grants every permission the app declares, so reads from the media store are not refused.
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        // The file only has to exist; ShadowMediaPlayer never reads its bytes.
        File file = new File(app.getFilesDir(), "Song A.mp3");
        new FileOutputStream(file).close();
        // ShadowMediaPlayer can only prepare a data source it has media info for; 180000 ms is a
        // three-minute song with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, "Song A");
        v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        // Marks the row as music, so queries that select only music rows include it.
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // A null row means the provider refused the insert, and every test would then run with an
        // empty library.
        assertNotNull(app.getContentResolver().insert(MediaQueryConstants.AUDIO_URI, v));
    }

    private static void idle() {
        // Runs everything posted to the main looper, including broadcast delivery and relayed
        // session callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns a switch on the Connectivity screen, under the key the screen declares. */
    private static void switchOn(String key) {
        // Builds a new screen on every call; setup() runs it to resumed, so its preference
        // fragment is attached and findPreference works.
        Connectivity screen = Robolectric.buildActivity(Connectivity.class).setup().get();
        // The preference fragment is hosted in RV_FrameLayout; setChecked persists the value, as
        // fadeInOutRampsTheVolume asserts.
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.RV_FrameLayout);
        ((SwitchPreference) fragment.findPreference(key)).setChecked(true);
    }

    /** Creates the service and plays; a device hands the new receiver the sticky headset state once created. */
    private MusicPlayerServiceOne playing(boolean headsetIn) {
        MusicPlayerServiceOne service = Robolectric.buildService(MusicPlayerServiceOne.class).create().get();
        // Attaching after create picks up whatever the session published during onCreate.
        SessionRelay.attach(service.mediaSession);
        idle();
        // Sending the plugged state after creation reaches the service's receiver the way a sticky
        // broadcast does on a device.
        if (headsetIn) headset(1);
        // The call goes through SessionRelay to the session callback's onPlay.
        service.mediaSession.getController().getTransportControls().play();
        idle();
        return service;
    }

    private void headset(int state) {
        // State 1 means plugged and 0 means unplugged, as the platform sends it with
        // ACTION_HEADSET_PLUG.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        idle();
    }

    @Test
    public void unplugPausesOnlyWhenThePauseSwitchIsOn() {
        MusicPlayerServiceOne service = playing(true);
        headset(0);
        // With the pause switch still at its default, an unplug leaves playback running.
        assertTrue(service.player.isPlaying());

        // The switch is turned on after the service exists, so the service must read it when the
        // broadcast arrives rather than at creation.
        switchOn("rv_pause_playback_on_headphone_disconnect");
        headset(0);
        assertFalse(service.player.isPlaying());
    }

    @Test
    public void becomingNoisyPauses() {
        MusicPlayerServiceOne service = playing(false);
        // No switch is set here, so the noisy event pauses regardless of the Connectivity
        // settings.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(service.player.isPlaying());
    }

    @Test
    public void plugResumesWhenTheResumeSwitchIsOn() {
        // Resuming is only checked after a pause caused by unplugging, so both switches are on
        // before the service is created.
        switchOn("rv_pause_playback_on_headphone_disconnect");
        switchOn("rv_resume_playback_on_headphone_connect");
        MusicPlayerServiceOne service = playing(true);
        headset(0);
        assertFalse(service.player.isPlaying());
        // Plugging back in restarts the paused song.
        headset(1);
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void fadeInOutRampsTheVolume() throws Exception {
        switchOn("rv_fade_in_out");
        // Confirms the switch reached the default preferences before the service reads them.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("rv_fade_in_out", false));
        MusicPlayerServiceOne service = playing(false);
        ShadowMediaPlayer player = shadowOf(service.player.player);
        // Volume just after play is below full, which shows the fade in has begun.
        assertTrue(player.getLeftVolume() < 1f);
        // Waits up to 500 × 10 ms, about five seconds, without idling the looper, so the ramp has
        // to advance on its own in real time.
        for (int i = 0; i < 500 && player.getLeftVolume() < 1f; i++) Thread.sleep(10);
        assertTrue(service.player.isPlaying());
        // The 0.11 tolerance allows for the last ramp step landing slightly off full volume.
        assertEquals(1f, player.getLeftVolume(), 0.11f);

        service.mediaSession.getController().getTransportControls().pause();
        idle();
        // Pause does not stop the player at once; it keeps playing while the volume fades out.
        assertTrue(service.player.isPlaying());
        for (int i = 0; i < 500 && service.player.isPlaying(); i++) Thread.sleep(10);
        assertFalse(service.player.isPlaying());
        // Once playback has stopped, the volume has ramped down to near zero.
        assertEquals(0f, player.getLeftVolume(), 0.11f);
    }
}
