/*
 * Shows one contact's phone numbers, email addresses and ringtone settings, and edits how that
 * contact rings. Without a contact id, the same screen edits the device default ringtone under the
 * key "-1". Once permissions are held, onPermissionGranted starts an async chain: a phone query,
 * then an email query, and buildEmailRows then adds the ringtone sections in a fixed order;
 * deliver routes each result by its token. Settings persist in one SevenRecord per key through the
 * ringtone DAO. Ringtone choices are written to the contact row and flagged as ringtones in
 * MediaStore.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static app.util.AppUtils.accentColor;
import static app.util.AppUtils.darkColor;
import static app.util.AppUtils.dpToPx;
import static app.util.AppUtils.getHourOffset;
import static app.util.AppUtils.isJellyBeanMr1OrLater;
import static app.util.AppUtils.isLollipopOrLater;
import static app.util.AppUtils.isMarshmallowOrLater;
import static app.util.AppUtils.isPieOrLater;
import static app.util.AppUtils.primaryColor;
import static app.media.MediaQueryConstants.AUDIO_URI;
import static app.media.MediaQueryConstants.CONTACTS_URI;
import static app.media.MediaQueryConstants.CONTACT_RINGTONE_COLUMNS;
import static app.media.MediaQueryConstants.ID_TITLE_COLUMNS;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import app.data.db.SevenRecord;
import app.query.CursorCallback;
import app.query.CursorQueryTask;
import app.query.TitleLookupTask;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.ToggleCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance receives clicks, the enable switch, async cursor results and title lookups; view
 * ids and tokens tell the sources apart.
 */
