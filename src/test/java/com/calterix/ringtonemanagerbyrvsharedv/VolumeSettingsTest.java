/*
 * Robolectric tests of the VolumeSettings screen. The first test drags the ring slider and checks
 * that it drives the ring volume of AudioManager. The second test starts without notification
 * policy access, so the screen first sends the user to the access settings screen. Once access is
 * granted and that screen returns a result, the sliders are set up.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeSettingsTest {

    @Test
    public void draggingTheRingSliderSetsTheRingVolume() {
        Application app = RuntimeEnvironment.getApplication();
        // Access is granted before the activity is built, so setup goes straight to the sliders
        // and does not take the detour to the access settings screen that the second test
        // exercises.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 0 means the final check at maximum can pass only if the drag itself
        // changed the stream.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);

        VolumeSettings screen = Robolectric.buildActivity(VolumeSettings.class).setup().get();
        AppCompatSeekBar ring = screen.findViewById(R.id.RV_SeekBar2);
        // A parent shows that the slider is attached to the laid-out view tree, which the touch
        // events below need.
        assertNotNull(ring.getParent());
        // The slider's range equals the stream's volume steps, so each unit of progress is one
        // volume step.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), ring.getMax());

        // The user drags the thumb to the far right end of the bar.
        long now = SystemClock.uptimeMillis();
        // The gesture is DOWN at mid-track, MOVE to x = width, then UP; a thumb pushed to the far
        // edge clamps progress at getMax().
        float y = ring.getHeight() / 2f;
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, ring.getWidth() / 2f, y, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, ring.getWidth(), y, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, ring.getWidth(), y, 0));

        assertEquals(ring.getMax(), ring.getProgress());
        // Progress equal to max is expected to have been written through to STREAM_RING, which
        // proves that the listener calls AudioManager and does not only move the thumb.
        assertEquals(ring.getMax(), audioManager.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void returningFromTheAccessScreenWithAccessGrantedSetsUpTheSliders() {
        Application app = RuntimeEnvironment.getApplication();
        // No access is granted yet, so setup is expected to launch the notification policy access
        // settings screen.
        VolumeSettings screen = Robolectric.buildActivity(VolumeSettings.class).setup().get();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.getAction());

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // This delivers onActivityResult for the intent just started, as if the user came back
        // from the settings screen after granting access.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);

        // With access now held, the screen must not send the user to the access settings screen a
        // second time.
        assertNull(shadowOf(screen).getNextStartedActivity());
        AppCompatSeekBar ring = screen.findViewById(R.id.RV_SeekBar2);
        // A max equal to the stream's maximum shows that the sliders were initialised on this
        // return path.
        assertEquals(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_RING), ring.getMax());
    }
}
