/*
 * Drives the app end to end from the main RingtoneManager screen. It opens the drawer's Settings
 * hub, then the Display preferences, and unticks the first tab in the tab chooser dialog. It then
 * backs out with cancelled results and expects the main screen to have recreated itself with one
 * tab fewer. Each hop is followed by hand: the intent recorded by the shadow of the caller builds
 * the next activity, and receiveResult plays the return. Looper idling lets dialogs and recreation
 * run between steps.
 */
package com.calterix.ringtonemanagerbyrvsharedv.preferences_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.media.Preferences;
import app.ringtone.actions.BaseRingtoneActivity;

import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager;
import com.calterix.ringtonemanagerbyrvsharedv.Settings;
import com.calterix.ringtonemanagerbyrvsharedv.services.MusicPlayerServiceOne;
import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {

    @Test
    public void hidingATabInDisplayRemovesItFromTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The main screen is built with every permission it asks for, plus WRITE_SETTINGS, already
        // held.
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // MediaStore's provider is registered so that the main screen's media queries have
        // something to resolve against.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The main screen's MediaBrowser binds to the music service.
        MusicPlayerServiceOne service = Robolectric.buildService(MusicPlayerServiceOne.class).create().get();
        // Any bindService to this component now receives the binder that the created service
        // returns for the media browser action, so the main screen's MediaBrowser connects without
        // a real system service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerServiceOne.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        ActivityController<RingtoneManager> mainController = Robolectric.buildActivity(RingtoneManager.class).setup();
        RingtoneManager main = mainController.get();
        // Four pages is the baseline that the later count of 3 is compared with.
        assertEquals(4, main.viewPager.getAdapter().getCount());

        // Drawer "Settings" opens the hub for request 16; its second row opens Display.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.RV_Menu_Settings));
        ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        // The hub is opened for a result under request code 16, and the same intent is later
        // handed back to receiveResult.
        assertEquals(16, toSettings.requestCode);
        Settings settings = Robolectric.buildActivity(Settings.class, toSettings.intent).setup().get();
        RecyclerView rows = settings.findViewById(R.id.RV_RecyclerView);
        // RecyclerView gets no layout pass here until it is measured and laid out; without one,
        // findViewHolderForAdapterPosition returns null. The 480 by 1000 box is simply large
        // enough to hold row 1.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1000);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult toDisplay = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Display.class.getName(), toDisplay.intent.getComponent().getClassName());

        Display display = Robolectric.buildActivity(Display.class, toDisplay.intent).setup().get();
        // The helpers from RingtoneSettingsTest in the same package tap the preference row by its
        // key.
        RingtoneSettingsTest.clickPreference(RingtoneSettingsTest.fragmentOf(display), "rv_ringtonemanager_tab");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog finish building its list before its checked state is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView tabs = dialog.getListView();
        // Position 0 of the multi-choice list starts ticked.
        assertTrue(tabs.isItemChecked(0));
        // performItemClick with a null view still toggles position 0's check in a multi-choice
        // ListView.
        tabs.performItemClick(null, 0, 0);            // untick the Alarm tab
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button commits the choice, which is read back through Preferences.
        assertFalse(Preferences.isAlarmTab(app));

        // Each screen finishes in turn and its caller receives RESULT_CANCELED for the intent it
        // started, which mirrors pressing back through the stack; the last idle runs whatever the
        // main screen posts on return.
        display.finish();
        shadowOf(settings).receiveResult(toDisplay.intent, Activity.RESULT_CANCELED, null);
        settings.finish();
        shadowOf(main).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        RingtoneManager recreated = mainController.get();
        // A different instance from the same controller proves that the main screen recreated
        // itself rather than updating its pager in place.
        assertNotSame(main, recreated);
        // With position 0 hidden, the pager drops from 4 to 3 pages and firstTab is left null.
        assertEquals(3, recreated.viewPager.getAdapter().getCount());
        assertTrue(recreated.firstTab == null);
    }
}
