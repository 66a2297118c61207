/*
 * Shows contacts that have a phone number as a paged list, with an optional pinned row for the
 * device owner's profile. Intent extras set the ContactAdapter's options and decide whether that
 * profile row appears. Tapping the row opens ContactInfo, and returning from it makes onResume
 * show an interstitial. Contacts come from a MediaViewModel query observed by onChanged, which
 * attaches either the contact adapter or an empty-state adapter and stops the shimmer placeholder.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.ToggleCallback;
import app.media.library.MediaViewModel;
import app.media.library.SongRepository;
import app.ringtone.list.ContactAdapter;
import app.ringtone.list.EmptyAdapter;
import app.media.ItemEntry;
import app.media.MediaQueryConstants;

import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import com.facebook.shimmer.ShimmerFrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class Contact extends BaseRingtoneActivity implements ToggleCallback, Observer<PagedList<ItemEntry>>
{
  /**
   * These defaults hold only when there is no intent; initContactList otherwise reads extras,
   * where add_ringtone defaults to false.
   */
  public boolean openAdvanceRingtoneSystem = true;
  
  public boolean addRingtone = true;
  
  // set when the default contact was opened, so an interstitial follows on return
  public boolean defaultContactOpened = false;
  
  public RecyclerView recyclerView;
  
  public NestedScrollView scrollView;
  
  public LinearLayout defaultContactLayout;
  
  public ShimmerFrameLayout shimmerLayout;
  
  /**
   * Ringtone URI from the intent, handed to ContactAdapter unchanged; may be null.
   */
  public String assignRingtoneUri = null;
  
  public ContactAdapter contactAdapter;
  
  @Override
  public void onPermissionGranted()
  {
    initContactList();
  }
  
  /**
   * Returns {name, photo} from the first profile row, with the first column read as the name and
   * the second as the photo. A null name becomes default_contact_1, and the photo may be null. It
   * returns null when there is no cursor, no row, or any exception is thrown.
   */
  public String[] getProfileInfo()
  {
    Cursor cur = null;
    try
    {
      cur = getContentResolver().query(ContactsContract.Profile.CONTENT_URI, MediaQueryConstants.PHOTO_COLUMNS, null, null, null);
      if (cur != null && cur.moveToFirst())
      {
        String name = cur.getString(cur.getColumnIndex(MediaQueryConstants.PHOTO_COLUMNS[0]));
        String path = cur.getString(cur.getColumnIndex(MediaQueryConstants.PHOTO_COLUMNS[1]));
        String[] profileInfo = new String[2];
        if (name != null)
        {
          profileInfo[0] = name;
        }
        else
        {
          profileInfo[0] = getString(R.string.default_contact_1);
        }
        profileInfo[1] = path;
        cur.close();
        return profileInfo;
      }
      
      if (cur != null)
      {
        cur.close();
      }
    }
    catch (Exception ignored)
    {
      ignored.printStackTrace();
    }
    return null;
  }
  
  /**
   * Looks up views, so it must run after setContentView; it is reached from onCreate or from
   * onPermissionGranted.
   */
  public final void initContactList()
  {
    defaultContactLayout = (LinearLayout)findViewById(R.id.RV_Linearlayout1);
    defaultContactLayout.setVisibility(View.GONE);
    recyclerView = ((RecyclerView)findViewById(R.id.RV_RecyclerView));
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    Intent in = getIntent();
    if (in != null)
    {
      openAdvanceRingtoneSystem = in.getBooleanExtra("open_advance_ringtone_system", true);
      addRingtone = in.getBooleanExtra("add_ringtone", false);
      assignRingtoneUri = in.getStringExtra("assign_ringtone_uri");
      if (in.getBooleanExtra("display_default_contact", false))
      {
        final Intent intent = new Intent(this, ContactInfo.class);
        // Passes the ads-disabled flag on under the same "transition" extra this activity reads in
        // onCreate.
        intent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", areAdsDisabled());
        String[] profileInfo = getProfileInfo();
        String name = getString(R.string.default_contact_1);
        String photoUri = null;
        // Name and photo extras are added only when a profile row exists; otherwise ContactInfo
        // gets neither, and the row shows default_contact_1.
        if (profileInfo != null)
        {
          name = profileInfo[0];
          photoUri = profileInfo[1];
          intent.putExtra("contact_name", name);
          intent.putExtra("contact_photo", photoUri);
        }
        // Inflated against the container for its layout params but not attached; addView below
        // attaches it.
        View contactView = getLayoutInflater().inflate(R.layout.contact_recycler_list_item, defaultContactLayout, false);
        final CircleImageView photo = (CircleImageView) contactView.findViewById(R.id.RV_ImageView);
        // An unparsable photo uri falls back to the same photo.showLetter call used when there is no photo.
        if (photoUri != null)
        {
          try
          {
            Uri uri = Uri.parse(photoUri);
            if (uri != null)
            {
              photo.setImageURI(uri);
            }
            else
            {
              photo.showLetter(true, "1", 0x14, 1.6f, true, AppUtils.accentColor);
            }
          }
          catch (Exception e)
          {
            photo.showLetter(true, "1", 0x14, 1.6f, true, AppUtils.accentColor);
          }
        }
        else
        {
          photo.showLetter(true, "1", 20, 1.6f, true, AppUtils.accentColor);
        }
        AppCompatTextView nameText = (AppCompatTextView) contactView.findViewById(R.id.RV_TextView);
        nameText.setText(name);
        ConstraintLayout row = (ConstraintLayout) contactView.findViewById(R.id.RV_ConstraintLayout);
        row.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            defaultContactOpened = true;
            // The photo view is passed as the shared element for the transition into ContactInfo.
            startActivityWithTransition(photo, intent);
          }
        });
        defaultContactLayout.addView(contactView);
      }
    }
    
    // The view model is scoped to this activity through ViewModelProviders.
    MediaViewModel contactsModel = ViewModelProviders.of(this).get(MediaViewModel.class);
    // The adapter is attached before data arrives, so onChanged's instanceof check finds it and
    // only submits the list.
    contactAdapter = new ContactAdapter(this, assignRingtoneUri, openAdvanceRingtoneSystem, addRingtone);
    recyclerView.setAdapter(contactAdapter);
    // Only contacts with has_phone_number > 0, ordered by sort_key.
    contactsModel.setContacts(new SongRepository(getApplication().getContentResolver(), MediaQueryConstants.CONTACTS_URI, MediaQueryConstants.CONTACT_COLUMNS, "has_phone_number > 0", null, "sort_key"));
    contactsModel.contacts.observeForever(this);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contact);
    setupToolbar(0, getString(R.string.contacts), true, true, false);
    setSnackbarView((CoordinatorLayout)findViewById(R.id.RV_CoordinatorLayout));
    adsDisabled = getIntent().getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", false);
    adStateListener = this;
    scrollView = ((NestedScrollView)findViewById(R.id.RV_Nested_ScrollView));
    shimmerLayout = ((ShimmerFrameLayout)findViewById(R.id.RV_ShimmerLayout));
    // The shimmer runs until onChanged receives the first contact list.
    shimmerLayout.startShimmer();
    initNetworkReceiver();
    updateAds(!adsDisabled);
    initInterstitialAd(!adsDisabled, "YOUR_AD_UNIT_ID");
    // On Marshmallow and later, both the runtime permissions and the write-settings grant must be
    // present before the list loads here. onPermissionGranted loads the list but does not call
    // toggleAdvanceRingtoneService.
    if (AppUtils.isMarshmallowOrLater())
    {
      if (hasPermissions(ALL_PERMISSIONS))
      {
        if (canWriteSettings())
        {
          initContactList();
          toggleAdvanceRingtoneService(getApplicationContext());
        }
        else
        {
          requestWriteSettings();
        }
      }
      else
      {
        // Request code 15; once the permissions are granted, onPermissionGranted loads the list.
        requestAppPermissions(ALL_PERMISSIONS, 15);
      }
    }
    else
    {
      initContactList();
      toggleAdvanceRingtoneService(getApplicationContext());
    }
  }

@Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * The flag is cleared before the ad shows, so each visit to the profile row gives at most one
   * interstitial on return.
   */
  @Override
  public void onResume() {
      super.onResume();

      if (defaultContactOpened) {
          defaultContactOpened = false;
          showInterstitialIfDue();
      }
  }
/**
 * The margin goes on the scroll view, which holds both the profile row and the list.
 */
@Override
public void onResult(boolean adsVisible) {
    if (adsVisible) {
        final int adHeight = getResources().getDimensionPixelSize(R.dimen.admob_padding);
        setViewMargin(adHeight, scrollView, false);
        return;
    }
    setViewMargin(0, scrollView, false);
}

  /**
   * A non-empty list goes to the contact adapter, which is reattached, and created if null, when
   * another adapter such as the empty one is in place. An empty or null list shows EmptyAdapter
   * instead. The shimmer is stopped only while it is still visible, so later lists skip that step.
   */
  @Override
  public void onChanged(PagedList<ItemEntry> contacts)
  {
    if (contacts != null && contacts.size() > 0)
    {
      if (recyclerView.getAdapter() instanceof ContactAdapter)
      {
        contactAdapter.submitList(contacts);
      }
      else
      {
        if (contactAdapter == null)
        {
          contactAdapter = new ContactAdapter(this, assignRingtoneUri, openAdvanceRingtoneSystem, addRingtone);
        }
        recyclerView.setAdapter(contactAdapter);
        contactAdapter.submitList(contacts);
      }
    }
    else
    {
      defaultContactLayout.setVisibility(View.GONE);
      EmptyAdapter emptyAdapter = new EmptyAdapter(this, R.string.contact_list_empty, R.drawable.contact_list_empty);
      recyclerView.setAdapter(emptyAdapter);
    }
    defaultContactLayout.setVisibility(View.VISIBLE);

    if (shimmerLayout.getVisibility() == View.VISIBLE)
    {
      shimmerLayout.stopShimmer();
          shimmerLayout.setVisibility(View.GONE);
    }
  }
}
