/*
 * Lets the user pick several songs for one contact, named by the "contact_id" extra, and stores
 * them as a JSON array of song ids. Once permissions, and on Marshmallow and later the
 * write-settings grant, are present, loadSelectedRingtones reads the ids saved earlier, builds
 * RingtoneAdapter around them and observes the paged song list, which onChanged hands to the
 * adapter. Tapping Done checks how many songs are chosen and saves the JSON through
 * saveAdvanceRingtone, which also applies the first id as the contact's ringtone. It then sets the
 * result and runs SaveRingtonesTask to flag each chosen song as a ringtone; the task calls
 * deliver, which closes the activity.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.ToggleCallback;
import app.data.db.SevenRecord;
import app.media.library.MediaViewModel;
import app.media.library.SongRepository;
import app.media.MediaQueryConstants;
import app.model.FileEntry;
import app.query.ResultCallback;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvanceRingtoneSelect extends BaseRingtoneActivity
  implements ToggleCallback, Observer<PagedList<FileEntry>>, ResultCallback
{
  /**
   * Contact id from the intent; "-1" makes applyRingtone set the device default ringtone, and a
   * new database record stores it through Integer.parseInt, so it must be an integer string.
   */
  public String contactId;
  
  public RecyclerView recyclerView;
  
  public RingtoneAdapter adapter;
  
  public MyApplication app;
  
  /**
   * Stays null until loadSelectedRingtones runs; the adapter keeps this same list object, so
   * unticking a saved song in the list also removes its id here.
   */
  public ArrayList<Integer> savedIds = null;
  
  /**
   * Runs once the runtime permissions are held; on Marshmallow and later it still needs the
   * write-settings grant, otherwise it asks for it and returns without loading anything.
   */
  @Override
  public void onPermissionGranted()
  {
    if (AppUtils.isMarshmallowOrLater())
    {
      if (canWriteSettings())
      {
        loadSelectedRingtones();
        BaseRingtoneActivity.toggleAdvanceRingtoneService(getApplicationContext());
        return;
      } 
      requestWriteSettings();
      return;
    } 
    loadSelectedRingtones();
    BaseRingtoneActivity.toggleAdvanceRingtoneService(getApplicationContext());
  }

/**
 * Parses the stored JSON array, e.g. "[5,9]" gives savedIds [5, 9], since getString turns each
 * number element into text for parseInt. A JSON error stops parsing but keeps the ids read so far.
 * The adapter and observer setup sit in finally, so the list is attached even if the lookup or
 * parseInt throws, though the exception still leaves the method afterwards.
 */
