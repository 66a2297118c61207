/*
 * Tests which screen the launcher activity opens. startApp reads the launch intent and its
 * activity from the manifest, starts that activity and resolves the intent it starts next to an
 * activity class name. With default preferences this must be Intro; once allow access is stored it
 * must be RingtoneManager.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import app.media.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher entry routes to the intro until access is allowed, then to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity and returns the activity class its started intent resolves to. */
    private String startApp() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Looking the launcher up through the package manager follows the manifest, so the test
        // does not hard-code the launcher class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started intent is resolved rather than read from its component, so an intent that
        // carries only an action also maps to a class.
        String opened = context.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        System.out.println("Launcher " + cls.getSimpleName() + " opened " + opened + " (" + next.getAction() + ")");
        return opened;
    }

    @Test
    public void opensIntroUntilAccessIsAllowed() throws Exception {
        assertEquals(Intro.class.getName(), startApp());
    }

    @Test
    public void opensMainScreenOnceAccessIsAllowed() throws Exception {
        // Robolectric resets preferences between tests, so this setting does not leak into
        // opensIntroUntilAccessIsAllowed.
        Preferences.setAllowAccess(RuntimeEnvironment.getApplication(), true);
        assertEquals(RingtoneManager.class.getName(), startApp());
    }
}
