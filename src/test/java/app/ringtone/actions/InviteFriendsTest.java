/*
 * Opens the drawer's Invite item on the main screen, picks an entry from the list dialog it shows
 * and checks which activity that entry starts. setUp launches the screen, drains the main looper
 * and clears the activities started so far, so getNextStartedActivity afterwards sees only what
 * the chosen entry started. Entry 1 must send a plain-text share whose text begins with the invite
 * message. Entry 0 must start the app-invite action for a result.
 */
package app.ringtone.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 21: the drawer's Invite opens the chooser; its items start the AppInvite or a text share. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    private RingtoneManager activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        RingtoneActionsTest.allowWriteSettings(app, true);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity = RingtoneActionsTest.launchMainScreen(app).get();
        ShadowLooper.idleMainLooper();
        // Launching the screen records its own started activities; clearing them keeps those from
        // being read as the invite.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
    }

    private void chooseInviteItem(int which) {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.RV_NavigationView)).getMenu();
        // Fails if the drawer did not handle the Invite item, for example when the item is missing
        // from the menu.
        assertTrue(drawer.performIdentifierAction(R.id.RV_Menu_Invite, 0));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must list exactly as many entries as the rv_invite_through array, so
        // positions 0 and 1 follow that array's order.
        assertEquals(activity.getResources().getStringArray(R.array.rv_invite_through).length,
                chooser.getListView().getAdapter().getCount());
        // Runs the list's item-click listener for that position as a tap would; the view argument
        // is null because none is needed.
        chooser.getListView().performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shareItemSendsTheInviteText() {
        chooseInviteItem(1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.invite_message)));
    }

    @Test
    public void firstItemStartsTheAppInvite() {
        chooseInviteItem(0);
        // Started for a result, so its reply returns to the activity under request code 21, which
        // the assertion pins.
        org.robolectric.shadows.ShadowActivity.IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(invite);
        assertEquals(21, invite.requestCode);
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.getAction());
    }
}
