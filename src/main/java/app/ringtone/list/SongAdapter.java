/*
 * Shows a paged list of audio tracks for one list type, which selects the popup menu, the row icon
 * and the sort preference. A row tap opens AudioEditor for that track. Menu choices either go to
 * RingtoneActions or broadcast playback commands through the activity's shared mediaIntent.
 * SongDiffCallback is also used by QueueAdapter.
 */
package app.ringtone.list;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.paging.PagedList;

import app.util.AppUtils;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.RingtoneActions;
import app.ui.swipe.RowViewHolder;
import app.media.Preferences;
import app.model.TrackDetails;

import com.calterix.ringtonemanagerbyrvsharedv.AudioEditor;
import com.calterix.ringtonemanagerbyrvsharedv.R;

import java.util.ArrayList;

public class SongAdapter extends androidx.paging.PagedListAdapter<TrackDetails, RowViewHolder> implements View.OnClickListener {

    /**
     * Each adapter builds its own RingtoneActions for the host activity, and every set, add,
     * remove and delete menu action goes through it.
     */
    public RingtoneActions helper;
    public BaseRingtoneActivity activity;
    /**
     * listType is read by getMenuRes, getIconRes and getSortOrder. The play_all broadcast sends it
     * as frag_type.
     */
    public int listType;
    public androidx.paging.AsyncPagedListDiffer<TrackDetails> differ = new androidx.paging.AsyncPagedListDiffer<TrackDetails>(this, new SongDiffCallback());

    public SongAdapter(BaseRingtoneActivity activity, int type){
        super(new SongDiffCallback());

        //Initialize
        this.activity = activity;
        this.listType = type;
        this.helper = new RingtoneActions(activity);
    }

    /**
     * Types 0 to 4 each have a menu, and any other value falls back to the songs menu, the same
     * one as type 3.
     */
    public final int getMenuRes(){
        int menuRes;

        switch (listType){
            case 0:
                menuRes = R.menu.alarm_menu;
                break;
            case 1:
                menuRes = R.menu.notification_menu;
                break;
            case 2:
                menuRes = R.menu.ringtone_menu;
                break;
            case 3:
                menuRes = R.menu.songs_menu;
                break;
            case 4:
                menuRes = R.menu.search_view_menu;
                break;
            default:
                menuRes = R.menu.songs_menu;
                break;
        }

        return menuRes;
    }

    /**
     * Types 2 and 4 share the music note icon, while type 3 and unknown types share the queue
     * icon.
     */
    public final int getIconRes(){
        int iconRes;

        switch (listType){
            case 0:
                iconRes = R.drawable.ic_access_alarm_white;
                break;
            case 1:
                iconRes = R.drawable.ic_notifications_none_white;
                break;
            case 2:
                iconRes = R.drawable.ic_music_note_white;
                break;
            case 3:
                iconRes = R.drawable.ic_queue_music_white;
                break;
            case 4:
                iconRes = R.drawable.ic_music_note_white;
                break;
            default:
                iconRes = R.drawable.ic_queue_music_white;
                break;
        }

        return iconRes;
    }

