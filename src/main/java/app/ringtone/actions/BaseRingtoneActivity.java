/*
 * Abstract base activity for the ringtone screens that ties together ads, runtime permissions, the
 * music player link, per-tab sorting and setting an audio item as the system default alarm,
 * notification or ringtone. Lifecycle callbacks drive the shared state: onStart registers
 * receivers and connects the player controller, onStop releases them, and onResume/onDestroy keep
 * the banner and billing manager in step. Menu items, dialogs and activity or permission results
 * are routed by numeric request codes (11, 14–21), and each successful grant ends in the
 * subclass's onPermissionGranted. A broadcast receiver dispatches on a string "action" extra to
 * update a FAB progress bar or seek bar, the play queue, or the tab lists. Whether ads show is
 * decided by areAdsDisabled, which prefers the billing manager's purchase state over the local
 * flag.
 */
package app.ringtone.actions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import app.fragments.AlarmListFragment;
import app.fragments.MusicListFragment;
import app.fragments.NotificationListFragment;
import app.fragments.RingtoneListFragment;
import app.media.MediaQueryConstants;
import app.media.Preferences;
import app.playback.MusicPlayerController;
import app.ui.ToolbarActivity;
import app.util.AppUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calterix.fabprogressbar.widget.FABProgressBar;
import com.calterix.ringtonemanagerbyrvsharedv.Contact;
import com.calterix.ringtonemanagerbyrvsharedv.Help;
import com.calterix.ringtonemanagerbyrvsharedv.MusicPlayer;
import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager;
import com.calterix.ringtonemanagerbyrvsharedv.Settings;
import com.calterix.ringtonemanagerbyrvsharedv.VolumeSettings;
import com.calterix.ringtonemanagerbyrvsharedv.services.MusicPlayerServiceOne;
import com.calterix.ringtonemanagerbyrvsharedv.services.RVRingtoneManagerService;
import com.calterix.ringtonemanagerbyrvsharedv.view.ExpandableSearchView;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class BaseRingtoneActivity extends ToolbarActivity implements View.OnClickListener {

    //ADS
    public AdView adView;
    /**
     * Created only by initInterstitialAd when it is called with enabled true; stays null
     * otherwise, and showInterstitialIfDue checks for that.
     */
    public InterstitialAd interstitialAd;
    /**
     * Call counter for showInterstitialIfDue: 0 means the next call tries to show an ad, and 1 to
     * 3 mean the call is only counted.
     */
    public int adCounter = 0;

    //FAB BUTTON
    public FABProgressBar progressBar;
    //SEEKBAR
    public AppCompatSeekBar seekBar;

    public ExpandableSearchView searchView;

    /**
     * Fallback purchase flag, read by areAdsDisabled only while billingManager is null; once a
     * billing manager exists, its isPurchased result decides instead.
     */
    public boolean adsDisabled = false;
    public int itemBackground;

    /**
     * Set by pausePlayerOnBackground only when it actually paused playback; onStart hands it to
     * the controller's connect and then clears it, so one pause is answered by at most one resume.
     */
    public boolean resumePlayerPending = false;

    /**
     * Created lazily by the Upgrade menu item. Once it exists, onStart fetches product data,
     * onResume restores purchases and onDestroy ends its connection.
     */
    public InAppPurchaseManager billingManager;
    public boolean unusedFlag = false;
    /**
     * Receives true when a banner loads while ads are enabled, and false when loading fails or
     * showAdBanner hides the banner.
     */
    public ToggleCallback adStateListener;

    public BroadcastReceiver networkReceiver;
    public IntentFilter networkFilter;
    /**
     * Records whether onStart really registered networkReceiver; registration is skipped when ads
     * are disabled, so onStop must not rely on networkReceiver being non-null alone.
     */
    public boolean networkReceiverRegistered = false;
    /**
     * Set to true when the Record Audio menu item is chosen, before any permission check; no code
     * shown here resets it.
     */
    public boolean recordAudioRequested = false;

    /*RECORD SOUND (START)*/
    public static final String[] AUDIO_PERMISSION = {Manifest.permission.RECORD_AUDIO};
    /*RECORD SOUND (END)*/

    /*WRITE SETTINGS PERMISSION (START)*/
    public static final String[] SETTINGS_PERMISSION = {Manifest.permission.WRITE_SETTINGS};
    /*WRITE SETTINGS PERMISSION (END)*/

    /*STORAGE PERMISSION (START)*/
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /*STORAGE PERMISSION (END)*/
    /*PHONE PERMISSION (START)*/
    public static final String[] PHONE_STATE_PERMISSION = {Manifest.permission.READ_PHONE_STATE};
    /*PHONE PERMISSION (END)*/
    /*CONTACT PERMISSION (START)*/
    public static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    /*CONTACT PERMISSION (END)*/
    /*ALL PERMISSION (START)*/
    public static final String[] ALL_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.RECORD_AUDIO
    };
    /*ALL PERMISSION (END)*/
    
    public AlarmListFragment firstTab;
    /**
     * Tab fragments are indexed by view pager position: 0 alarms, 1 notifications, 2 ringtones, 3
     * music. Any of them may be null, and every use here checks for that.
     */
    public NotificationListFragment secondTab;
    public RingtoneListFragment thirdTab;
    public MusicListFragment fourthTab;

    /*ADS (START)*/
    public AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed load is reported as false so the listener can react to the missing banner.
            super.onAdFailedToLoad(errorCode);
            if (adStateListener != null) {
                adStateListener.onResult(false);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // If a purchase happened while the request was in flight, the freshly loaded banner is
            // torn down by updateAds(false), which also reports false to the listener; exceptions
            // from the teardown are ignored.
            if (areAdsDisabled()) {
                    try {
                        updateAds(false);
                    } catch (Exception ignored) {}
            } else {
                if (adStateListener != null) {
                    adStateListener.onResult(true);
                }
            }
        }
    };
    /*ADS (END)*/
    public MusicPlayerController musicPlayerController;


    public void startMusicPlayerService() {
        // Starts the player service only when storage access is granted and it is not already
        // running. From Oreo on, background starts are restricted, so startForegroundService is
        // used and the service must then call startForeground.
        if (hasStoragePermissions() &&
                !isServiceRunning(MusicPlayerServiceOne.class.getName())) {
            Intent startIntentService = new Intent(getApplicationContext(), MusicPlayerServiceOne.class);
            if (AppUtils.isOreoOrLater()) {
                startForegroundService(startIntentService);
            } else {
                startService(startIntentService);
            }
        }
    }

    public final void sendInvite() {
        // The invite intent carries a deep link, a message and call-to-action text from resources,
        // and is started with request code 21.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.rv_menu_invite_friends))
                .setDeepLink(Uri.parse("https://invite.example/app"))
                .setMessage(getString(R.string.invite_message))
                .setCallToActionText(getString(R.string.click_to_try)).build();
        try {
            startActivityForResult(intent, 21);
        } catch (Exception ignored) {
            // If no activity can handle the invite intent, the user gets a snackbar instead of a
            // crash.
            showSnackbar(R.string.unable_to_invite);
        }
    }

    /**
     * Offers two invite routes from a string array: item 0 uses the app invite flow, and any other
     * item shares the invite text directly.
     */
    public final void showInviteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.invite_through);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setItems(R.array.rv_invite_through, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    launchInvite(BaseRingtoneActivity.this);
                } else {
                    try {
                        final Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message) + "Link: https://invite.example/app");
                        sendIntent.setType("text/plain");
                        // Pinning the share to one package skips the chooser. If that app is not
                        // installed, startActivity throws and the catch falls back to the app
                        // invite flow.
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        launchInvite(BaseRingtoneActivity.this);
                    }
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 16 returns from Settings, 14 from the write-settings screen and 20 from the
        // notification policy screen; any other code is ignored here.
        super.onActivityResult(requestCode, resultCode, data);
         /*SETTINGS (START)*/
         if (requestCode == 16) {
             // Settings may change preferences that only take effect on a fresh layout, so the
             // activity recreates itself when the preference asks for it.
             if (Preferences.isActivityRecreate(getApplicationContext())) {
                 recreate();
             }
             /*SETTINGS (END)*/
         /*WRITE SETTINGS (START)*/
         } else if (requestCode == 14) {
             if (canWriteSettings()) {
                 onPermissionGranted();
                 // Once WRITE_SETTINGS is granted, the advanced ringtone service is started or
                 // stopped to match its preference.
                 toggleAdvanceRingtoneService(getApplicationContext());
             } else {
                 showPermissionRationale(SETTINGS_PERMISSION, R.string.write_settings_permission, 14);
             }
             /*WRITE SETTINGS (END)*/
         /*NOTIFICATION POLICY (START)*/
         } else if (requestCode == 20) {
             if (!isNotificationPolicyGranted()) {
                 try {
                     // Reopens the policy settings screen, which again reports under code 20, so
                     // the user is sent back there until access is granted.
                     openNotificationPolicySettings();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             } else {
                 try {
                     onPermissionGranted();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         }
         /*NOTIFICATION POLICY (END)*/
    }

    /**
     * Uses a shared-element transition named "my_transition1" from the given view; a null view
     * falls back to a plain launch.
     */
    public void startActivityWithTransition(View v, Intent intent) {

        if (v != null) {
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    v,"my_transition1").toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Static so it can be called with any Context. The preference defaults to false, so the
     * service runs unless the user has disabled it; when disabled it is stopped instead.
     */
    public static void toggleAdvanceRingtoneService(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (!preferences.getBoolean("rv_disable_advance_ringtone",false)) {
            if (AppUtils.isOreoOrLater()) {
                context.startForegroundService(new Intent(context.getApplicationContext(), RVRingtoneManagerService.class));
            } else {
                context.startService(new Intent(context.getApplicationContext(), RVRingtoneManagerService.class));
            }
        } else {
            context.stopService(new Intent(context.getApplicationContext(), RVRingtoneManagerService.class));
        }
    }

    /**
     * Same as startActivityWithTransition, but the result returns to onActivityResult under
     * requestCode.
     */
    public void startActivityForResultWithTransition(View v, Intent intent, int requestCode) {
        if (v != null) {
            startActivityForResult(intent, requestCode, ActivityOptionsCompat.makeSceneTransitionAnimation(this, v,"my_transition1").toBundle());
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns true for each menu item it handles and false otherwise, so the caller can fall
     * through to its own handling. viewPagerPosition picks which tab's sort preference to change.
     */
    public boolean handleMenuItem(final int viewPagerPosition, MenuItem item) {
        String key;
        switch (item.getItemId()) {
            case R.id.RV_Menu_Search:
                // From Marshmallow on, search needs storage access; without it, permissions are
                // requested under code 11 and the answer arrives in onRequestPermissionsResult.
                if (AppUtils.isMarshmallowOrLater()) {
                    if (hasStoragePermissions()) {
                        if (searchView != null) {
                            searchView.expand();
                        }
                    } else {
                        requestAppPermissions(STORAGE_PERMISSIONS, 11);
                    }
                } else {
                    searchView.expand();
                }
                return true;
            case R.id.RV_Menu_Sort_Default:
                // Sort keys are ORDER BY fragments for media queries: "title_key" is the media
                // store's title collation column, and the other two sort by title ascending or
                // descending.
                key = "title_key";
                applySortOrder(viewPagerPosition, key);
                return true;
            case R.id.RV_Menu__Sort_Asc:
                key = "title ASC";
                applySortOrder(viewPagerPosition, key);
                return true;
            case R.id.RV_Menu_Sort_Desc:
                key = "title DESC";
                applySortOrder(viewPagerPosition, key);
                return true;
            case R.id.RV_Menu_Set_Advance_Ringtone:
                Intent intent2 = new Intent(BaseRingtoneActivity.this, Contact.class);
                intent2.putExtra("open_advance_ringtone_system", true);
                intent2.putExtra("display_default_contact", true);
                // Each launched screen receives the current ad state under the transition extra
                // key.
                intent2.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", areAdsDisabled());
                startActivityWithTransition(null, intent2);
                return true;
            case R.id.RV_Menu_Upgrade:
                // Created on the first Upgrade tap and then kept, so the lifecycle hooks can use
                // it.
                if (billingManager == null) {
                    billingManager = new InAppPurchaseManager(this);
                }
                billingManager.purchase();
                return true;
            case R.id.RV_Menu_Invite:
                showInviteDialog();
                return true;
            case R.id.RV_Menu_Settings:
                Intent intent = new Intent(BaseRingtoneActivity.this, Settings.class);
                intent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", areAdsDisabled());
                // Started under code 16 so onActivityResult can recreate this activity after
                // settings change.
                startActivityForResult(intent, 16);
                return true;
            case R.id.RV_Menu_Record_Audio:
                recordAudioRequested = true;
                if (AppUtils.isMarshmallowOrLater()) {
                    // Proceeds directly only when both audio recording and storage writing are
                    // already granted; otherwise it requests the audio permission under code 19.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted();
                    } else {
                        requestAppPermissions(AUDIO_PERMISSION, 19);
                    }
                } else {
                    onPermissionGranted();
                }
                return true;
            case R.id.RV_Menu_Device_Volume:
                Intent volumeIntent = new Intent(BaseRingtoneActivity.this, VolumeSettings.class);
                volumeIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", areAdsDisabled());
                startActivity(volumeIntent);
                return true;
            case R.id.RV_Menu_Help:
                Intent helpIntent = new Intent(BaseRingtoneActivity.this, Help.class);
                helpIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", areAdsDisabled());
                startActivity(helpIntent);
                return true;
        }
        return false;
    }

    /**
     * Saves the sort key for the tab at positions 0 to 3 and reloads that tab with false; any
     * other position changes nothing.
     */
    public final void applySortOrder(int viewPagerPosition, String key) {
        switch (viewPagerPosition) {
            case 0:
                Preferences.setAlarmSortBy(getApplicationContext(), key);
                clearTabSelection(viewPagerPosition);
                break;
            case 1:
                Preferences.setNotificationSortBy(getApplicationContext(), key);
                clearTabSelection(viewPagerPosition);
                break;
            case 2:
                Preferences.setRingtoneSortBy(getApplicationContext(), key);
                clearTabSelection(viewPagerPosition);
                break;
            case 3:
                Preferences.setSongsSortBy(getApplicationContext(), key);
                clearTabSelection(viewPagerPosition);
                break;
        }
    }

    /**
     * The argument is either RESULT_OK (-1) or a tab position. With RESULT_OK, RingtoneManager
     * reloads all four tabs; with position 2 it reloads only thirdTab. Any other activity just
     * sets RESULT_OK so its caller can refresh.
     */
    public void handleTabResult(int viewPagerPosition) {
        if (viewPagerPosition == RESULT_OK) {
            if (this instanceof RingtoneManager) {
                if (firstTab != null) firstTab.reload(true);
                if (secondTab != null) secondTab.reload(true);
                if (thirdTab != null) thirdTab.reload(true);
                if (fourthTab != null) fourthTab.reload(true);
            } else {
                setResult(RESULT_OK);
            }
        } else {
            if (this instanceof RingtoneManager) {
                switch (viewPagerPosition) {
                    case 0:
                        if (firstTab != null) firstTab.reload(true);
                        break;
                    case 1:
                        if (secondTab != null) secondTab.reload(true);
                        break;
                    case 2:
                        if (thirdTab != null) thirdTab.reload(true);
                        break;
                    case 3:
                        if (fourthTab != null) fourthTab.reload(true);
                        break;
                }
            } else {
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * Reloads only the tab at the given position with false; positions outside 0 to 3 do nothing.
     */
    public void clearTabSelection(int selectedPosition) {
            switch (selectedPosition) {
                case 0:
                    if (firstTab != null) firstTab.reload(false);
                    break;
                case 1:
                    if (secondTab != null) secondTab.reload(false);
                    break;
                case 2:
                    if (thirdTab != null) thirdTab.reload(false);
                    break;
                case 3:
                    if (fourthTab != null) fourthTab.reload(false);
                    break;
            }

    }

    @Override
    public void onClick(View view) {
            // Only the FAB is handled: a tap refreshes the controller state and shows a hint that
            // a long press opens the music player.
            if (view.getId() == R.id.RV_FAB_ProgressBar) {
                if (musicPlayerController != null) {
                    musicPlayerController.refreshState();
                }
                showSnackbar(R.string.longpress_to_open_music_player);
                return;
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics and the Mobile Ads SDK are initialized before any banner or interstitial is
        // requested, and the item background is cached for the list tabs.
        FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this);
        itemBackground = AppUtils.getItemBackground();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int adFreeInHour = (int) ((calendar.getTimeInMillis() - System.currentTimeMillis()) / 1000) / 3600;
        String adFreeMsg = "HOUR: " + adFreeInHour;
        String msg2 = "HOUR RAW: " + (calendar.getTimeInMillis() - System.currentTimeMillis()) / 1000 / 3600;
    }

    @Override
    public void onDestroy() {
        // The banner and billing connection are released before super.onDestroy while the activity
        // is still intact.
        if (adView != null) {
            adView.destroy();
        }
        if (billingManager != null) {
            billingManager.endConnection();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused with the activity and resumed in onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each code expects the grant results for its permission group. The length checks guard
        // against the empty arrays returned when a request is interrupted. Any denial opens the
        // rationale dialog, whose Allow button requests again under the same code.
        if (requestCode == 11 && grantResults.length >= 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
            } else {
                showPermissionRationale(STORAGE_PERMISSIONS, R.string.read_write_permission, 11);
            }
        } else if (requestCode == 18 && grantResults.length >= 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
            } else {
                showPermissionRationale(CONTACTS_PERMISSIONS, R.string.read_write_contact_permission, 18);
            }
        } else if (requestCode == 17 && grantResults.length >= 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
            } else {
                showPermissionRationale(PHONE_STATE_PERMISSION, R.string.phone_state_permission, 17);
            }
        } else if (requestCode == 19 && grantResults.length >= 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
            } else {
                showPermissionRationale(AUDIO_PERMISSION, R.string.audio_record_permission, 19);
            }
        } else if (requestCode == 15) {
            // Code 15 checks the real permission state of all six permissions instead of reading
            // the result arrays.
            if (hasPermissions(ALL_PERMISSIONS)) {
                onPermissionGranted();
            } else {
                showPermissionRationale(ALL_PERMISSIONS, R.string.permission_needed_to_access, 15);
            }
        }
    }

    /**
     * The single callback for every granted path: runtime permissions, write settings,
     * notification policy and recording. The subclass decides what was waiting for the grant.
     */
    public abstract void onPermissionGranted();

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        if (billingManager != null) {
            // Restoring purchases on each resume lets the ad state reflect a purchase made while
            // the activity was in the background.
            billingManager.restorePurchases();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dropping the saved fragment state keeps the support library from restoring the old tab
        // fragments when the activity is recreated.
        outState.remove("android:support:fragments");
    }

    @Override
    public void onStart() {
        if (billingManager != null) {
            billingManager.fetchProductData();
        }
        if (networkReceiver != null) {
                // The network receiver exists only to reload ads, so it is registered only while
                // ads are enabled; networkReceiverRegistered records whether that happened.
                if (!areAdsDisabled()) {
                    registerReceiver(networkReceiver, networkFilter);
                    networkReceiverRegistered = true;
                }
        }
        super.onStart();
        
        if (musicPlayerController != null) {
            // Connects after super.onStart and passes whether playback was paused by
            // pausePlayerOnBackground, then clears the flag.
            musicPlayerController.connect(resumePlayerPending);
            resumePlayerPending = false;
        }

        if (activityReceiver != null) {
            // From Android 13 on, context-registered receivers take an export flag;
            // RECEIVER_NOT_EXPORTED limits this one to broadcasts from inside the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(activityReceiver, activityReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(activityReceiver, activityReceiverFilter);
            }
            // mediaIntent is used whenever activityReceiver exists, so a subclass that calls
            // createActivityReceiver must also assign mediaIntent before onStart. The broadcast
            // asks for the current media state so the progress views can catch up.
            mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.media_state");
            mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.update_seekbar", true);
            mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.send_file_change", this instanceof RingtoneManager);
            sendBroadcast(mediaIntent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The controller is released on every stop and reconnected in onStart.
        if (musicPlayerController != null) {
            musicPlayerController.release();
        }
        if (networkReceiver != null) {
            // Only a receiver that onStart registered is unregistered, because the purchase state
            // may have changed since then and unregistering a receiver that was never registered
            // throws IllegalArgumentException.
            if (networkReceiverRegistered) {
                unregisterReceiver(networkReceiver);
                networkReceiverRegistered = false;
            }
        }
        // Unregistered unconditionally because onStart registers it whenever it is non-null.
        if (activityReceiver != null) {
            unregisterReceiver(activityReceiver);
        }
    }

    public boolean areAdsDisabled() {
        // Example: with a billing manager that reports no purchase, ads are enabled even if
        // adsDisabled is true.
        return billingManager != null ? billingManager.isPurchased() : adsDisabled;
    }

    public void setAdsDisabled(boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
    }

    /*ACTIVITY RECEIVER (START)*/
    //Update song when running in the background
    public BroadcastReceiver activityReceiver;
    public IntentFilter activityReceiverFilter;
    public Intent mediaIntent;
    /**
     * Idempotent: the receiver and filter are built only once. All messages share one Intent
     * action and are told apart by the "action" string extra; intents without that extra are
     * ignored.
     */
    public void createActivityReceiver() {

        if (activityReceiver == null) {
            activityReceiverFilter = new IntentFilter("com.calterix.ringtonemanagerbyrvsharedv.activity_receiver");
            activityReceiver = new BroadcastReceiver() {

                //Handle action sent
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        final String action = intent.getStringExtra("com.calterix.ringtonemanagerbyrvsharedv.action");
                        if (action == null) {
                            return;
                        }
                        switch (action) {
                            // Progress goes to the FAB progress bar when present, otherwise to the
                            // seek bar. The seek bar branch casts to MusicPlayer, so only that
                            // subclass may set seekBar.
                            case "com.calterix.ringtonemanagerbyrvsharedv.update_seekbar":
                                int value = intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.current_progress", 0);
                                if (progressBar != null) {
                                    progressBar.setProgress(value);
                                } else if (seekBar != null) {
                                    seekBar.setProgress(value);
                                    ((MusicPlayer) BaseRingtoneActivity.this).showElapsedTime(value);
                                }
                                break;
                            case "com.calterix.ringtonemanagerbyrvsharedv.send_file_change":
                                boolean send = intent.getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.send_file_change", false);
                                if (send) {
                                    // A file change is treated like RESULT_OK: RingtoneManager
                                    // reloads every tab, other screens set RESULT_OK.
                                    handleTabResult(RESULT_OK);
                                }
                                break;
                            case "com.calterix.ringtonemanagerbyrvsharedv.media_state":
                                if (progressBar != null) {
                                    progressBar.setProgressMax(intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.duration", 0));
                                    progressBar.setProgress(intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.current_progress", 0));
                                } else if (seekBar != null) {
                                    value = intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.current_progress", 0);
                                    // Max is set before progress because the seek bar clamps
                                    // progress to its current max; in the other order a position
                                    // beyond the old max would be cut short.
                                    seekBar.setMax(intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.duration", 0));
                                    seekBar.setProgress(value);
                                    ((MusicPlayer) BaseRingtoneActivity.this).showElapsedTime(value);
                                }
                                break;
                            case "com.calterix.ringtonemanagerbyrvsharedv.get_queue_list":
                                // The queue is applied only in MusicPlayer, with play_index
                                // defaulting to 0 when absent.
                                ArrayList<Integer> songs = intent.getIntegerArrayListExtra("com.calterix.ringtonemanagerbyrvsharedv.get_queue_list");
                                if (songs != null) {
                                    if (BaseRingtoneActivity.this instanceof MusicPlayer) {
                                        int index = intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.play_index", 0);
                                        ((MusicPlayer)BaseRingtoneActivity.this).setPlaylist(songs, index);
                                    }
                                }
                            break;
                            case "com.calterix.ringtonemanagerbyrvsharedv.play_index":
                                if (BaseRingtoneActivity.this instanceof MusicPlayer) {
                                    ((MusicPlayer)BaseRingtoneActivity.this).setCurrentPosition(intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.play_index", 0));
                                }
                                break;
                            case "com.calterix.ringtonemanagerbyrvsharedv.media_init":
                                // Only RingtoneManager takes the initial duration and position,
                                // and only into the FAB progress bar.
                                if (BaseRingtoneActivity.this instanceof RingtoneManager) {
                                    if (progressBar != null) {
                                        progressBar.setProgressMax(intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.duration", 0));
                                        progressBar.setProgress(intent.getIntExtra("com.calterix.ringtonemanagerbyrvsharedv.current_progress",0));
                                    }
                                }
                            break;
                        }
                    }
                }
            };
        }
    }
    /*ACTIVITY RECEIVER (END)*/

    public void closeCursor(Cursor cursor) {
        // Null-tolerant, and skips cursors that are already closed.
        if (cursor != null) {
            if (!cursor.isClosed()) cursor.close();
        }
    }

    /*UPDATE ADS (START)*/
    public void updateAds(boolean showBanner) {
        // A public, non-final entry point for ad updates; showAdBanner itself is final.
        showAdBanner(showBanner);
    }

    public final void showAdBanner(boolean showBanner) {
        // A banner is shown only when asked for and no purchase is active. It is looked up and
        // loaded only while adView is null, so repeated calls do not send another request.
        if (showBanner && !areAdsDisabled()) {
            if (adView == null) {
                adView = findViewById(R.id.adView);

                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                    adView.setAdListener(adListener);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }
        } else {
            // Hiding pauses, hides and destroys the banner and drops the reference, so a later
            // show looks the view up by id again.
            if (adView != null) {
                adView.pause();
                adView.setVisibility(View.GONE);
                adView.destroy();
                adView = null;
            }
            if (adStateListener != null) {
                adStateListener.onResult(false);
            }
        }
    }

    /**
     * With enabled false, nothing is created and interstitialAd keeps its previous value. An ad is
     * loaded once at setup, and again after each close unless a purchase has disabled ads.
     */
    public void initInterstitialAd(boolean enabled, String interstitialId) {
        if (enabled) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (!interstitialAd.isLoading() && !interstitialAd.isLoaded() && !areAdsDisabled()) {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }
            });
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    // Shows the interstitial on the first call and again once the counter has passed 3
    public void showInterstitialIfDue() {
        // Traced with an ad loaded each time: the first call shows it and the counter goes 0 to 1,
        // the next three calls only count to 2, 3 and 4, and the fifth call shows again, reaching
        // 5, which is reset to 0. With no ad loaded at 0, the counter stays 0 so the next call
        // tries again.
        if (adCounter == 0 || adCounter > 3) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter++;
            }
            if (adCounter > 3) {
                adCounter = 0;
            }
        } else {
            adCounter++;
        }
    }

    public void setTabsVisible(boolean visible) {
        // Passes the upgrade visibility to each tab that exists.
        if (firstTab != null) firstTab.setUpgradeVisible(visible);
        if (secondTab != null) secondTab.setUpgradeVisible(visible);
        if (thirdTab != null) thirdTab.setUpgradeVisible(visible);
        if (fourthTab != null) fourthTab.setUpgradeVisible(visible);
    }
    /*UPDATE ADS (END)*/

    public void setViewMargin(int marginSize, View view, boolean top) {
        // Sets the margin when the layout params support margins; otherwise it falls back to
        // padding, which zeroes the other three padding sides.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            if (top) {
                ((ViewGroup.MarginLayoutParams)params).topMargin = marginSize;
            } else {
                ((ViewGroup.MarginLayoutParams)params).bottomMargin = marginSize;
            }
        } else {
            if (top) {
                view.setPadding(0,marginSize,0,0);
            } else {
                view.setPadding(0,0,0, marginSize);
            }
        }
    }

    /**
     * Holds the dialog, request code and permissions so that, once the dialog is shown, its
     * buttons can dismiss it or request again with the same arguments.
     */
    public class PermissionDialogListener implements DialogInterface.OnShowListener {

        public final AlertDialog dialog;
        public final int requestCode;
        public final String[] permissions;

        public PermissionDialogListener(AlertDialog dialog, int requestCode, String[] permissions) {
            this.dialog = dialog;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // Setting the view click listeners
            // here replaces the builder's auto-dismissing ones, so the dialog closes only through
            // the two listeners below. getButton returns null before the dialog is shown, which is
            // why this runs in onShow.
            Button negativeButton = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // The Disallow button only closes the dialog; no permission is requested.
            negativeButton.setOnClickListener(new DismissClickListener(this));
            Button positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new RetryClickListener(this));
        }
    }

    /**
     * Dismisses the rationale dialog and nothing else.
     */
    public class DismissClickListener implements View.OnClickListener {

        public final PermissionDialogListener listener;

        public DismissClickListener(PermissionDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            this.listener.dialog.dismiss();
        }
    }

    /**
     * Dismisses the rationale dialog and requests the same permissions again under the same code.
     */
    public class RetryClickListener implements View.OnClickListener {

        public final PermissionDialogListener listener;

        public RetryClickListener(PermissionDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            this.listener.dialog.dismiss();
            // WRITE_SETTINGS cannot be granted through the runtime permission dialog, so code 14
            // goes through requestWriteSettings instead.
            if (this.listener.requestCode == 14) {
                BaseRingtoneActivity.this.requestWriteSettings();
            } else {
                BaseRingtoneActivity.this.requestAppPermissions(this.listener.permissions, this.listener.requestCode);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isNotificationPolicyGranted() {
        // Returns false when the notification service is unavailable. The policy check needs API
        // 23, hence the TargetApi note.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        boolean granted = false;
        if (notificationManager != null) {
            granted = notificationManager.isNotificationPolicyAccessGranted();
        }
        return granted;
    }

    /**
     * Listens for connectivity and Wi-Fi state changes. It registers nothing itself; onStart does
     * that.
     */
    public void initNetworkReceiver() {
        networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        networkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = null;
                NetworkInfo info = null;
                /*CONNECTIVITY MANAGER (START)*/
                manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                if (manager != null) {
                    info = manager.getActiveNetworkInfo();
                }
                /*CONNECTIVITY MANAGER (END)*/
                if (info != null && info.isConnected()) {
                    updateAds(!areAdsDisabled());
                }
            }
        };
    }

    public void pausePlayerOnBackground() {
        // Pauses only a playing controller, and marks the pause so onStart can resume it.
        if (musicPlayerController != null && musicPlayerController.isPlaying()) {
            resumePlayerPending = true;
            musicPlayerController.togglePlayPause();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void openNotificationPolicySettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        // Opens the policy access screen for this package; the return is handled under code 20 in
        // onActivityResult.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 20);
    }

    /**
     * Static helper used by the invite dialog's listener.
     */
    public static void launchInvite(BaseRingtoneActivity baseRingtoneActivity) {
        baseRingtoneActivity.sendInvite();
    }

    public static InterstitialAd getInterstitialAd(BaseRingtoneActivity baseRingtoneActivity) {
        return baseRingtoneActivity.interstitialAd;
    }

    /**
     * Both pending fields must be 0 or more. The type uses tab numbering, so 0, 1 and 2 become
     * alarm, notification and ringtone. Example: id 42 with type 1 sets item 42 as the default
     * notification. A type above 2 does nothing and leaves the pending values set.
     */
    public void applyDefaultResult() {
        setDefaultPending = false;
        if (pendingRingtoneId < 0 || pendingRingtoneType < 0) {
            showSnackbar(R.string.unable_to_set);
        } else {
            switch (pendingRingtoneType) {
                case 0:
                    setDefaultRingtone(android.media.RingtoneManager.TYPE_ALARM);
                    break;
                case 1:
                    setDefaultRingtone(android.media.RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 2:
                    setDefaultRingtone(android.media.RingtoneManager.TYPE_RINGTONE);
                    break;
            }
        }
    }

    //Set default alert
    public int pendingRingtoneId = -1;
    /**
     * -1 means nothing is pending; the values are filled before applyDefaultResult and reset by
     * setDefaultRingtone.
     */
    public int pendingRingtoneType = -1;
    public boolean setDefaultPending = false;

    public final void setDefaultRingtone(int ringtoneType) {
        // The item's content URI is the audio URI with the id appended, such as AUDIO_URI/42.
        Uri localUri = Uri.withAppendedPath(MediaQueryConstants.AUDIO_URI, String.valueOf(pendingRingtoneId));
        if (localUri != null) {
            ContentValues localContentValues = new ContentValues();
            switch (ringtoneType) {
                case android.media.RingtoneManager.TYPE_RINGTONE:
                    // The matching media-store flag is set on the item before it becomes the
                    // default; unknown types are marked as ringtones.
                    localContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    break;
                case android.media.RingtoneManager.TYPE_NOTIFICATION:
                    localContentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    break;
                case android.media.RingtoneManager.TYPE_ALARM:
                    localContentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                    break;
                default:
                    localContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    break;
            } if (localContentValues.size() == 0) {
                localContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            }
            int localInt = getContentResolver().update(localUri, localContentValues, null, null);
            // The default is changed only when the media-store update touched at least one row;
            // otherwise the type-specific error is shown.
            if (localInt > 0) {
                android.media.RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), ringtoneType, localUri);
                switch (ringtoneType) {
                    case android.media.RingtoneManager.TYPE_ALARM:
                        showSnackbar(R.string.successfully_set_as_default_alarm);
                        break;
                    case android.media.RingtoneManager.TYPE_NOTIFICATION:
                        showSnackbar(R.string.successfully_set_as_default_notification);
                        break;
                    case android.media.RingtoneManager.TYPE_RINGTONE:
                        showSnackbar(R.string.successfully_set_as_default_ringtone);
                        break;
                }
            } else {
                showSetDefaultError(ringtoneType);
            }
        } else {
            showSetDefaultError(ringtoneType);
        }
        // The pending selection is cleared on success and on failure, so a later call cannot reuse
        // a stale id.
        pendingRingtoneId = -1;
        pendingRingtoneType = -1;
    }

    public final void showSetDefaultError(int ringtoneType) {
        // Types other than alarm, notification and ringtone show no message.
        switch (ringtoneType) {
            case android.media.RingtoneManager.TYPE_ALARM:
                showSnackbar(R.string.unable_to_set_as_default_alarm);
                break;
            case android.media.RingtoneManager.TYPE_NOTIFICATION:
                showSnackbar(R.string.unable_to_set_as_default_notification);
                break;
            case android.media.RingtoneManager.TYPE_RINGTONE:
                showSnackbar(R.string.unable_to_set_as_default_ringtone);
                break;
        }
    }

    public void showPermissionRationale(String[] permissions, int messageId, int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert);
        builder.setMessage(messageId);
        // The buttons get null listeners here; PermissionDialogListener attaches the real handlers
        // once the dialog is shown, and requestCode and permissions travel with it for the retry.
        builder.setPositiveButton(R.string.allow, null);
        builder.setNegativeButton(R.string.disallow, null);
        AlertDialog dialog = builder.create();
        PermissionDialogListener listener = new PermissionDialogListener(
                dialog, requestCode, permissions);
        dialog.setOnShowListener(listener);
        dialog.show();
    }
}
