/*
 * Shows contacts from a paged list, with each row giving the name and a photo that falls back to
 * the name's first letter. A row click does one of two things. It opens ContactInfo for a result,
 * or it writes ringtoneUri into the contact's custom ringtone column, records the contact in the
 * local database and finishes the host activity. Rows are read through the adapter's own differ,
 * and the overridden getItemCount and submitList work on that same differ, so new lists must be
 * given to submitList here.
 */
package app.ringtone.list;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import com.squareup.picasso.Callback;

import app.util.AppUtils;
import app.ringtone.actions.BaseRingtoneActivity;
import app.data.db.SevenRecord;
import app.ui.swipe.RowViewHolder;
import app.media.ItemEntry;

import com.calterix.ringtonemanagerbyrvsharedv.Contact;
import com.calterix.ringtonemanagerbyrvsharedv.ContactInfo;
import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;

import java.util.Locale;

public class ContactAdapter extends PagedListAdapter<ItemEntry, RowViewHolder> implements View.OnClickListener {

    /**
     * Host activity, used for inflating, launching screens, the row background and setting the
     * result.
     */
    public BaseRingtoneActivity activity;
    /**
     * opensInfo picks the click action: true opens ContactInfo, false assigns the ringtone at
     * once.
     */
    public boolean opensInfo, hasRingtoneUri;
    public String ringtoneUri;
    public MyApplication app;

