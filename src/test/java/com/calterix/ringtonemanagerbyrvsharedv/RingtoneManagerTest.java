/*
 * Tests that the main screen's navigation drawer starts Settings, Contact, VolumeSettings and
 * Help. setUp grants permissions, installs the media provider, binds a real MusicPlayerServiceOne
 * and builds the activity before each test. assertOpened pops the next started intent and checks
 * its component.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Menu;

import androidx.media.MediaBrowserServiceCompat;
import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.services.MusicPlayerServiceOne;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ringtone.actions.BaseRingtoneActivity;

/** The main screen's drawer opens the other screens (job 4's search is covered by SongListTest). */
@RunWith(RobolectricTestRunner.class)
public class RingtoneManagerTest {

    private RingtoneManager activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The screen's player controller binds the music service: let it reach the real one.
        MusicPlayerServiceOne service = Robolectric.buildService(MusicPlayerServiceOne.class).create().get();
        // onBind is given the media browser action so that it returns the browser binder the
        // controller connects to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerServiceOne.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        activity = Robolectric.buildActivity(RingtoneManager.class,
                new Intent("com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager")).setup().get();
        // Drains work posted during setup before the test reads the started activities.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerOpensItsScreens() {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.RV_NavigationView)).getMenu();
        // Clears the intents started during setup, so each assertOpened sees only the start caused
        // by its own drawer action.
        shadowOf(activity.getApplication()).clearNextStartedActivities();

        drawer.performIdentifierAction(R.id.RV_Menu_Settings, 0);
        assertOpened(Settings.class);
        drawer.performIdentifierAction(R.id.RV_Menu_Set_Advance_Ringtone, 0);
        Intent contact = assertOpened(Contact.class);
        // Set Advance Ringtone opens Contact with open_advance_ringtone_system true, in contrast
        // to ContactTest's assign mode, which passes false.
        assertTrue(contact.getBooleanExtra("open_advance_ringtone_system", false));
        drawer.performIdentifierAction(R.id.RV_Menu_Device_Volume, 0);
        assertOpened(VolumeSettings.class);
        drawer.performIdentifierAction(R.id.RV_Menu_Help, 0);
        assertOpened(Help.class);
    }

    /**
     * Takes the next started intent in order, so calls must follow the order of the drawer
     * actions; the intent has to name its component explicitly or getComponent fails.
     */
    private Intent assertOpened(Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
