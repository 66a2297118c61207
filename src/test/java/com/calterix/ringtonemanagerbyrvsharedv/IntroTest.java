/*
 * Walks the intro pager with every permission granted. Five Next clicks must move through pages 1
 * to 5, and the sixth click, on the last page, must store allow access and start the main screen
 * by its action. The started intent is resolved through the package manager, so the manifest must
 * map that action to RingtoneManager; after pause the intro is expected to be finishing.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import app.media.Preferences;
import app.ringtone.actions.BaseRingtoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void walksThePagesWithPermissionsGrantedAndOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);

        ActivityController<Intro> controller = Robolectric.buildActivity(Intro.class,
                new Intent("com.calterix.ringtonemanagerbyrvsharedv.Intro")).setup();
        Intro intro = controller.get();
        View next = intro.findViewById(R.id.RV_Next);
        // The pager starts at page 0 and each click moves one page, so after click n the current
        // page is n.
        for (int page = 1; page <= 5; page++) {
            next.performClick();
            assertEquals(page, intro.viewPager.getCurrentItem());
        }
        next.performClick();

        assertTrue(Preferences.isAllowAccess(app));
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals("com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager", started.getAction());
        // Resolving the action rather than reading a component proves the manifest's intent filter
        // for RingtoneManager declares it.
        assertEquals(RingtoneManager.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        // Finishing is checked only after pause, so the intro is expected to finish no later than
        // that step.
        controller.pause();
        assertTrue(intro.isFinishing());
    }
}