public final void loadSelectedRingtones() {
    try {
        // A fresh list each call, so ids from an earlier load are never mixed in.
        savedIds = new ArrayList<Integer>();
        final SevenRecord savedRingtone = app.getDatabase().getRingtoneDao().findSevenById(contactId);
        if (savedRingtone != null) {
            final String data = savedRingtone.getSeven();
            if (data != null && data.trim().length() > 0) {
                try {
                    final JSONArray jsonArray = new JSONArray(data);
                    for (int size = jsonArray.length(), i = 0; i < size; ++i) {
                        savedIds.add(Integer.parseInt(jsonArray.getString(i)));
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    finally {
        final RingtoneAdapter ringtoneAdapter = new RingtoneAdapter(this, savedIds);
        adapter = ringtoneAdapter;
        recyclerView.setAdapter(ringtoneAdapter);
        // The view model comes straight from the application factory's create, not from a
        // ViewModelProvider store.
        final MediaViewModel mediaViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(MediaViewModel.class);
        // Queries every audio row for id and title, with no selection, ordered by "title_key".
        mediaViewModel.setSongTitles(new SongRepository(getApplicationContext().getContentResolver(), MediaQueryConstants.AUDIO_URI, MediaQueryConstants.ID_TITLE_COLUMNS, null, null, "title_key"));
        // observeForever is not tied to the activity lifecycle, so onChanged receives every new
        // paged list.
        mediaViewModel.songTitles.observeForever(this);
    }
}
  
  /**
   * Holds the checkable title view that the bind code reads and toggles.
   */
  public static class RingtoneViewHolder extends RecyclerView.ViewHolder
  {
    public AppCompatCheckedTextView titleView;
    
    public RingtoneViewHolder(View itemView)
    {
      super(itemView);
      titleView = ((AppCompatCheckedTextView)itemView.findViewById(android.R.id.text1));
    }
  }
  
  /**
   * Multi-choice song list. A row is shown checked when it was ticked in this session or its
   * id is among the saved ids.
   */
  public static class RingtoneAdapter extends PagedListAdapter<FileEntry, AdvanceRingtoneSelect.RingtoneViewHolder>
  {
    public BaseRingtoneActivity activity;
    
    // checked state per adapter position
    public SparseBooleanArray checkedPositions = new SparseBooleanArray();
    
    // positions checked in this session that were not saved before
    public ArrayList<Integer> selectedPositions = new ArrayList<>();

    // song ids saved earlier for the contact
    public ArrayList<Integer> ids;
    
    /**
     * Shared by the superclass constructor and by the adapter's own differ; an item keeps its row
     * when its id matches, and it is redrawn when equals reports a change.
     */
    public static DiffUtil.ItemCallback<FileEntry> DIFF_CALLBACK = new DiffUtil.ItemCallback<FileEntry>()
    {
      // Content check uses FileEntry.equals. The identity check compares id only.
      @Override
      public boolean areContentsTheSame(FileEntry oldItem, FileEntry newItem)
      {
        return oldItem.equals(newItem);
      }
      
      @Override
      public boolean areItemsTheSame(FileEntry oldItem, FileEntry newItem)
      {
        return oldItem.id == newItem.id;
      }
    };
    
    /**
     * Lists go to this differ rather than to the superclass, since submitList, getItemCount and
     * onBindViewHolder all go through it.
     */
    public AsyncPagedListDiffer<FileEntry> differ;
    
    public RingtoneAdapter(BaseRingtoneActivity activity, ArrayList<Integer> ids)
    {
      super(DIFF_CALLBACK);
      // Passing this adapter lets the differ send item-change notifications straight to it.
      differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);
      this.activity = activity;
      // A null list becomes an empty one; otherwise the caller's list is shared, not copied.
      if (ids != null)
      {
        this.ids = ids;
        return;
      } 
      this.ids = new ArrayList<>();
    }
    
    /**
     * Saved ids come first, then newly checked songs that are not already saved. Example: ids [5,
     * 9] plus new picks with ids 9 and 12 give [5, 9, 12]. The first element is later
     * applied as the ringtone.
     */
    public JSONArray getSelectedIdsJson()
    {
      JSONArray jsonArray = new JSONArray();
      // Saved ids are written as Long, the same type as entry.id, so the array holds only numbers.
      for (int i = 0, size = ids.size(); i < size; ++i) {
        jsonArray.put(Long.valueOf(ids.get(i)));
      }
      int i = 0;
      for (int size = selectedPositions.size(); i < size; ++i) {
        // Positions are turned back into entries when this runs; a position whose page is not
        // loaded yields null and is skipped.
        FileEntry entry = differ.getItem(selectedPositions.get(i));
        if (entry != null && !ids.contains((int)entry.id)) {
          jsonArray.put(entry.id);
        }
      }
      return jsonArray;
    }
    
    /**
     * SparseBooleanArray keeps keys set to false, so this is true once any row has been tapped,
     * even if it was later unticked.
     */
    public boolean hasSelection()
    {
      return (selectedPositions.size() > 0 || checkedPositions.size() > 0);
    }

    @Override 
    public int getItemCount() {
        return differ.getItemCount();
    }

/**
 * A row whose item has not loaded yet gets an empty title and id -1, which no saved id matches. A
 * row is ticked if it was ticked at this position in this session or its id is saved. The click
 * reads the tag rather than the bound arguments. Example: ids [5, 9], untick song 9 and tick it
 * again; ids becomes [5], its position goes into selectedPositions, and the JSON is [5, 9].
 */
@Override
    public void onBindViewHolder(RingtoneViewHolder holder, final int position) {
        FileEntry entry = differ.getItem(position);
        String songTitle = "";
        int songId = -1;
        if (entry != null) {
            songTitle = entry.title;
            songId = (int)entry.id;
        }
        holder.titleView.setText(songTitle);
        if (checkedPositions.get(position) || ids.contains(songId)) {
            holder.titleView.setChecked(true);
        } else {
            holder.titleView.setChecked(false);
        }
        // tag holds the song id and the adapter position
        holder.titleView.setTag(new int[] { songId, position });
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int[] array = (int[])view.getTag();
                holder.titleView.setChecked(!holder.titleView.isChecked());
                checkedPositions.put(array[1], holder.titleView.isChecked());
                // Only songs that are not saved are recorded by position, so getSelectedIdsJson
                // never adds a saved id twice.
                if (holder.titleView.isChecked() && !ids.contains(array[0])) {
                    selectedPositions.add(array[1]);
                } else {
                    selectedPositions.remove(Integer.valueOf(array[1]));
                    // Unticking a saved song drops its id from the shared list, so it is left out
                    // of the saved JSON.
                    if (ids.contains(array[0])) {
                        ids.remove(Integer.valueOf(array[0]));
                    }
                }
            }
        });
    }

    /**
     * Replaces PagedListAdapter.submitList so that pages reach the differ this adapter reads from.
     */
    public void submitList(final PagedList<FileEntry> list) {
        differ.submitList(list);
    }

    @Override 
    public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RingtoneViewHolder(activity.getLayoutInflater().inflate(R.layout.rv_multichoice_selector, parent, false));
    }
  }
  
  /**
   * Marks each song in the array as a ringtone in the media store off the main thread, then
   * notifies the listener on the main thread with a null result.
   */
  public static class SaveRingtonesTask extends AsyncTask<Void, Integer, Void>
  {
    public ResultCallback listener;
    
    public JSONArray songIds;
    
    public ContentResolver resolver;
    
    public SaveRingtonesTask(ContentResolver resolver, JSONArray array, ResultCallback ringtonesSavedListener)
    {
      this.resolver = resolver;
      songIds = array;
      listener = ringtonesSavedListener;
    }

@Override
    public Void doInBackground(final Void... params) {
        try {
            // A JSON error at index i stops the loop, so later ids are not flagged.
            for (int length = songIds.length(), i = 0; i < length; ++i) {
                final String[] selectionArgs = { String.valueOf(songIds.getLong(i)) };
                final ContentValues contentValues = new ContentValues();
                // "is_ringtone" is the media store audio column that marks a track as usable as a
                // ringtone.
                contentValues.put("is_ringtone", true);
                resolver.update(MediaQueryConstants.AUDIO_URI, contentValues, "_id = ?", selectionArgs);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

@Override
    public void onPostExecute(final Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            listener.deliver(null);
        }
    }
  }
  
  /**
   * The layout, toolbar, ads and list are set up before contactId is checked, so a missing extra
   * closes the activity only after that setup. Permissions are requested with code 15.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.advance_ringtone_list);
    app = (MyApplication) getApplication();
    setupToolbar(0, getString(R.string.select_advance_ringtones), true, true, false);
    setSnackbarView((CoordinatorLayout)findViewById(R.id.RV_CoordinatorLayout));
    contactId = getIntent().getStringExtra("contact_id");
    // The "transition" extra carries the ads-disabled flag; Contact fills it from areAdsDisabled.
    adsDisabled = getIntent().getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", false);
    adStateListener = this;
    recyclerView = ((RecyclerView)findViewById(R.id.RV_RecyclerView));
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    initNetworkReceiver();
    updateAds(!adsDisabled);
    if (contactId == null)
    {
      finish();
      return;
    } 
    if (AppUtils.isMarshmallowOrLater())
    {
      if (hasPermissions(ALL_PERMISSIONS))
      {
        onPermissionGranted();
        return;
      } 
      requestAppPermissions(ALL_PERMISSIONS, 15);
      return;
    } 
    onPermissionGranted();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.done, menu);
    return true;
  }
  
  /**
   * On Done, the adapter must exist and have a selection. With ads enabled, more than 10 ids shows
   * a limit message. Then 2 to 299 ids are accepted: e.g. 3 ids save and return true, 1 id asks
   * for at least two, and 300 shows the 300 limit. With no adapter or no selection, the result is
   * RESULT_CANCELED and the activity finishes.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    default: 
      return false;
    case R.id.RV_Menu_Done: 
      RingtoneAdapter ringtonesAdapter = adapter;
      if (ringtonesAdapter != null)
      {
        if (ringtonesAdapter.hasSelection())
        {
          JSONArray songIds = adapter.getSelectedIdsJson();
          if (!areAdsDisabled() && songIds != null && songIds.length() > 10)
          {
            showSnackbar(R.string.you_can_only_select_limited_songs);
            return true;
          } 
          Intent intent = new Intent();
          int length = 0;
          if (songIds != null)
          {
            length = songIds.length();
          } 
          if (length > 1 && length < 300) {
            try
            {
              long firstSelectedSongId = songIds.getLong(0);
              // saveAdvanceRingtone runs on the main thread and applies only the first id, e.g. 5
              // from [5, 9, 12].
              intent.setData(saveAdvanceRingtone(songIds.toString(), firstSelectedSongId));
              // The data may be null when the ringtone could not be applied.
              setResult(Activity.RESULT_OK, intent);
              // The result is set before the task starts, so it is already in place when deliver
              // finishes the activity.
              new SaveRingtonesTask(getContentResolver(), songIds, this).execute();
              // the task closes the activity once the songs are flagged
              return true;
            }
            catch (JSONException e)
            {
              e.printStackTrace();
              showSnackbar(R.string.atleast_2_songs_must_be_selected);
            }
          } else {
            if (length >= 300)
            {
              showSnackbar(R.string.you_can_only_select_300_songs);
              return true;
            } 
            showSnackbar(R.string.atleast_2_songs_must_be_selected);
            return true;
          }
        } 
      } 
      setResult(Activity.RESULT_CANCELED);
      finish();
      return true;
    case android.R.id.home: 
      finish();
      return true;
    } 
  }
  
  /**
   * Passes the ad padding to setViewMargin for the list while an ad shows, and 0 when none does.
   */
  @Override
  public void onResult(boolean adsVisible)
  {
    if (adsVisible)
    {
      int adHeight = getResources().getDimensionPixelSize(R.dimen.admob_padding);
      setViewMargin(adHeight, recyclerView, false);
      return;
    }
    setViewMargin(0, recyclerView, false);
    
  }
  /**
   * Writes the JSON string into the record's seven field and sets eight to 0. A new record also
   * gets six set from contactId and is inserted first. A URI is returned only when updateSeven
   * changes a row, the song's is_ringtone flag is set and applyRingtone returns true; e.g. song 12
   * gives AUDIO_URI with "12" appended. In every other case it returns null.
   */
  public final Uri saveAdvanceRingtone(String listAsString, long ringtoneSongId) {
    String songId;
    Uri ringtoneUri;

    SevenRecord savedRingtone = app.getDatabase().getRingtoneDao().findSevenById(contactId);
    if (savedRingtone != null) {
        savedRingtone.setSeven(listAsString);
        savedRingtone.setEight(0);
    } else {
        savedRingtone = new SevenRecord();
        savedRingtone.setSeven(listAsString);
        savedRingtone.setEight(0);
        savedRingtone.setSix(Integer.parseInt(contactId));
        app.getDatabase().getRingtoneDao().insertSeven(savedRingtone);
    }
    if (app.getDatabase().getRingtoneDao().updateSeven(savedRingtone) > 0) {
        songId = String.valueOf(ringtoneSongId);
        final ContentValues contentValues = new ContentValues();
        contentValues.put("is_ringtone", true);

        // Flags the first song as a ringtone before it is applied; if no media row matches, no
        // contact or setting is touched.
        final int idx = getContentResolver().update(MediaQueryConstants.AUDIO_URI, contentValues, "_id = ?", new String[] { songId });
        if (idx > 0) {
            final boolean numberBasedRingtoneActivated = applyRingtone(songId);
            if (numberBasedRingtoneActivated) {
                final Uri ringtoneWithUri = Uri.withAppendedPath(MediaQueryConstants.AUDIO_URI, songId);
                return ringtoneWithUri;
            }
            else {
                ringtoneUri = null;
            }
        }
        else {
            ringtoneUri = null;
        }
    }
    else {
        ringtoneUri = null;
    }
    return ringtoneUri;
}
  
  /**
   * For a real contact, writes the song's external-audio URI into the contact's custom_ringtone,
   * or clears it when songId is null. It returns true only when a contact row changed. For "-1",
   * it sets the device ringtone through RingtoneManager, which needs the write-settings grant
   * checked earlier.
   */
  public final boolean applyRingtone(String songId)
  {
    Uri ringtoneSongUri;
    // "-1" stands for the device default ringtone instead of a contact
    if (!contactId.equals("-1"))
    {
      String[] selectionArgs = new String[1];
      selectionArgs[0] = contactId;
      if (songId != null)
      {
        ringtoneSongUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        ContentValues contentValues = new ContentValues();
        contentValues.put("custom_ringtone", ringtoneSongUri.toString());
        if ((getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, contentValues, "_id = ?", selectionArgs)) > 0)
        {
          return true;
        } 
      } 
      else
      {
        ContentValues contentValues = new ContentValues();
        contentValues.put("custom_ringtone", (String)null);
        if ((getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, contentValues, "_id = ?", selectionArgs)) > 0)
        {
          return true;
        } 
      } 
    }
    else
    {
      if (songId != null)
      {
        Uri songUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        
        if (songUri != null)
        {
          RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, songUri);
        } 
      } 
    } 
    return false;
  }
  
  /**
   * Called by SaveRingtonesTask once the songs are flagged; finishing here sends the result set on
   * Done back to the caller.
   */
  @Override
  public void deliver(Object result)
  {
    finish();
  }
  
  /**
   * Null or empty lists are ignored. A RingtoneAdapter is created only if the list does not have
   * one yet, reusing savedIds, and each new page list goes to it.
   */
  @Override
  public void onChanged(PagedList<FileEntry> songs)
  {
    if (songs != null && songs.size() > 0)
    {
      if (!(recyclerView.getAdapter() instanceof RingtoneAdapter))
      {
        RingtoneAdapter ringtonesAdapter = new RingtoneAdapter(this, savedIds);
        adapter = ringtonesAdapter;
        recyclerView.setAdapter(ringtonesAdapter);
      } 
      adapter.submitList(songs);
    } 
  }
}