    /**
     * Two entries are the same row when their ids match, and they need no rebind when equals
     * reports them equal.
     */
    public static DiffUtil.ItemCallback<ItemEntry> DIFF_CALLBACK = new DiffUtil.ItemCallback<ItemEntry>() {

        @Override
        public boolean areContentsTheSame(ItemEntry oldItem, ItemEntry newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(ItemEntry oldItem, ItemEntry newItem) {
            return oldItem.id == newItem.id;
        }
    };

    /**
     * The adapter reads items, counts and new lists through this differ rather than the
     * superclass's internal one.
     */
    public AsyncPagedListDiffer<ItemEntry> differ = new AsyncPagedListDiffer<ItemEntry>(this, DIFF_CALLBACK);

    /**
     * hasRingtoneUri decides whether ringtoneUri
     * is forwarded to ContactInfo.
     */
    public ContactAdapter(BaseRingtoneActivity activity, String ringtoneUri, boolean opensInfo, boolean hasRingtoneUri){
        // PagedListAdapter requires a diff callback here, but rows are read through the differ
        // field.
        super(DIFF_CALLBACK);

        //Initialize
        this.activity = activity;
        // The cast needs the application object to be a MyApplication, or it throws
        // ClassCastException. That object gives the image loader and the database.
        this.app = ((MyApplication) this.activity.getApplication());
        this.opensInfo = opensInfo;
        this.hasRingtoneUri = hasRingtoneUri;
        this.ringtoneUri = ringtoneUri;
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    @Override
    public void onClick(View view) {
        // Only the row container is handled, and clicks on any other view id do nothing.
        switch (view.getId()) {

            // Open the contact's details or assign the ringtone to the contact
            case R.id.RV_ConstraintLayout:
                // The tag is the entry stored in onBindViewHolder. It is null for a placeholder
                // row that has not loaded yet, so such a click is ignored.
                ItemEntry itemEntry = (ItemEntry) view.getTag();
                if (itemEntry == null) {
                    break;
                } if (opensInfo){
                    // Only a Contact activity gets defaultContactOpened set; other hosts open
                    // ContactInfo without it.
                    if (activity instanceof Contact){
                        ((Contact) activity).defaultContactOpened = true;
                    }
                    Intent intent = new Intent(activity, ContactInfo.class);
                    // The id is sent as a String, not a number.
                    intent.putExtra("contact_id", String.valueOf(itemEntry.id));
                    intent.putExtra("contact_name", itemEntry.title);
                    // The subtitle field holds the value loaded as the contact's photo in
                    // onBindViewHolder.
                    intent.putExtra("contact_photo", itemEntry.subtitle);
                    // The transition extra carries the host's ads-disabled flag.
                    intent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", activity.areAdsDisabled());
                    if (hasRingtoneUri){
                        intent.putExtra("ringtone_uri", ringtoneUri);
                    }
                    // Request code 10, so the host activity's onActivityResult receives the
                    // outcome.
                    activity.startActivityForResult(intent, 10);
                } else {
                    // Direct assignment, which ends by finishing the host activity.
                    assignRingtone(String.valueOf(itemEntry.id), itemEntry.title);
                }
                break;
        }
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {

        //Get Data at adapter position
        ItemEntry itemEntry = differ.getItem(position);

        //Variables for contact's name and photo
        String name = "", photoId = null;

        //Build Strings
        if (itemEntry != null) {
            // A null entry leaves the name empty and the photo null, so the letter fallback below
            // shows an empty letter.
            name = itemEntry.title;
            // The subtitle is used as the photo source passed to the image loader.
            photoId = itemEntry.subtitle;
        }

        // Set Text
        holder.titleView.setText(name);

        //Set Image, falling back to the first letter of the name
        if (photoId != null){
            // The letter view is reset with false and empty text before the asynchronous load. It
            // is set again with the initial only if loading fails.
            holder.circleImage.showLetter(false, "", 18, 1.6F, true, AppUtils.accentColor);
            // A final copy is needed because name is assigned twice and so cannot be captured by
            // the anonymous callback.
            final String contactName = name;
            app.getImageLoader()
                    .load(photoId)
                    .into(holder.circleImage,
                            new Callback() {
                                @Override
                                public void onError() {
                                    // The initial is upper-cased in the default locale, so "alice"
                                    // shows "A", and an empty name shows "".
                                    holder.circleImage.showLetter(true,
                                            contactName.isEmpty() ? "" : String.valueOf(contactName.charAt(0)).toUpperCase(Locale.getDefault()),
                                            18, 1.6F, true,
                                            AppUtils.accentColor);
                                }

                                @Override
                                public void onSuccess() {
                                }
                            });
        } else {
            // With no photo the initial is shown straight away. For example "bob" gives "B".
            holder.circleImage.showLetter(true,
                    name.isEmpty() ? "" : String.valueOf(name.charAt(0)).toUpperCase(Locale.getDefault()),
                    18, 1.6F, true,
                    AppUtils.accentColor);
        }

        // Set click listener with the entry as tag
        holder.container.setBackgroundResource(activity.itemBackground);
        // The entry itself is the tag, and onClick reads it back. It may be null for unloaded
        // rows.
        holder.container.setTag(itemEntry);
        holder.container.setOnClickListener(this);
    }

    /**
     * This overrides PagedListAdapter.submitList so lists reach the differ that getItemCount and
     * onBindViewHolder read.
     */
    public void submitList(PagedList<ItemEntry> entries){
        differ.submitList(entries);
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.contact_recycler_list_item, parent, false);
        return new RowViewHolder(view, true, true, false);
    }

    /**
     * This always ends by finishing the host activity. RESULT_OK is set only after at least one
     * contacts row is updated.
     */
    public final void assignRingtone(final String contactId, final String contactTitle){
        // With no ringtone URI nothing is written, and the activity finishes with its default
        // RESULT_CANCELED result.
        if (ringtoneUri == null){
            activity.finish();
        } else {
            // The contact is matched by _ID through a bound argument, so contactId is never
            // spliced into the SQL.
            String selectionClause = ContactsContract.Contacts._ID + " = ?";
            String[] selectionArgs = { contactId };
            Uri newUri = Uri.parse(ringtoneUri);
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
            ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
            // update returns how many contact rows changed, and 0 means the id matched nothing.
            int rowsUpdated = contentResolver.update(ContactsContract.Contacts.CONTENT_URI, contentValues, selectionClause, selectionArgs);
            if (rowsUpdated > 0){
                // A local record keyed by the contact id is updated if it exists and inserted
                // otherwise. Both paths set the same two fields.
                SevenRecord contactEntry = app.getDatabase().getRingtoneDao().findSevenById(contactId);
                if (contactEntry != null){
                    // Integer.valueOf throws NumberFormatException unless contactId is a decimal
                    // that fits in an int.
                    contactEntry.setSix(Integer.valueOf(contactId));
                    contactEntry.setTen(0);
                    app.getDatabase().getRingtoneDao().updateSeven(contactEntry);
                } else {
                    contactEntry = new SevenRecord();
                    contactEntry.setSix(Integer.valueOf(contactId));
                    contactEntry.setTen(0);
                    app.getDatabase().getRingtoneDao().insertSeven(contactEntry);
                }
                // The caller gets the contact's name under assigned_contact_name, alongside
                // RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("assigned_contact_name", contactTitle);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                // When no row matched, the activity finishes without a result, which leaves
                // RESULT_CANCELED.
                activity.finish();
            }
        }
    }
}