    /**
     * Only types 0 to 2 have their own sort preference, and type 3, type 4 and any other value use
     * the songs order.
     */
    public final String getSortOrder(){
        switch (listType) {
            case 0:
                return Preferences.getAlarmSortBy(activity.getApplicationContext());
            case 1:
                return Preferences.getNotificationSortBy(activity.getApplicationContext());
            case 2:
                return Preferences.getRingtoneSortBy(activity.getApplicationContext());
            default:
                return Preferences.getSongsSortBy(activity.getApplicationContext());
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()){

            // Open the audio editor for the item
            case R.id.RV_ConstraintLayout:
                // getItem can return null for an unloaded position, and openAudioEditor ignores
                // that.
                openAudioEditor(differ.getItem((Integer)view.getTag()));
                break;

            // Show the popup menu for the list type
            case R.id.RV_PopupMenu:

                // Get item position from tag
                final int position = (int) view.getTag();

                // Initialize the PopupMenu
                PopupMenu popupMenu = new PopupMenu(activity, view);
                popupMenu.getMenuInflater().inflate(getMenuRes(), popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item is looked up when a menu entry is chosen, using the position
                        // captured when the menu opened.
                        return handleMenuAction(differ.getItem(position), position, item.getItemId());
                    }
                });
                popupMenu.show();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    public void submitList(PagedList<TrackDetails> songs){
        differ.submitList(songs);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {

        // Get data at adapter position
        TrackDetails item = differ.getItem(position);

        //Variables for song's name and duration
        String name = "", duration = "0 : 0";

        //Build Strings
        if (item != null) {
            // duration is treated as milliseconds.
            name = item.title;
            int millis = item.duration;
            int seconds = (millis / 1000);
            // Minutes wrap at 60 and seconds are not padded, so 3725000 ms becomes 3725 s, then 62
            // % 60 = 2 minutes and 5 seconds, giving "2:5".
            int minutes = (seconds / 60) % 60;
            seconds = seconds % 60;
            duration = minutes + ":" + seconds +
                    " | " + item.album + " - " + item.artist;
        }

        // Set title and duration
        holder.titleView.setText(name);
        // Placeholder rows show an empty title and "0 : 0".
        holder.subtitleView.setText(duration);

        // Set Icon
        holder.imageView.setImageResource(getIconRes());
        holder.imageView.setColorFilter(AppUtils.accentColor);

        // Set click listeners with the position as tag
        holder.menuButton.setTag(position);
        holder.menuButton.setOnClickListener(this);
        holder.container.setTag(position);
        holder.container.setBackgroundResource(activity.itemBackground);
        holder.container.setOnClickListener(this);
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.activity.getLayoutInflater().inflate(R.layout.recycler_list_item_one, parent, false);
        return new RowViewHolder(view, false, false, false);
    }

    /**
     * Null items are ignored. Playback is paused before the editor opens. The title and the file
     * path are sent, with edit type 1 and request code 10.
     */
    public final void openAudioEditor(TrackDetails item){
        if (item != null) {
            activity.pausePlayerOnBackground();
            Intent intent = new Intent(activity, AudioEditor.class);
            // The media id is sent as the song id, alongside the title and path.
            intent.putExtra("audiowave_song_id", item.mediaId);
            intent.putExtra("audiowave_song_title", item.title);
            intent.putExtra("audiowave_song_path", item.path);
            intent.putExtra("audio_edit_type", 1);
            intent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", activity.areAdsDisabled());
            activity.startActivityForResultWithTransition(null, intent, 10);
        }
    }

    /**
     * A null item returns false and does nothing. Handled ids return true, and unknown ids fall
     * through to false.
     */
    public final boolean handleMenuAction(TrackDetails itemEntry, int position, int resId){
        if (itemEntry == null) {
            return false;
        }else
            switch (resId){

                case R.id.rv_menu_set_as_alarm:
                    // Set-as-default actions take the id cast to int, while add and remove actions
                    // take it as a String with a true or false flag.
                    helper.setAsDefaultAlarm((int) itemEntry.mediaId);
                    return true;
                case R.id.rv_menu_set_as_notification:
                    helper.setAsDefaultNotification((int) itemEntry.mediaId);
                    return true;
                case R.id.rv_menu_set_as_ringtone:
                    helper.setAsDefaultRingtone((int) itemEntry.mediaId);
                    return true;
                case R.id.rv_menu_add_as_alarm:
                    helper.setAlarm(String.valueOf(itemEntry.mediaId), true);
                    return true;
                case R.id.rv_menu_remove_alarm:
                    helper.setAlarm(String.valueOf(itemEntry.mediaId), false);
                    return true;
                case R.id.rv_menu_add_as_notification:
                    helper.setNotification(String.valueOf(itemEntry.mediaId), true);
                    return true;
                case R.id.rv_menu_remove_notification:
                    helper.setNotification(String.valueOf(itemEntry.mediaId), false);
                    return true;
                case R.id.rv_menu_add_as_ringtone:
                    helper.setRingtone(String.valueOf(itemEntry.mediaId), true);
                    return true;
                case R.id.rv_menu_remove_ringtone:
                    helper.setRingtone(String.valueOf(itemEntry.mediaId), false);
                    return true;
                case R.id.rv_menu_delete:
                    // This only shows a confirmation with the file path and id, and no deletion
                    // happens here.
                    helper.showDeleteConfirm(itemEntry.path, (int) itemEntry.mediaId);
                    return true;
                case R.id.rv_menu_play:
                    // Play builds a one-track queue holding this track and starts it at index 0.
                    ArrayList<Integer> queue = new ArrayList<>();
                    queue.add((int) itemEntry.mediaId);

                    activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.play_queue");
                    activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.play_queue", queue);
                    activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.play_index", 0);
                    activity.sendBroadcast(activity.mediaIntent);
                    return true;

                case R.id.rv_menu_play_all:
                    // Play-all sends the clicked position with the list type and sort order, so
                    // the receiver can rebuild the same list in the same order.
                    activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.play_all");
                    activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.play_index", position);
                    activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.frag_type", listType);
                    activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.media_sort", getSortOrder());
                    activity.sendBroadcast(activity.mediaIntent);
                    return true;
            }
        return false;
    }

    /**
     * Two tracks are the same row when their mediaId matches, and they need no rebind when equals
     * reports them equal.
     */
    public static class SongDiffCallback extends androidx.recyclerview.widget.DiffUtil.ItemCallback<TrackDetails> {

        @Override
        public boolean areContentsTheSame(TrackDetails oldItem, TrackDetails newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(TrackDetails oldItem, TrackDetails newItem) {
            return oldItem.mediaId == newItem.mediaId;
        }
    }
}
