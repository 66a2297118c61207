/*
 * Robolectric tests of the RingtoneSettings preference screen. They cover two actions: the switch
 * that disables the advanced ringtone, which stops RVRingtoneManagerService, and the night mode
 * switch, which sends the service a command. clickPreference and fragmentOf are package-level
 * helpers that DisplayTest reuses. clickPreference finds a preference row by key in the fragment's
 * ListView and clicks it the way a tap does. The permission test shows a second path, where the
 * action waits for READ_PHONE_STATE and completes only when the grant comes back under the request
 * code the screen itself used.
 */
package com.calterix.ringtonemanagerbyrvsharedv.preferences_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ringtone.actions.BaseRingtoneActivity;

import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.services.RVRingtoneManagerService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtoneSettingsTest {

    /** Taps the row of the preference with the given key, as the user does. */
    static void clickPreference(PreferenceFragment fragment, String key) {
        // Idling first lets pending fragment transactions and list binding finish; otherwise the
        // adapter can still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // The adapter also holds rows that are not preferences, such as category headers, which is
        // why each item is type-checked before its key is compared.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The ListView's item click is handled by position, so a null view is enough to
                // run the preference's own click and change handling.
                list.performItemClick(null, i, adapter.getItemId(i));
                // A second idle runs whatever the click posted, such as dialogs, snackbars or
                // service calls, before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A key that no row carries, for example a preference hidden on this screen, fails the
        // test instead of passing silently.
        fail("no preference row " + key);
    }

    static PreferenceFragment fragmentOf(android.app.Activity activity) {
        // The preferences live in a framework android.app fragment placed in RV_FrameLayout, so
        // they are reached through getFragmentManager() and not through a support manager.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.RV_FrameLayout);
    }

    @Test
    public void disableSwitchStopsTheRingtoneService() {
        Application app = RuntimeEnvironment.getApplication();
        // With READ_PHONE_STATE already held, the switch acts immediately; the next test shows the
        // path where it must be requested first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RingtoneSettings screen = Robolectric.buildActivity(RingtoneSettings.class).setup().get();

        clickPreference(fragmentOf(screen), "rv_disable_advance_ringtone");

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("rv_disable_advance_ringtone", false));
        // The shadow records stopService calls in order, so the first entry is the stop triggered
        // by the click.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(RVRingtoneManagerService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void phoneStateGrantUnderTheFragmentsRequestCodeStopsTheRunningService() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RVRingtoneManagerService.class);
        // ActivityManager is made to report RVRingtoneManagerService as running, the state in
        // which the grant path has a service to stop.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        RingtoneSettings screen = Robolectric.buildActivity(RingtoneSettings.class).setup().get();

        clickPreference(fragmentOf(screen), "rv_disable_advance_ringtone");
        // The request code is taken from the recorded permission request, so the test follows
        // whatever code the screen actually used.
        int requestCode = shadowOf(screen).getLastRequestedPermission().requestCode;
        // While the permission is pending, nothing has been stopped yet.
        assertNull(shadowOf(app).getNextStoppedService());

        // Robolectric does not call onRequestPermissionsResult by itself: the grant is recorded on
        // the shadow first so any permission re-check passes, then the result is delivered by
        // hand.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.onRequestPermissionsResult(requestCode, BaseRingtoneActivity.PHONE_STATE_PERMISSION,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(RVRingtoneManagerService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void nightModeSwitchSendsTheServiceItsNightModeIntent() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        RingtoneSettings screen = Robolectric.buildActivity(RingtoneSettings.class).setup().get();
        // Setup may already start the service, so the list is cleared; the next started service is
        // then the one sent by the click.
        shadowOf(app).clearStartedServices();

        clickPreference(fragmentOf(screen), "rv_enable_night_mode");

        Intent sent = shadowOf(app).getNextStartedService();
        assertNotNull(sent);
        assertEquals(RVRingtoneManagerService.class.getName(), sent.getComponent().getClassName());
        // The start_type extra names the command, and an extra of the same name carries its
        // boolean value, true after switching the preference on.
        assertEquals("set_night_mode", sent.getStringExtra("start_type"));
        assertTrue(sent.getBooleanExtra("set_night_mode", false));
        assertFalse(screen.nightModeChanged);
        // the screen's own title, and the night mode hint in its snackbar
        assertEquals(screen.getString(R.string.preferences_ringtone_Settings),
                ((Toolbar) screen.findViewById(R.id.RV_Toolbar)).getTitle().toString());
        // The snackbar's text view is looked up by the Material library's id, since the screen
        // itself defines no id for it.
        assertEquals(screen.getString(R.string.night_mode_details),
                ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }
}