public class ContactInfo extends BaseRingtoneActivity implements ToggleCallback, View.OnClickListener, CursorCallback, CompoundButton.OnCheckedChangeListener, TitleLookupTask.TitlesCallback
    {
    /**
     * Indexed by the integer Phone.TYPE, so position must equal the type value: 2 gives MOBILE and
     * 0 gives CUSTOM; the array covers types 0 to 20.
     */
    public static final String[] phoneTypeLabels = new String[]{"CUSTOM", "HOME", "MOBILE", "WORK", "FAX_WORK", "FAX_HOME", "PAGER", "OTHER", "CALLBACK", "CAR", "COMPANY_MAIN", "ISDN", "MAIN", "OTHER_FAX", "RADIO", "TELEX", "TTY_TDD", "WORK_MOBILE", "WORK_PAGER", "ASSISTANT", "MMS"};
    /**
     * Indexed by Email.TYPE the same way: 1 gives HOME, 2 WORK, 4 MOBILE.
     */
    public static final String[] emailTypeLabels = new String[]{"CUSTOM", "HOME", "WORK", "OTHER", "MOBILE"};
    /**
     * Columns read back by buildPhoneRows; emailProjection below serves buildEmailRows.
     */
    public static final String[] phoneProjection = new String[]{Phone.NUMBER, Phone.TYPE};
    public static final String[] emailProjection = new String[]{Email.DATA, Email.TYPE};
    public NestedScrollView scrollView;
    /**
     * Ringtone rows built later than the listeners that touch them, so every use checks for null
     * first.
     */
    public RelativeLayout ringtoneTypeLayout, defaultRingtoneLayout, advanceLayout, updateLayout;
    public AppCompatTextView ringtoneTypeView, titleView, advanceValueView;
    /**
     * Kept so onDestroy can cancel any that are still running.
     */
    public CursorQueryTask phoneQueryTask, emailQueryTask, ringtoneQueryTask;
    public TitleLookupTask advanceRingtoneTask;
    public CoordinatorLayout coordinatorLayout;
    /**
     * pendingSongId holds a media id waiting for write-settings access. initialRingtoneUri
     * comes from the ringtone_uri extra.
     */
    public String contactId, ringtoneUri, ringtoneTitle = "", pendingSongId = null, initialRingtoneUri = null;
    /**
     * Always one element: the contact id, or "-1" for the device default. It serves as the SQL
     * argument and as the DAO key, and is parsed to an int for the record's six field.
     */
    public String[] selectionArgs;
    public int primaryTextColor, secondaryTextColor;
    public RelativeLayout.LayoutParams iconParams, subtitleParams, textParams;
    public ViewGroup.LayoutParams rowParams;
    public ViewGroup.MarginLayoutParams dividerParams;
    public SwitchCompat customSwitch, volumeSwitch, advanceSwitch;
    public LinearLayout container, advanceRow;
    public MyApplication app;
    /**
     * Row picked in the cursor-backed ringtone dialog; -1 means none, and it is reset to -1 after
     * each Set.
     */
    public int selectedPosition = -1;
    /**
     * True when the contact already has a custom ringtone or one was passed in; the
     * default-ringtone path sets it true. It decides which rows start enabled.
     */
    public boolean hasRingtone = false;

    @Override
    public void onCreate(final Bundle savedInstanceState)
        {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        if (isLollipopOrLater())
            {
            setTheme(R.style.RVLightThemeTransparent);
            }
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        contactId = intent.getStringExtra("contact_id");
        final String contactName = intent.getStringExtra("contact_name");
        setContentView(R.layout.contact_info);
        app = (MyApplication) getApplication();
        final AppCompatImageView contactPhotoView = (AppCompatImageView) findViewById(R.id.RV_ImageView);
        // Named so a shared-element transition from the launching screen can land on this photo.
        ViewCompat.setTransitionName(contactPhotoView, "my_transition1");
        // With an id, the photo loads from the contact's content URI plus "/" and the id;
        // otherwise it loads from a photo URI passed as an extra, which may be null and then shows
        // the placeholder.
        if (contactId != null)
            {
            loadContactPhoto(contactPhotoView, ContactsContract.Contacts.CONTENT_URI.toString() + "/" + contactId);
            }
        else
            {
            final String contactPhoto = intent.getStringExtra("contact_photo");
            loadContactPhoto(contactPhotoView, contactPhoto);
            }
        setupToolbar(0, "", true, false, false);
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.RV_CollapsingToolbar);
        collapsingToolbarLayout.setBackgroundColor(primaryColor);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setStatusBarScrimColor(darkColor);
        collapsingToolbarLayout.setContentScrimColor(primaryColor);
        primaryTextColor = ContextCompat.getColor(getApplicationContext(), R.color.abc_primary_text_material_light);
        secondaryTextColor = ContextCompat.getColor(getApplicationContext(), R.color.abc_secondary_text_material_light);
        if (contactName != null)
            {
            collapsingToolbarLayout.setTitle(contactName);
            }
        else
            {
            collapsingToolbarLayout.setTitle(getString(R.string.default_contact));
            }
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.RV_CoordinatorLayout);
        setSnackbarView(coordinatorLayout);
        try
            {
            // In landscape the collapsing title is hidden and the scroll view overlaps the header
            // by the image height plus 10 pixels. The casts assume the layout's behaviors; any
            // failure is printed and the default layout stays.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                collapsingToolbarLayout.setTitleEnabled(false);
                final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.RV_Nested_ScrollView);
                final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) scrollView.getLayoutParams();
                final AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) params.getBehavior();
                if (behavior != null)
                    {
                    behavior.setOverlayTop(getResources().getDimensionPixelSize(R.dimen.rv_collapse_imageview_height) + 10);
                    }
                }
            }
        catch (final Exception e)
            {
            e.printStackTrace();
            }
        container = (LinearLayout) findViewById(R.id.RV_LinearLayout);
        // Must run before any section builder, since every row shares these params objects.
        initLayoutParams();
        // This extra carries whether ads are off. openAdvanceRingtoneSelect passes areAdsDisabled
        // under the same key.
        adsDisabled = intent.getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", false);
        adStateListener = this;
        scrollView = (NestedScrollView) findViewById(R.id.RV_Nested_ScrollView);
        initNetworkReceiver();
        updateAds(!adsDisabled);
        initialRingtoneUri = intent.getStringExtra("ringtone_uri");
        // On Marshmallow and later the page is built only after runtime permissions (request code
        // 15) and write-settings access are held; older versions build it at once.
        // onPermissionGranted is the one entry point that fills the page.
        if (isMarshmallowOrLater())
            {
            if (hasPermissions(ALL_PERMISSIONS))
                {
                if (canWriteSettings())
                    {
                    onPermissionGranted();
                    }
                else
                    {
                    requestWriteSettings();
                    }
                }
            else
                {
                requestAppPermissions(ALL_PERMISSIONS, 15);
                }
            }
        else
            {
            onPermissionGranted();
            }
        }

    @Override
    public void onDestroy()
        {
        super.onDestroy();
        // Only tasks still in RUNNING state are cancelled; cancel(true) allows the worker thread
        // to be interrupted.
        if (phoneQueryTask != null && phoneQueryTask.getStatus() == AsyncTask.Status.RUNNING)
            {
            phoneQueryTask.cancel(true);
            }
        if (emailQueryTask != null && emailQueryTask.getStatus() == AsyncTask.Status.RUNNING)
            {
            emailQueryTask.cancel(true);
            }
        if (ringtoneQueryTask != null && ringtoneQueryTask.getStatus() == AsyncTask.Status.RUNNING)
            {
            ringtoneQueryTask.cancel(true);
            }
        if (advanceRingtoneTask != null && advanceRingtoneTask.getStatus() == AsyncTask.Status.RUNNING)
            {
            advanceRingtoneTask.cancel(true);
            }
        }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
        {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home)
            {
            finish();
            return true;
            }
        return super.onOptionsItemSelected(item);
        }

    @Override
    public void onPermissionGranted()
        {
        // setCustomRingtone sets this flag when an assignment was deferred, and pendingSongId
        // then holds the media id. The flag is cleared before the retry; the retry sets it again
        // through setCustomRingtone.
        if (setDefaultPending)
            {
            setDefaultPending = false;
            if (setCustomRingtone(String.valueOf(pendingSongId)))
                {
                // On success both ringtone labels show the title read from AUDIO_URI plus the
                // parked id.
                final Uri ringtoneUri = Uri.withAppendedPath(AUDIO_URI, String.valueOf(pendingSongId));
                loadRingtoneTitle(ringtoneUri);
                }
            }
        else
            {
            // Contact path: the current custom ringtone is read synchronously, then the phone
            // query starts the async chain that ends with buildEmailRows building the ringtone
            // sections.
            if (contactId != null)
                {
                selectionArgs = new String[]{contactId};
                ringtoneUri = queryContactRingtone(selectionArgs);
                hasRingtone = ringtoneUri != null || initialRingtoneUri != null;
                queryPhoneNumbers();
                }
            else
                {
                // Default path, keyed "-1": no contact rows and no enable switch. The
                // default-ringtone row shows the system ringtone, and the volume and advanced
                // sections follow directly.
                hasRingtone = true;
                selectionArgs = new String[]{"-1"};
                final Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                if (defaultRingtoneUri != null)
                    {
                    buildDefaultRingtoneRow(defaultRingtoneUri.toString());
                    }
                else
                    {
                    buildDefaultRingtoneRow((String) null);
                    }
                buildVolumeSection();
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The same preference gates the ringtone picker in onClick; when it is set, a
                // notice dialog replaces the advanced section.
                if (!preferences.getBoolean("rv_disable_advance_ringtone", false))
                    {
                    buildAdvanceRingtoneSection();
                    }
                else
                    {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.alert);
                    builder.setMessage(R.string.advance_ringtone_system_disabled);
                    builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
                        {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which)
                            {
                            dialogInterface.dismiss();
                            }
                        });
                    final AlertDialog alert = builder.create();
                    alert.show();
                    }
                }
            }
        // Runs on every call, including the retry branch.
        toggleAdvanceRingtoneService(getApplicationContext());
        }

    public final void buildVolumeSection()
        {
        // Reads the volume fields: thirteen above zero means enabled, fifteen above zero means
        // muted, and fourteen is the stored level, with -1 for none.
        final SevenRecord entry = app.getDatabase().getRingtoneDao().findSevenById((selectionArgs[0]));
        int ringingVolume = -1;
        boolean volumeEnabled = false, muted = false;
        if (entry != null)
            {
            volumeEnabled = entry.getThirteen() > 0;
            muted = entry.getFifteen() > 0;
            ringingVolume = entry.getFourteen();
            }
        // With no record (level -1, disabled), the dialog starts from the device's current ring
        // stream level, e.g. 5. A stored level is kept even when disabled.
        if (!volumeEnabled && ringingVolume == -1)
            {
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null)
                {
                ringingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                }
            }
        container.addView(createDivider());
        final TextView textView = new AppCompatTextView(this);
        textView.setText(R.string.enable_ringer_volume_for_this_contact);
        textView.setTextSize(14);
        textView.setTextColor(accentColor);
        if (isJellyBeanMr1OrLater())
            {
            textView.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        else
            {
            textView.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        textView.setMaxLines(1);
        final LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.rv_switch_textview, container, false);
        linearLayout.setId(R.id.RVSwitchLayout);
        final AppCompatTextView appCompatTextView = (AppCompatTextView) linearLayout.findViewById(R.id.RV_TextView);
        appCompatTextView.setTextColor(primaryTextColor);
        appCompatTextView.setText(R.string.enable_ringer_volume);
        final ImageView imageView = (ImageView) linearLayout.findViewById(R.id.RV_ImageView);
        imageView.setImageResource(R.drawable.ic_volume_up_white);
        imageView.setColorFilter(accentColor);
        // Tapping the row flips the switch, which then goes through the switch listener below.
        linearLayout.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(final View v)
                {
                /** emulate checked change */
                volumeSwitch.setChecked(!volumeSwitch.isChecked());
                }
            });
        volumeSwitch = (SwitchCompat) linearLayout.findViewById(R.id.RV_Switch);
        // The checked state is set before the listener is attached, so restoring it does not pop
        // the dialog.
        volumeSwitch.setChecked(volumeEnabled);
        // Level and mute are captured once here, so every later dialog opens with these values
        // rather than the last saved ones.
        final int finalRingingVolume = ringingVolume;
        final boolean finalMuted = muted;
        volumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked)
                {
                showVolumeDialog(isChecked, finalRingingVolume, finalMuted);
                }
            });
        // Header text first, then the switch row, after the divider added above.
        container.addView(textView);
        container.addView(linearLayout);
        }

    public final void restoreCustomRingtone()
        {
        // Applies a ringtone URI handed in by the launching screen: its media id is looked up, the
        // switches are checked and the id is stored.
        if (initialRingtoneUri != null)
            {
            try
                {
                final Uri ringtoneUri = Uri.parse(initialRingtoneUri);
                final Cursor cursor = getContentResolver().query(ringtoneUri, ID_TITLE_COLUMNS, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                    {
                    // ID_TITLE_COLUMNS[0] is the id column; the cursor is closed before any UI
                    // work.
                    final long id = cursor.getLong(cursor.getColumnIndex(ID_TITLE_COLUMNS[0]));
                    cursor.close();
                    try
                        {
                        // Checking the enable switch can fire onCheckedChanged, which skips
                        // saveRingtoneSelection because initialRingtoneUri is set, so the save
                        // below is the one that records the id.
                        if (customSwitch != null)
                            {
                            customSwitch.setChecked(true);
                            }
                        // Still null when buildEmailRows calls this, since the advanced section is
                        // built afterwards; that section sets its switch from initialRingtoneUri
                        // instead.
                        if (advanceSwitch != null)
                            {
                            advanceSwitch.setChecked(true);
                            }
                        }
                    finally
                        {
                        // Placed in finally so the selection is stored even if a switch listener
                        // throws.
                        saveRingtoneSelection(true, id);
                        }
                    showSnackbar(R.string.successfully_add_ringtone_to_ar_sys);
                    }
                else
                    {
                    closeCursor(cursor);
                    }
                }
            catch (final Exception ignored)
                {
                }
            }
        }

    public final void showRingtoneTypeDialog()
        {
        // Without ads all four rule types are offered; choosing 2 saves the type and then opens
        // the interval picker.
        if (areAdsDisabled())
            {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ringtone_type);
            builder.setItems(R.array.ringtone_type_array, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                    {
                    if (ringtoneTypeView != null)
                        {
                        ringtoneTypeView.setText(getRingtoneTypeLabel(which));
                        }
                    saveRingtoneType(which);
                    if (which == 2)
                        {
                        dialog.dismiss();
                        showIntervalPicker();
                        }
                    else
                        {
                        dialog.dismiss();
                        }
                    // Rule 1 on Pie or later, for a real contact, also shows a call-log warning.
                    if (which == 1 && isPieOrLater() && contactId != null && !contactId.equals("-1"))
                        {
                        showSnackbar(R.string.call_log_warn);
                        }
                    }
                });
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which)
                    {
                    dialogInterface.dismiss();
                    }
                });
            builder.show();
            }
        else
            {
            // With ads, only positions 0 and 1 are enabled in the adapter; any other position
            // shows a not-available snackbar instead of saving.
            final ArrayList<Integer> enabledPositions = new ArrayList<>();
            enabledPositions.add(0);
            enabledPositions.add(1);
            final ChoiceAdapter adapter = new ChoiceAdapter(this, R.layout.rv_single_choice_selector, android.R.id.text1, getResources().getStringArray(R.array.ringtone_type_array2), enabledPositions);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ringtone_type);
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                    {
                    dialog.dismiss();
                    }
                });
            builder.setAdapter(adapter, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                    {
                    if (which == 0 || which == 1)
                        {
                        if (ringtoneTypeView != null)
                            {
                            ringtoneTypeView.setText(getRingtoneTypeLabel(which));
                            }
                        saveRingtoneType(which);
                        if (which == 1 && isPieOrLater() && contactId != null && !contactId.equals("-1"))
                            {
                            showSnackbar(R.string.call_log_warn);
                            }
                        }
                    else
                        {
                        showSnackbar(R.string.feature_not_available);
                        }
                    }
                });
            builder.show();
            }
        }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
        {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12 comes from openAdvanceRingtoneSelect; the returned URI's title refreshes both
        // ringtone labels.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK && data != null)
            {
            final Uri ringtoneUri = data.getData();
            if (ringtoneUri != null)
                {
                loadRingtoneTitle(ringtoneUri);
                }
            }
        }

    /**
     * Needs a non-blank stored id list. The stored index is passed along so the dialog can
     * preselect the current song; results arrive in deliver.
     */
    public final void loadAdvanceRingtoneList()
        {
        // Reads the stored id list (seven) and the current index (eight) for this key.
        final SevenRecord entry = app.getDatabase().getRingtoneDao().findSevenById((selectionArgs[0]));
        String ringtones = null;
        int ringtoneIndex = -1;
        if (entry != null)
            {
            ringtones = entry.getSeven();
            ringtoneIndex = entry.getEight();
            }
        if (ringtones != null && ringtones.trim().length() > 0)
            {
            advanceRingtoneTask = new TitleLookupTask(getContentResolver(), ringtones, this, ringtoneIndex);
            advanceRingtoneTask.execute();
            }
        else
            {
            showSnackbar(R.string.unable_to_get_advance_ringtone_list);
            }
        }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked)
        {
        // Every ringtone row follows the switch. Each may be null when this fires from
        // buildEnableRingtoneSection, because the advanced rows are built later.
        if (defaultRingtoneLayout != null)
            {
            defaultRingtoneLayout.setEnabled(isChecked);
            }
        if (advanceRow != null)
            {
            advanceRow.setEnabled(isChecked);
            }
        if (advanceLayout != null)
            {
            advanceLayout.setEnabled(isChecked);
            }
        if (updateLayout != null)
            {
            updateLayout.setEnabled(isChecked);
            }
        if (ringtoneTypeLayout != null)
            {
            ringtoneTypeLayout.setEnabled(isChecked);
            }
        // Keeps customSwitch in step when this runs for another button; setting the same state
        // again does not fire the listener.
        if (customSwitch != null)
            {
            customSwitch.setChecked(isChecked);
            }
        updateRingtoneLabels(isChecked);
        // With a launch URI present, restoreCustomRingtone does the saving, so a toggle here does
        // not overwrite it with no song.
        if (initialRingtoneUri == null)
            {
            saveRingtoneSelection(isChecked, -1);
            }
        // Off greys the advanced switch and clears the contact's custom ringtone, so the contact
        // rings with the default. On flags the stored song as a ringtone again.
        if (!isChecked)
            {
            if (advanceSwitch != null)
                {
                advanceSwitch.setEnabled(false);
                }
            updateContactRingtone((String) null);
            }
        else
            {
            if (advanceSwitch != null)
                {
                advanceSwitch.setEnabled(true);
                }
            try
                {
                // A stored index outside the id list throws JSONException, which is printed here.
                applyContactRingtone();
                }
            catch (final JSONException e)
                {
                e.printStackTrace();
                }
            }
        }

    public final void updateRingtoneLabels(final boolean isChecked)
        {
        // Shows only a generic on/off label; the real title is written later by loadRingtoneTitle
        // or the choice dialog.
        if (isChecked)
            {
            if (titleView != null)
                {
                titleView.setText(R.string.custom_ringtone);
                }
            if (advanceValueView != null)
                {
                advanceValueView.setText(R.string.custom_ringtone);
                }
            }
        else
            {
            if (titleView != null)
                {
                titleView.setText(R.string.default_ringtone);
                }
            if (advanceValueView != null)
                {
                advanceValueView.setText(R.string.default_ringtone);
                }
            }
        }

    @Override
    public void onClick(final View view)
        {
        switch (view.getId())
            {
            case R.id.RVSwitchLayout:
                // Tapping the enable row flips the switch, which runs onCheckedChanged.
                customSwitch.setChecked(!customSwitch.isChecked());
                break;
            case R.id.RVHandleDefaultRingtoneLayout:
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // With the advanced system turned off by preference, tapping the ringtone row does
                // nothing.
                if (!preferences.getBoolean("rv_disable_advance_ringtone", false))
                    {
                    loadRingtones();
                    }
                break;
            case R.id.RVAdvanceRingtoneLayout:
                loadAdvanceRingtoneList();
                break;
            case R.id.RVUpdateNewRingtonesLayout:
                openAdvanceRingtoneSelect();
                break;
            case R.id.RVRingtoneTypeLayout:
                showRingtoneTypeDialog();
                break;
            // Phone and email rows share this id. Their tag holds the action and the shown text,
            // so {"call", number} opens the dialer with "tel:" plus that number.
            case R.id.RV_ConstraintLayout:
                final String[] action = (String[]) view.getTag();
                if (action[0].equals("call"))
                    {
                    try
                        {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("tel:" + action[1]));
                        startActivity(intent);
                        }
                    catch (final Exception e)
                        {
                        // Any start failure, such as no app to handle the intent, shows a
                        // snackbar.
                        showSnackbar(R.string.unable_to_perform_action);
                        }
                    }
                else if (action[0].equals("email"))
                    {
                    try
                        {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("mailto:" + action[1]));
                        startActivity(intent);
                        }
                    catch (final Exception e)
                        {
                        showSnackbar(R.string.unable_to_perform_action);
                        }
                    }
                break;
            }
        }

    public final void loadRingtones()
        {
        // Lists every audio item flagged as a ringtone, sorted by title key. The cursor arrives in
        // deliver with token 3 and feeds showRingtoneChoiceDialog.
        ringtoneQueryTask = new CursorQueryTask(getContentResolver(), AUDIO_URI, ID_TITLE_COLUMNS, "is_ringtone > 0", null, "title_key", this, 3);
        ringtoneQueryTask.execute();
        }

    public final void initLayoutParams()
        {
        // These instances are shared by many views, so changing a rule here changes every row that
        // uses it.
        iconParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        iconParams.addRule(CENTER_VERTICAL);
        subtitleParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Subtitles sit below the sibling with RV_TextView_Reference_Id, which is why each row's
        // title view takes that id.
        subtitleParams.addRule(BELOW, R.id.RV_TextView_Reference_Id);
        textParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rowParams = new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Dividers are 1dp high, inset from the left by the second list padding.
        dividerParams = new ViewGroup.MarginLayoutParams(MATCH_PARENT, dpToPx(1, getApplicationContext()));
        dividerParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two);
        }

    public final View createDivider()
        {
        // Each call makes a new view, because a view can have only one parent.
        final View view = new View(this);
        view.setLayoutParams(dividerParams);
        view.setBackgroundColor(accentColor);
        return view;
        }

    public final void loadDefaultRingtone()
        {
        // Finds the media id of the device's current default ringtone and flags it as a ringtone;
        // with no default set, it does nothing.
        final Uri uri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        if (uri == null)
            {
            return;
            }
        final Cursor cursor = getContentResolver().query(uri, ID_TITLE_COLUMNS, null, null, null);
        if (cursor != null && cursor.moveToFirst())
            {
            markRingtoneById(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
            }
        closeCursor(cursor);
        }

    public final void buildDefaultRingtoneRow(final String uri)
        {
        // The uri is the contact's custom ringtone or the system default; null shows the
        // default-ringtone label.
        defaultRingtoneLayout = new RelativeLayout(this);
        defaultRingtoneLayout.setLayoutParams(rowParams);
        // Enabled only when a ringtone exists or one was passed in; onCheckedChanged later makes
        // it follow the enable switch.
        defaultRingtoneLayout.setEnabled(hasRingtone || initialRingtoneUri != null);
        defaultRingtoneLayout.setId(R.id.RVHandleDefaultRingtoneLayout);
        final AppCompatImageView imageView = new AppCompatImageView(this);
        imageView.setLayoutParams(iconParams);
        imageView.setPadding(dpToPx(16, getApplicationContext()), 0, 0, 0);
        if (!isJellyBeanMr1OrLater())
            {
            imageView.setPadding(dpToPx(16, getApplicationContext()), 0, 0, 0);
            }
        else
            {
            imageView.setPaddingRelative(dpToPx(16, getApplicationContext()), 0, 0, 0);
            }
        imageView.setImageResource(R.drawable.ic_music_note_white);
        imageView.setColorFilter(accentColor);
        titleView = new AppCompatTextView(this);
        // The same id is used by title views in other rows; RelativeLayout rules resolve it among
        // this row's children only.
        titleView.setId(R.id.RV_TextView_Reference_Id);
        titleView.setLayoutParams(textParams);
        if (!isJellyBeanMr1OrLater())
            {
            titleView.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), dpToPx(30, getApplicationContext()), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        else
            {
            titleView.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), dpToPx(30, getApplicationContext()), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        titleView.setTextColor(secondaryTextColor);
        titleView.setTextSize(14);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(1);
        titleView.setSingleLine();
        // loadRingtoneTitle writes ringtoneTitle and titleView, so titleView must already be
        // assigned, as it is above.
        if (uri != null)
            {
            loadRingtoneTitle(Uri.parse(uri));
            }
        else
            {
            ringtoneTitle = getString(R.string.default_ringtone);
            titleView.setText(ringtoneTitle);
            }
        final RelativeLayout.LayoutParams chevronParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        chevronParams.addRule(CENTER_VERTICAL);
        chevronParams.addRule(ALIGN_PARENT_RIGHT);
        final AppCompatImageView chevron = new AppCompatImageView(this);
        chevron.setLayoutParams(chevronParams);
        if (!isJellyBeanMr1OrLater())
            {
            chevron.setPadding(0, 0, dpToPx(16, getApplicationContext()), 0);
            }
        else
            {
            chevron.setPaddingRelative(0, 0, dpToPx(16, getApplicationContext()), 0);
            }
        chevron.setImageResource(R.drawable.ic_chevron_right_white);
        chevron.setColorFilter(accentColor);
        defaultRingtoneLayout.addView(imageView);
        defaultRingtoneLayout.addView(titleView);
        defaultRingtoneLayout.addView(chevron);
        // Clicks reach onClick under RVHandleDefaultRingtoneLayout, which opens the ringtone list.
        defaultRingtoneLayout.setOnClickListener(this);
        container.addView(defaultRingtoneLayout);
        }

    public final void buildEnableRingtoneSection()
        {
        container.addView(createDivider());
        final TextView textView = new AppCompatTextView(this);
        textView.setTextColor(accentColor);
        textView.setText(R.string.enable_disable_ringtone_for_this_contact);
        textView.setTextSize(14);
        if (!isJellyBeanMr1OrLater())
            {
            textView.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        else
            {
            textView.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        textView.setMaxLines(1);
        final LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.rv_switch_textview, container, false);
        linearLayout.setId(R.id.RVSwitchLayout);
        final AppCompatTextView appCompatTextView = (AppCompatTextView) linearLayout.findViewById(R.id.RV_TextView);
        appCompatTextView.setTextColor(primaryTextColor);
        appCompatTextView.setText(R.string.enable_ringtone_for_this_contact);
        final ImageView imageView = (ImageView) linearLayout.findViewById(R.id.RV_ImageView);
        imageView.setColorFilter(accentColor);
        linearLayout.setOnClickListener(this);
        // The listener is attached before the initial state is set. A true start therefore runs
        // onCheckedChanged at once, which enables rows, flags the stored ringtone and may save the
        // selection. A false start changes nothing and fires nothing.
        customSwitch = (SwitchCompat) linearLayout.findViewById(R.id.RV_Switch);
        customSwitch.setOnCheckedChangeListener(this);
        customSwitch.setChecked(hasRingtone || initialRingtoneUri != null);
        container.addView(textView);
        container.addView(linearLayout);
        }

    public final void buildAdvanceRingtoneSection()
        {
        container.addView(createDivider());
        final TextView textView = new AppCompatTextView(this);
        textView.setTextColor(accentColor);
        textView.setText(R.string.advance_ringtone_system_settings);
        textView.setTextSize(14);
        textView.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        textView.setMaxLines(1);
        // Reads ten (above zero means the advanced system is on), nine (the rule type), and the id
        // list with its index to show the current song's title.
        final SevenRecord entry = app.getDatabase().getRingtoneDao().findSevenById(selectionArgs[0]);
        boolean hasRingtones = false;
        String ringtones = null;
        int ringtoneType = 0;
        if (entry != null)
            {
            hasRingtones = entry.getTen() > 0;
            ringtoneType = entry.getNine();
            if (hasRingtones)
                {
                ringtones = entry.getSeven();
                if (ringtones != null)
                    {
                    try
                        {
                        // Example: seven "[101,205]" with eight 1 reads the title at
                        // AUDIO_URI/205. A bad index or bad JSON is printed, and the previous
                        // title stays.
                        final JSONArray ringtoneArray = new JSONArray(ringtones);
                        final Uri uri = Uri.withAppendedPath(AUDIO_URI, String.valueOf(ringtoneArray.getLong(entry.getEight())));
                        final String title = queryRingtoneTitle(uri);
                        if (title != null)
                            {
                            ringtoneTitle = title;
                            }
                        }
                    catch (final Exception e)
                        {
                        e.printStackTrace();
                        }
                    }
                }
            }
        advanceRow = (LinearLayout) getLayoutInflater().inflate(R.layout.rv_switch_textview, container, false);
        advanceRow.setEnabled(hasRingtone || initialRingtoneUri != null);
        final AppCompatTextView appCompatTextView = (AppCompatTextView) advanceRow.findViewById(R.id.RV_TextView);
        appCompatTextView.setTextColor(primaryTextColor);
        appCompatTextView.setText(R.string.enable_advance_ringtone);
        final ImageView imageView = (ImageView) advanceRow.findViewById(R.id.RV_ImageView);
        imageView.setColorFilter(accentColor);
        // The record's flag overrides the enabled state set above: when the flag is on, the row is
        // active; otherwise it follows hasRingtone.
        if (!hasRingtones)
            {
            advanceRow.setEnabled(hasRingtone);
            }
        else
            {
            advanceRow.setEnabled(true);
            }
        advanceSwitch = (SwitchCompat) advanceRow.findViewById(R.id.RV_Switch);
        advanceRow.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(final View v)
                {
                advanceSwitch.setChecked(!advanceSwitch.isChecked());
                }
            });
        advanceLayout = new RelativeLayout(this);
        advanceLayout.setId(R.id.RVAdvanceRingtoneLayout);
        advanceLayout.setLayoutParams(rowParams);
        final AppCompatImageView imageView2 = new AppCompatImageView(this);
        imageView2.setLayoutParams(iconParams);
        if (!isJellyBeanMr1OrLater())
            {
            imageView2.setPadding(dpToPx(16, getApplicationContext()), 0, 0, 0);
            }
        else
            {
            imageView2.setPaddingRelative(dpToPx(16, getApplicationContext()), 0, 0, 0);
            }
        imageView2.setImageResource(R.drawable.ic_music_note_white);
        imageView2.setColorFilter(accentColor);
        advanceValueView = new AppCompatTextView(this);
        advanceValueView.setId(R.id.RV_TextView_Reference_Id);
        advanceValueView.setLayoutParams(textParams);
        if (!isJellyBeanMr1OrLater())
            {
            advanceValueView.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), dpToPx(30, getApplicationContext()), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        else
            {
            advanceValueView.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), dpToPx(30, getApplicationContext()), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        advanceValueView.setTextIsSelectable(false);
        advanceValueView.setTextColor(secondaryTextColor);
        advanceValueView.setTextSize(14);
        advanceValueView.setEllipsize(TextUtils.TruncateAt.END);
        advanceValueView.setMaxLines(1);
        advanceValueView.setSingleLine();
        advanceValueView.setText(ringtoneTitle);
        if (titleView != null)
            {
            titleView.setText(ringtoneTitle);
            }
        final RelativeLayout.LayoutParams chevronParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        chevronParams.addRule(CENTER_VERTICAL);
        chevronParams.addRule(ALIGN_PARENT_RIGHT);
        final AppCompatImageView imageView4 = new AppCompatImageView(this);
        imageView4.setLayoutParams(chevronParams);
        if (!isJellyBeanMr1OrLater())
            {
            imageView4.setPadding(0, 0, dpToPx(16, getApplicationContext()), 0);
            }
        else
            {
            imageView4.setPaddingRelative(0, 0, dpToPx(16, getApplicationContext()), 0);
            }
        imageView4.setImageResource(R.drawable.ic_chevron_right_white);
        imageView4.setColorFilter(accentColor);
        advanceLayout.addView(imageView2);
        advanceLayout.addView(advanceValueView);
        advanceLayout.addView(imageView4);
        advanceLayout.setOnClickListener(this);
        advanceLayout.setEnabled(hasRingtone || initialRingtoneUri != null);
        updateLayout = new RelativeLayout(this);
        updateLayout.setId(R.id.RVUpdateNewRingtonesLayout);
        updateLayout.setLayoutParams(rowParams);
        final AppCompatImageView imageView5 = new AppCompatImageView(this);
        imageView5.setLayoutParams(iconParams);
        if (!isJellyBeanMr1OrLater())
            {
            imageView5.setPadding(dpToPx(16, getApplicationContext()), 0, 0, 0);
            }
        else
            {
            imageView5.setPaddingRelative(dpToPx(16, getApplicationContext()), 0, 0, 0);
            }
        imageView5.setImageResource(R.drawable.ic_music_note_white);
        imageView5.setColorFilter(accentColor);
        final TextView titleView2 = new AppCompatTextView(this);
        titleView2.setId(R.id.RV_TextView_Reference_Id);
        titleView2.setLayoutParams(textParams);
        if (!isJellyBeanMr1OrLater())
            {
            titleView2.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), dpToPx(30, getApplicationContext()), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        else
            {
            titleView2.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), dpToPx(30, getApplicationContext()), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        titleView2.setTextColor(secondaryTextColor);
        titleView2.setTextSize(14);
        titleView2.setEllipsize(TextUtils.TruncateAt.END);
        titleView2.setMaxLines(1);
        titleView2.setSingleLine();
        titleView2.setText(R.string.update_ringtone_system);
        final AppCompatImageView imageView7 = new AppCompatImageView(this);
        imageView7.setLayoutParams(chevronParams);
        if (!isJellyBeanMr1OrLater())
            {
            imageView7.setPadding(0, 0, dpToPx(16, getApplicationContext()), 0);
            }
        else
            {
            imageView7.setPaddingRelative(0, 0, dpToPx(16, getApplicationContext()), 0);
            }
        imageView7.setImageResource(R.drawable.ic_chevron_right_white);
        imageView7.setColorFilter(accentColor);
        updateLayout.addView(imageView5);
        updateLayout.addView(titleView2);
        updateLayout.addView(imageView7);
        updateLayout.setOnClickListener(this);
        updateLayout.setEnabled(hasRingtone || initialRingtoneUri != null);
        final TextView textView2 = new AppCompatTextView(this);
        textView2.setTextColor(accentColor);
        textView2.setText(R.string.ringtone_type);
        textView2.setTextSize(14);
        textView2.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        textView2.setSingleLine();
        textView2.setMaxLines(1);
        ringtoneTypeLayout = new RelativeLayout(this);
        ringtoneTypeLayout.setId(R.id.RVRingtoneTypeLayout);
        ringtoneTypeLayout.setLayoutParams(rowParams);
        ringtoneTypeView = new AppCompatTextView(this);
        ringtoneTypeView.setId(R.id.RV_TextView_Reference_Id);
        ringtoneTypeView.setLayoutParams(textParams);
        if (!isJellyBeanMr1OrLater())
            {
            ringtoneTypeView.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), dpToPx(30, getApplicationContext()), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        else
            {
            ringtoneTypeView.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), dpToPx(30, getApplicationContext()), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
            }
        ringtoneTypeView.setTextIsSelectable(false);
        ringtoneTypeView.setTextColor(secondaryTextColor);
        ringtoneTypeView.setTextSize(14);
        ringtoneTypeView.setEllipsize(TextUtils.TruncateAt.END);
        ringtoneTypeView.setMaxLines(1);
        ringtoneTypeView.setSingleLine();
        ringtoneTypeView.setText(getRingtoneTypeLabel(ringtoneType));
        final AppCompatImageView imageView9 = new AppCompatImageView(this);
        imageView9.setLayoutParams(chevronParams);
        if (!isJellyBeanMr1OrLater())
            {
            imageView9.setPadding(0, 0, dpToPx(16, getApplicationContext()), 0);
            }
        else
            {
            imageView9.setPaddingRelative(0, 0, dpToPx(16, getApplicationContext()), 0);
            }
        imageView9.setImageResource(R.drawable.ic_chevron_right_white);
        imageView9.setColorFilter(accentColor);
        ringtoneTypeLayout.addView(ringtoneTypeView);
        ringtoneTypeLayout.addView(imageView9);
        ringtoneTypeLayout.setOnClickListener(this);
        // The rule row starts active only when the stored flag is on; the switch listener changes
        // it afterwards.
        ringtoneTypeLayout.setEnabled(hasRingtones);
        // Toggling enables the three advanced rows and writes the ten flag, the same field that
        // the enable switch's save writes.
        advanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked)
                {
                advanceLayout.setEnabled(isChecked);
                updateLayout.setEnabled(isChecked);
                ringtoneTypeLayout.setEnabled(isChecked);
                saveEnabledState(isChecked);
                }
            });
        // Set after the listener, so a true start enables the rows and saves the flag. With a
        // ringtone, the switch starts from the record's flag or a launch URI; without one, only a
        // launch URI turns it on.
        if (hasRingtone)
            {
            advanceSwitch.setChecked(hasRingtones || initialRingtoneUri != null);
            }
        else
            {
            advanceSwitch.setChecked(initialRingtoneUri != null);
            }
        // Container order: header, switch row, divider, current song row, divider, update row,
        // divider, rule header, rule row.
        container.addView(textView);
        container.addView(advanceRow);
        container.addView(createDivider());
        container.addView(advanceLayout);
        container.addView(createDivider());
        container.addView(updateLayout);
        container.addView(createDivider());
        container.addView(textView2);
        container.addView(ringtoneTypeLayout);
        }

    public final String queryContactRingtone(final String[] selectionArgs)
        {
        // Synchronous lookup on the calling thread. It returns the first matching row's ringtone
        // column, or null when no row matches or the value is null.
        Cursor cursor = null;
        final String selection = Contacts._ID + " = ?";
        cursor = getContentResolver().query(CONTACTS_URI, CONTACT_RINGTONE_COLUMNS, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst())
            {
            final String ringtoneUri = cursor.getString(cursor.getColumnIndex(CONTACT_RINGTONE_COLUMNS[0]));
            cursor.close();
            return ringtoneUri;
            }
        else
            {
            closeCursor(cursor);
            }
        return null;
        }

    public final void queryPhoneNumbers()
        {
        // Token 1 routes the result through deliver to buildPhoneRows.
        phoneQueryTask = new CursorQueryTask(getContentResolver(), Phone.CONTENT_URI, phoneProjection, Phone.CONTACT_ID + " = ?", selectionArgs, null, this, 1);
        phoneQueryTask.execute();
        }

    public final void applyContactRingtone() throws JSONException
        {
        // With no record or no id list, the device default is flagged; otherwise the song at the
        // stored index is flagged. Example: "[101,205]" with index 0 flags 101.
        final SevenRecord entry = app.getDatabase().getRingtoneDao().findSevenById(selectionArgs[0]);
        if (entry == null)
            {
            loadDefaultRingtone();
            }
        else
            {
            if (entry.getSeven() == null)
                {
                loadDefaultRingtone();
                }
            else
                {
                if (entry.getSeven() != null)
                    {
                    final JSONArray songIds = new JSONArray(entry.getSeven());
                    markRingtoneById(String.valueOf(songIds.getLong(entry.getEight())));
                    }
                else
                    {
                    loadDefaultRingtone();
                    }
                }
            }
        }

    public final String formatPhoneNumber(final String number)
        {
        // Lollipop and later format for the default locale's country; older versions use the
        // single-argument form.
        return isLollipopOrLater() ? PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry()) : PhoneNumberUtils.formatNumber(number);
        }

    public final void buildPhoneRows(final Cursor cursor)
        {
        int rowCount = 0;
        if (cursor != null && cursor.moveToFirst())
            {
            do
                {
                // Every contact row gets RV_ConstraintLayout as its id, which is how onClick
                // recognises call and email rows.
                final RelativeLayout relativeLayout = new RelativeLayout(this);
                relativeLayout.setLayoutParams(rowParams);
                relativeLayout.setId(R.id.RV_ConstraintLayout);
                // Only the first row carries the call icon, so further numbers line up beneath it
                // without repeating it.
                if (rowCount == 0)
                    {
                    final AppCompatImageView imageView = new AppCompatImageView(this);
                    imageView.setLayoutParams(iconParams);
                    if (!isJellyBeanMr1OrLater())
                        {
                        imageView.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), 0, 0, 0);
                        }
                    else
                        {
                        imageView.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_one), 0, 0, 0);
                        }
                    imageView.setImageResource(R.drawable.ic_call_black);
                    imageView.setColorFilter(accentColor);
                    relativeLayout.addView(imageView);
                    }
                // A local view, separate from the titleView field used by the ringtone rows.
                final AppCompatTextView titleView = new AppCompatTextView(this);
                titleView.setId(R.id.RV_TextView_Reference_Id);
                titleView.setLayoutParams(textParams);
                if (!isJellyBeanMr1OrLater())
                    {
                    titleView.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), 0, 0);
                    }
                else
                    {
                    titleView.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), 0, 0);
                    }
                titleView.setTextIsSelectable(true);
                titleView.setTextColor(primaryTextColor);
                titleView.setTextSize(16);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setMaxLines(1);
                titleView.setSingleLine();
                titleView.setText(formatPhoneNumber(cursor.getString(cursor.getColumnIndex(Phone.NUMBER))));
                final TextView textView = new AppCompatTextView(this);
                textView.setId(R.id.RV_TextView_Reference1_Id);
                textView.setLayoutParams(subtitleParams);
                if (!isJellyBeanMr1OrLater())
                    {
                    textView.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), 0, 0, getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
                    }
                else
                    {
                    textView.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), 0, 0, getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
                    }
                textView.setTextColor(secondaryTextColor);
                textView.setTextSize(14);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setMaxLines(1);
                textView.setSingleLine();
                // The type label is taken by position from phoneTypeLabels.
                textView.setText(phoneTypeLabels[cursor.getInt(cursor.getColumnIndex(Phone.TYPE))]);
                relativeLayout.addView(titleView);
                relativeLayout.addView(textView);
                // The tag stores the formatted text, which onClick uses to build the tel: URI.
                relativeLayout.setTag(new String[]{"call", titleView.getText().toString()});
                relativeLayout.setOnClickListener(this);
                container.addView(relativeLayout);
                rowCount++;
                }
            while (cursor.moveToNext());
            cursor.close();
            // One divider after the whole block, added only when there was at least one number.
            container.addView(createDivider());
            }
        else
            {
            closeCursor(cursor);
            }
        // Runs even when no numbers were found, so the chain always continues to emails with token
        // 2. Phone.CONTACT_ID names the contact_id column that email rows also carry.
        emailQueryTask = new CursorQueryTask(getContentResolver(), Email.CONTENT_URI, emailProjection, Phone.CONTACT_ID + " = ?", selectionArgs, null, this, 2);
        emailQueryTask.execute();
        }

    public final void saveRingtoneSelection(final boolean isChecked, long songId)
        {
        // Records the on/off flag (ten) for the key and, when songId is not -1, merges the song
        // into the stored id list; -1 means only the flag changes.
        final SevenRecord entry = app.getDatabase().getRingtoneDao().findSevenById(selectionArgs[0]);
        if (entry != null)
            {
            entry.setSix(Integer.valueOf(selectionArgs[0]));
            entry.setTen(isChecked ? 1 : 0);
            app.getDatabase().getRingtoneDao().updateSeven(entry);
            if (songId != -1)
                {
                final String storedIds = entry.getSeven();
                // An empty list makes the song its only entry.
                if (storedIds == null || storedIds.trim().length() <= 0)
                    {
                    entry.setSeven(new JSONArray().put(songId).toString());
                    }
                else
                    {
                    try
                        {
                        // Existing list: the song at the current index is set as the ringtone, and
                        // the new id is appended only when a launch URI exists. Example:
                        // "[101,205]", index 1 and songId 300 with a URI set 205 and store
                        // "[101,205,300]".
                        final JSONArray ringtones = new JSONArray(storedIds);
                        setAsRingtone(ringtones.getLong(entry.getEight()));
                        if (songId != -1 && initialRingtoneUri != null)
                            {
                            ringtones.put(songId);
                            entry.setSeven(ringtones.toString());
                            }
                        }
                    catch (final JSONException e)
                        {
                        e.printStackTrace();
                        // Unparsable stored JSON is replaced by a list holding just the new id.
                        entry.setSeven(new JSONArray().put(songId).toString());
                        }
                    }
                }
            // This second write stores the list changes made above.
            app.getDatabase().getRingtoneDao().updateSeven(entry);
            }
        else
            {
            // New record: thirteen 0, fourteen -1 and fifteen 0 match what buildVolumeSection
            // reads as no volume setting. setAsRingtone acts only when its media update changes a
            // row.
            final SevenRecord entry1 = new SevenRecord();
            entry1.setSix(Integer.valueOf(selectionArgs[0]));
            entry1.setTen(isChecked ? 1 : 0);
            if (songId != -1)
                {
                entry1.setSeven(new JSONArray().put(songId).toString());
                }
            setAsRingtone(songId);
            entry1.setThirteen(0);
            entry1.setFourteen(-1);
            entry1.setFifteen(0);
            app.getDatabase().getRingtoneDao().insertSeven(entry1);
            }
        }

    public final void saveEnabledState(final boolean isChecked)
        {
        // On an existing record only the ten flag changes; a new record gets the same volume
        // defaults as the other inserts.
        final SevenRecord entry = app.getDatabase().getRingtoneDao().findSevenById(selectionArgs[0]);
        if (entry != null)
            {
            entry.setSix(Integer.valueOf(selectionArgs[0]));
            entry.setTen(isChecked ? 1 : 0);
            app.getDatabase().getRingtoneDao().updateSeven(entry);
            }
        else
            {
            final SevenRecord record = new SevenRecord();
            record.setTen(isChecked ? 1 : 0);
            record.setSix(Integer.valueOf(selectionArgs[0]));
            record.setThirteen(0);
            record.setFourteen(-1);
            record.setFifteen(0);
            app.getDatabase().getRingtoneDao().insertSeven(record);
            }
        }

    public final void markRingtoneById(final String songId)
        {
        final JSONArray songIds = new JSONArray();
        // The id must be numeric, or Long.valueOf throws NumberFormatException.
        songIds.put(Long.valueOf(songId));
        markRingtones(songIds);
        }

    public final int getRingtoneTypeLabel(final int ringtoneType)
        {
        // Maps the stored rule (the nine field) to its label; unknown values, including negatives,
        // show the default label.
        switch (ringtoneType)
            {
            case 0:
                return R.string.default_text;
            case 1:
                return R.string.change_after_every_call;
            case 2:
                return R.string.change_at_specific_interval;
            case 3:
                return R.string.change_every_day;
            default:
                return R.string.default_text;
            }
        }

    public final void showVolumeDialog(final boolean isChecked, final int ringingVolume, final boolean muted)
        {
        if (isChecked)
            {
            // Switched on: the dialog starts at the captured level, with the seek bar at 0 when
            // the level is -1, and its max set to the ring stream's maximum. Values are saved only
            // through Update.
            final View dialogView = getLayoutInflater().inflate(R.layout.night_mode_volume_set, container, false);
            final AppCompatSeekBar seekBar = (AppCompatSeekBar) dialogView.findViewById(R.id.RV_SeekBar);
            final AppCompatTextView valueTextView = (AppCompatTextView) dialogView.findViewById(R.id.RV_TextView1);
            valueTextView.setTextColor(secondaryTextColor);
            valueTextView.setText(String.valueOf(ringingVolume));
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null)
                {
                final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                seekBar.setMax(maxVolume);
                seekBar.setProgress(ringingVolume == -1 ? 0 : ringingVolume);
                }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
                    {
                    valueTextView.setText(String.valueOf(progress));
                    }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar)
                    {
                    }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar)
                    {
                    }
                });
            final AppCompatCheckedTextView checkedTextView = (AppCompatCheckedTextView) dialogView.findViewById(R.id.RV_CheckedTextView);
            checkedTextView.setChecked(muted);
            // Checking mute disables the seek bar; the level is still saved as shown.
            checkedTextView.setOnClickListener(new View.OnClickListener()
                {
                @Override
                public void onClick(final View v)
                    {
                    checkedTextView.setChecked(!checkedTextView.isChecked());
                    seekBar.setEnabled(!checkedTextView.isChecked());
                    }
                });
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.set_ringing_volume);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                    {
                    dialog.dismiss();
                    saveVolumeState(true, seekBar.getProgress(), checkedTextView.isChecked());
                    }
                });
            final AlertDialog alert = builder.create();
            alert.show();
            }
        else
            {
            // Switched off: saves the flag cleared and mute off, keeping the captured level.
            saveVolumeState(false, ringingVolume, false);
            }
        }

    public final void saveVolumeState(final boolean isChecked, final int volume, final boolean muted)
        {
        // Writes the level, the enabled flag and mute as 1 or 0; a new record takes the contact
        // key so later reads find it.
        final SevenRecord entry = app.getDatabase().getRingtoneDao().findSevenById(selectionArgs[0]);
        if (entry != null)
            {
            entry.setFourteen(volume);
            entry.setThirteen(isChecked ? 1 : 0);
            entry.setFifteen(muted ? 1 : 0);
            app.getDatabase().getRingtoneDao().updateSeven(entry);
            }
        else
            {
            final SevenRecord record = new SevenRecord();
            record.setSix(Integer.valueOf(selectionArgs[0]));
            record.setFourteen(volume);
            record.setThirteen(isChecked ? 1 : 0);
            record.setFifteen(muted ? 1 : 0);
            app.getDatabase().getRingtoneDao().insertSeven(record);
            }
        if (isChecked)
            {
            showSnackbar(R.string.custom_ringing_warning);
            }
        }

    @Override
    public void deliver(final Object data, final int token)
        {
        // Tokens: 1 phones, 2 emails, 3 ringtone list; any other token is ignored.
        if (token == 1)
            {
            buildPhoneRows((Cursor) data);
            }
        else if (token == 2)
            {
            buildEmailRows((Cursor) data);
            }
        else if (token == 3)
            {
            showRingtoneChoiceDialog((Cursor) data);
            }
        }

    public final void buildEmailRows(final Cursor cursor)
        {
        int rowCount = 0;
        if (cursor != null && cursor.moveToFirst())
            {
            do
                {
                final RelativeLayout relativeLayout = new RelativeLayout(this);
                relativeLayout.setLayoutParams(rowParams);
                relativeLayout.setId(R.id.RV_ConstraintLayout);
                // As with phones, only the first email row carries the icon.
                if (rowCount == 0)
                    {
                    final AppCompatImageView imageView = new AppCompatImageView(this);
                    imageView.setLayoutParams(iconParams);
                    if (!isJellyBeanMr1OrLater())
                        {
                        imageView.setPadding(dpToPx(16, getApplicationContext()), 0, 0, 0);
                        }
                    else
                        {
                        imageView.setPaddingRelative(dpToPx(16, getApplicationContext()), 0, 0, 0);
                        }
                    imageView.setImageResource(R.drawable.ic_email_white);
                    imageView.setColorFilter(accentColor);
                    relativeLayout.addView(imageView);
                    }
                final AppCompatTextView titleView = new AppCompatTextView(this);
                titleView.setId(R.id.RV_TextView_Reference_Id);
                titleView.setLayoutParams(textParams);
                if (!isJellyBeanMr1OrLater())
                    {
                    titleView.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), 0, 0);
                    }
                else
                    {
                    titleView.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), getResources().getDimensionPixelSize(R.dimen.rv_list_padding_top), 0, 0);
                    }
                titleView.setTextIsSelectable(true);
                titleView.setTextColor(primaryTextColor);
                titleView.setTextSize(16);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setMaxLines(1);
                titleView.setSingleLine();
                titleView.setText(cursor.getString(cursor.getColumnIndex(Email.DATA)));
                final TextView textView = new AppCompatTextView(this);
                textView.setId(R.id.RV_TextView_Reference1_Id);
                textView.setLayoutParams(subtitleParams);
                if (!isJellyBeanMr1OrLater())
                    {
                    textView.setPadding(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), 0, 0, getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
                    }
                else
                    {
                    textView.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.rv_list_padding_left_two), 0, 0, getResources().getDimensionPixelSize(R.dimen.rv_list_padding_bottom));
                    }
                textView.setTextColor(secondaryTextColor);
                textView.setTextSize(14);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setMaxLines(1);
                textView.setSingleLine();
                // The type label is taken by position from emailTypeLabels.
                textView.setText(emailTypeLabels[cursor.getInt(cursor.getColumnIndex(Email.TYPE))]);
                relativeLayout.addView(titleView);
                relativeLayout.addView(textView);
                // The tag holds the address, which onClick turns into a mailto: URI.
                relativeLayout.setTag(new String[]{"email", titleView.getText().toString()});
                relativeLayout.setOnClickListener(this);
                container.addView(relativeLayout);
                rowCount++;
                }
            while (cursor.moveToNext());
            cursor.close();
            container.addView(createDivider());
            }
        else
            {
            closeCursor(cursor);
            }
        // The ringtone sections are built only here, after the email result, so they land below
        // the contact rows. restoreCustomRingtone must follow buildEnableRingtoneSection because
        // it needs customSwitch.
        buildDefaultRingtoneRow(ringtoneUri);
        buildVolumeSection();
        buildEnableRingtoneSection();
        restoreCustomRingtone();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!preferences.getBoolean("rv_disable_advance_ringtone", false))
            {
            buildAdvanceRingtoneSection();
            }
        else
            {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alert);
            builder.setMessage(R.string.advance_ringtone_system_disabled);
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which)
                    {
                    dialogInterface.dismiss();
                    }
                });
            final AlertDialog alert = builder.create();
            alert.show();
            }
        }

    public final void showRingtoneChoiceDialog(final Cursor cursor)
        {
        if (cursor != null && cursor.moveToFirst())
            {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.set_custom_ringtone);
            // A cursor-backed list shows the title column with nothing preselected; a tap only
            // records the position.
            builder.setSingleChoiceItems(cursor, -1, ID_TITLE_COLUMNS[1], new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                    {
                    selectedPosition = which;
                    }
                });
            builder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                    {
                    // With no tap, position -1 makes moveToPosition fail, so Set just closes the
                    // dialog.
                    if (cursor.moveToPosition(selectedPosition))
                        {
                        selectedPosition = -1;
                        // Real contact: the song is assigned through setCustomRingtone, which may
                        // defer until write-settings access is granted and still returns true. Key
                        // "-1": the song becomes the system default ringtone.
                        if (!selectionArgs[0].equals("-1"))
                            {
                            final String id = cursor.getString(cursor.getColumnIndex(ID_TITLE_COLUMNS[0]));
                            if (setCustomRingtone(id))
                                {
                                final String title = cursor.getString(cursor.getColumnIndex(ID_TITLE_COLUMNS[1]));
                                if (titleView != null)
                                    {
                                    titleView.setText(title);
                                    }
                                if (advanceValueView != null)
                                    {
                                    advanceValueView.setText(title);
                                    }
                                markRingtoneById(id);
                                }
                            }
                        else
                            {
                            final String id = cursor.getString(cursor.getColumnIndex(ID_TITLE_COLUMNS[0]));
                            final Uri uri = Uri.withAppendedPath(AUDIO_URI, id);
                            if (uri != null)
                                {
                                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, uri);
                                final String title = cursor.getString(cursor.getColumnIndex(ID_TITLE_COLUMNS[1]));
                                if (titleView != null)
                                    {
                                    titleView.setText(title);
                                    }
                                if (advanceValueView != null)
                                    {
                                    advanceValueView.setText(title);
                                    }
                                markRingtoneById(id);
                                }
                            }
                        // Picking a single song turns off rotation: the advanced switch's listener
                        // writes the flag, or, without that section, the flag is written directly.
                        if (advanceSwitch != null)
                            {
                            if (advanceSwitch.isChecked())
                                {
                                advanceSwitch.setChecked(false);
                                showSnackbar(R.string.advance_ringtone_disabled);
                                }
                            }
                        else
                            {
                            saveEnabledState(false);
                            }
                        }
                    dialog.dismiss();
                    // The cursor is closed on Set, Cancel and dismiss; a null or empty cursor is
                    // closed at once and a snackbar is shown.
                    closeCursor(cursor);
                    }
                });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which)
                    {
                    dialogInterface.dismiss();
                    closeCursor(cursor);
                    }
                });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                @Override
                public void onDismiss(final DialogInterface dialogInterface)
                    {
                    closeCursor(cursor);
                    }
                });
            builder.show();
            }
        else
            {
            closeCursor(cursor);
            showSnackbar(R.string.default_ringtone_not_found);
            }
        }

    public final void saveRingtoneType(final int ringtoneType)
        {
        // Stores the rule in nine; a new record gets the volume defaults.
        final SevenRecord entry = app.getDatabase().getRingtoneDao().findSevenById((selectionArgs[0]));
        if (entry != null)
            {
            entry.setSix(Integer.valueOf(selectionArgs[0]));
            entry.setNine(ringtoneType);
            app.getDatabase().getRingtoneDao().updateSeven(entry);
            }
        else
            {
            final SevenRecord record = new SevenRecord();
            record.setSix(Integer.valueOf(selectionArgs[0]));
            record.setNine(ringtoneType);
            record.setThirteen(0);
            record.setFourteen(-1);
            record.setFifteen(0);
            app.getDatabase().getRingtoneDao().insertSeven(record);
            }
        }

    public final boolean setCustomRingtone(final String ringtone)
        {
        // This flag makes onPermissionGranted take the retry branch instead of building the page.
        setDefaultPending = true;
        if (isMarshmallowOrLater())
            {
            if (canWriteSettings())
                {
                return updateContactRingtone(ringtone);
                }
            // Without write-settings access, the media id is parked in pendingSongId and
            // setDefaultPending stays true, so onPermissionGranted retries with it later. A true
            // result here means deferred, not applied.
            pendingSongId = ringtone;
            canWriteSettings();
            return true;
            }
        // Before Marshmallow there is no write-settings check; the result is whether the contact
        // row was updated.
        return updateContactRingtone(ringtone);
        }

    public final boolean updateContactRingtone(final String ringtone)
        {
        // Non-null: stores the external audio URI for that media id, e.g. id 42 gives the external
        // media URI plus "/42". Null: writes null, removing the custom ringtone. Returns true when
        // at least one contact row changed, so key "-1" matches no contact.
        if (ringtone != null)
            {
            final Uri uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, ringtone);
            final ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
            final String whereClause = Contacts._ID + " = ?";
            return getContentResolver().update(Contacts.CONTENT_URI, contentValues, whereClause, selectionArgs) > 0;
            }
        else
            {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone);
            final String whereClause = Contacts._ID + " = ?";
            return getContentResolver().update(Contacts.CONTENT_URI, contentValues, whereClause, selectionArgs) > 0;
            }
        }

    public final void openAdvanceRingtoneSelect()
        {
        // Passes the key and the ad state under the extra key that onCreate reads; the result
        // returns to onActivityResult under request 12.
        if (selectionArgs[0] != null)
            {
            final Intent intent = new Intent(this, AdvanceRingtoneSelect.class);
            intent.putExtra("contact_id", selectionArgs[0]);
            intent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", areAdsDisabled());
            startActivityForResult(intent, 12);
            }
        }

    public final void markRingtones(final JSONArray songIds)
        {
        try
            {
            // One update per id sets IS_RINGTONE; a non-numeric entry throws, which stops the loop
            // and leaves the remaining ids unflagged.
            final int length = songIds.length();
            final ContentValues contentValues = new ContentValues();
            contentValues.put(Media.IS_RINGTONE, true);
            for (int index = 0; index < length; ++index)
                {
                final String whereClause = Media._ID + " = ?";
                final String[] selectionArgs = new String[]{String.valueOf(songIds.getLong(index))};
                getContentResolver().update(AUDIO_URI, contentValues, whereClause, selectionArgs);
                }
            }
        catch (final JSONException e)
            {
            e.printStackTrace();
            }
        }

    /**
     * A null URI shows the placeholder, and the loader callback onError sets it as well.
     */
    public final void loadContactPhoto(final ImageView imageView, final String imageUri)
        {
        if (imageUri != null)
            {
            // Loads asynchronously through the application's image loader; on success the loaded
            // image stays.
            app.getImageLoader().load(imageUri).into(imageView, new com.squareup.picasso.Callback()
                {
                @Override
                public void onError()
                    {
                    imageView.setImageResource(R.drawable.web_image);
                    }

                @Override
                public void onSuccess()
                    {
                    }
                });
            }
        else
            {
            imageView.setImageResource(R.drawable.web_image);
            }
        }

    /**
     * The interval ranges from 1 to 12 and is saved by saveInterval.
     */
    public final void showIntervalPicker()
        {
        final View view = getLayoutInflater().inflate(R.layout.time_picker, coordinatorLayout, false);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.RV_NumberPicker);
        picker.setMinValue(1);
        picker.setMaxValue(12);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.every);
        builder.setView(view);
        // Cancel saves nothing, but the interval rule type has already been saved by the caller.
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener()
            {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
                {
                final int interval = picker.getValue();
                dialog.dismiss();
                saveInterval(interval);
                }
            });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
                {
                dialog.dismiss();
                }
            });
        final AlertDialog alert = builder.create();
        alert.show();
        }

    public final String queryRingtoneTitle(final Uri contentUri)
        {
        // Returns the first row's title, or null for a null URI or no row; unlike
        // loadRingtoneTitle, it touches no views or fields.
        if (contentUri != null)
            {
            Cursor cursor = null;
            cursor = getContentResolver().query(contentUri, new String[]{Media.TITLE}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                {
                final String ringtoneTitle = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                if (!cursor.isClosed())
                    {
                    cursor.close();
                    }
                return ringtoneTitle;
                }
            else if (cursor != null && !cursor.isClosed())
                {
                cursor.close();
                }
            }
        return null;
        }

    public final void loadRingtoneTitle(final Uri contentUri)
        {
        try
            {
            Cursor cursor = null;
            final String[] columns = new String[]{Media.TITLE};
            cursor = getContentResolver().query(contentUri, columns, null, null, null);
            // With no row, it falls back to the custom-ringtone label; both labels then show
            // ringtoneTitle. Query failures are printed, and the labels keep their old text.
            if (cursor != null && cursor.moveToFirst())
                {
                ringtoneTitle = cursor.getString(cursor.getColumnIndex(columns[0]));
                cursor.close();
                }
            else
                {
                if (cursor != null && !cursor.isClosed())
                    {
                    cursor.close();
                    }
                ringtoneTitle = getString(R.string.custom_ringtone);
                }
            if (titleView != null)
                {
                titleView.setText(ringtoneTitle);
                }
            if (advanceValueView != null)
                {
                advanceValueView.setText(ringtoneTitle);
                }
            }
        catch (final Exception e)
            {
            e.printStackTrace();
            }
        }

    @Override
    public void deliver(final String[] ringtoneTitles, final int checkedPosition, final JSONArray ringtoneIds)
        {
        // Titles and ids line up by position; a null for either shows nothing.
        if (ringtoneTitles != null && ringtoneIds != null)
            {
            int selectedPosition = -1;
            // A negative stored index preselects the first song.
            if (checkedPosition < 0)
                {
                selectedPosition = 0;
                }
            else
                {
                selectedPosition = checkedPosition;
                }
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.change_ringtone);
            builder.setSingleChoiceItems(ringtoneTitles, selectedPosition, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                    {
                    dialog.dismiss();
                    try
                        {
                        // The tapped position becomes the new index and its id the ringtone. With
                        // ids [101,205], tapping the second title saves index 1 and sets 205.
                        saveTrackSelectionFor(which, ringtoneIds.getLong(which));
                        }
                    catch (final JSONException e)
                        {
                        e.printStackTrace();
                        }
                    }
                });
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                    {
                    dialog.dismiss();
                    }
                });
            builder.show();
            }
        }

    public final void saveTrackSelectionFor(final int selection, final long ringtoneId)
        {
        SevenRecord entry = app.getDatabase().getRingtoneDao().findSevenById(selectionArgs[0]);
        // Existing record: only the index changes and the list is kept. New record: the list holds
        // just this id, with the chosen position as its index.
        if (entry != null)
            {
            entry.setSix(Integer.valueOf(selectionArgs[0]));
            entry.setEight(selection);
            entry.setSix(Integer.valueOf(selectionArgs[0]));
            app.getDatabase().getRingtoneDao().updateSeven(entry);
            }
        else
            {
            entry = new SevenRecord();
            entry.setSix(Integer.valueOf(selectionArgs[0]));
            entry.setEight(selection);
            entry.setSeven(new JSONArray().put(ringtoneId).toString());
            entry.setThirteen(0);
            entry.setFourteen(-1);
            entry.setFifteen(0);
            app.getDatabase().getRingtoneDao().insertSeven(entry);
            }
        // setAsRingtone runs only when the write reports a changed row.
        if (app.getDatabase().getRingtoneDao().updateSeven(entry) > 0)
            {
            setAsRingtone(ringtoneId);
            }
        }

    public void setAsRingtone(final long ringtoneId)
        {
        final String whereClause = Media._ID + " = ?";
        final String[] selectionArgs = new String[]{String.valueOf(ringtoneId)};
        final ContentValues contentValues = new ContentValues();
        contentValues.put(Media.IS_RINGTONE, true);
        // Proceeds only if the media row was found and flagged. A true result from
        // setCustomRingtone, applied or deferred, refreshes the labels. False clears the pending
        // flag and tries the contact update directly, showing a snackbar if that also fails or
        // throws.
        if (getContentResolver().update(AUDIO_URI, contentValues, whereClause, selectionArgs) > 0)
            {
            if (setCustomRingtone(String.valueOf(ringtoneId)))
                {
                final Uri uri = Uri.withAppendedPath(AUDIO_URI, String.valueOf(ringtoneId));
                loadRingtoneTitle(uri);
                }
            else
                {
                try
                    {
                    setDefaultPending = false;
                    if (updateContactRingtone(String.valueOf(ringtoneId)))
                        {
                        final Uri uri = Uri.withAppendedPath(AUDIO_URI, String.valueOf(ringtoneId));
                        loadRingtoneTitle(uri);
                        }
                    else
                        {
                        showSnackbar(R.string.unable_to_assign_ringtone);
                        }
                    }
                catch (final Exception e)
                    {
                    showSnackbar(R.string.unable_to_assign_ringtone);
                    }
                }
            }
        }

    public final void saveInterval(final int interval)
        {
        // Stores the interval (1 to 12) in eleven and getHourOffset's result for it in twelve.
        final SevenRecord entry = app.getDatabase().getRingtoneDao().findSevenById((selectionArgs[0]));
        if (entry != null)
            {
            entry.setSix(Integer.valueOf(selectionArgs[0]));
            entry.setEleven(interval);
            entry.setTwelve(getHourOffset(interval));
            app.getDatabase().getRingtoneDao().updateSeven(entry);
            }
        else
            {
            final SevenRecord record = new SevenRecord();
            record.setSix(Integer.valueOf(selectionArgs[0]));
            record.setEleven(interval);
            record.setTwelve(getHourOffset(interval));
            record.setThirteen(0);
            record.setFourteen(-1);
            record.setFifteen(0);
            app.getDatabase().getRingtoneDao().insertSeven(record);
            }
        }

    @Override
    public void onResult(final boolean hasAdBanner)
        {
        // When a banner is shown, the scroll view gets the banner padding dimension as its margin;
        // otherwise the margin is zero.
        if (hasAdBanner)
            {
            setViewMargin(getResources().getDimensionPixelSize(R.dimen.admob_padding), scrollView, false);
            }
        else
            {
            setViewMargin(0, scrollView, false);
            }
        }

    /**
     * Rows are enabled only when their position is in the list, so [0,1] reports every later entry
     * as disabled.
     */
    public static class ChoiceAdapter extends ArrayAdapter<CharSequence>
        {
        public ArrayList<Integer> enabledPositions;

        public ChoiceAdapter(final Context context, final int resource, final int textViewResourceId, final CharSequence[] objects, final ArrayList<Integer> enabledPositions)
            {
            super(context, resource, textViewResourceId, objects);
            this.enabledPositions = enabledPositions;
            }

        @Override
        public boolean isEnabled(final int position)
            {
            return enabledPositions.contains(position);
            }

        @Override
        public long getItemId(final int position)
            {
            // Items come from a fixed array, so the position serves as a stable id.
            return position;
            }

        @Override
        public boolean hasStableIds()
            {
            return true;
            }
        }
    }
