/*
 * Shows the playback queue from a paged list, with each row giving the title, an m:ss duration
 * with album and artist, and a 1-based position. Pressing the position footer starts a drag
 * through the RowListener. Moves and swipes are only forwarded to that listener, which owns
 * reordering and removal. Playing a row broadcasts a play_index command through the activity's
 * shared mediaIntent.
 */
package app.ringtone.list;

import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;

import app.ringtone.actions.BaseRingtoneActivity;
import app.ui.swipe.RowListener;
import app.ui.swipe.RowViewHolder;
import app.ui.swipe.SwipeListener;
import app.model.TrackDetails;

import com.calterix.ringtonemanagerbyrvsharedv.R;

public class QueueAdapter extends PagedListAdapter<TrackDetails, RowViewHolder> implements SwipeListener, View.OnClickListener {
    public RowListener dragListener;
    /**
     * This reuses SongAdapter's callback, which treats tracks with the same mediaId as one row.
     */
    public AsyncPagedListDiffer<TrackDetails> differ = new AsyncPagedListDiffer<TrackDetails>(this, new SongAdapter.SongDiffCallback());
    public BaseRingtoneActivity activity;

    public QueueAdapter(BaseRingtoneActivity activity, RowListener dragListener){
        super(new SongAdapter.SongDiffCallback());

        //Initialize
        this.activity = activity;
        this.dragListener = dragListener;
    }

    @Override
    public void onClick(final View view) {

        // The tag is the adapter position recorded at the last bind.
        final int position = (int) view.getTag();
        switch (view.getId()){

            // Play the item at this position
            case R.id.RV_ConstraintLayout:
                playAt(position);
                break;

            // Show the queue popup menu
            case R.id.RV_PopupMenu:

                // Initialize the Popup Menu
                PopupMenu popupMenu = new PopupMenu(activity, view);
                popupMenu.getMenuInflater().inflate(R.menu.queue_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The position is captured when the menu opens, and the chosen id is
                        // handled by handleQueueMenu.
                        return handleQueueMenu(item.getItemId(), position);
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
    public void onBindViewHolder(final RowViewHolder holder, int position) {

        // Get data at adapter position
        TrackDetails item = differ.getItem(position);

        //Variables for song's name and duration
        String name, duration;

        // A null placeholder item leaves the holder's text, tags and listeners as they were.
        if (item != null) {
            //Build Strings
            name = item.title;
            int millis = item.duration;
            // Integer division drops the milliseconds, so 1999 ms counts as 1 second.
            int seconds = (millis / 1000);
            // Unlike SongAdapter, minutes do not wrap: 3725000 ms shows "62:05".
            int minutes = seconds / 60;
            seconds = seconds % 60;
            // Seconds are zero-padded, so 65000 ms gives "1:05 | album-artist".
            duration = minutes + ":" + (seconds < 10 ? "0" : "") + seconds +
                    " | " + item.album + "-" + item.artist;

            // Set title, duration and queue position
            holder.titleView.setText(name);
            holder.subtitleView.setText(duration);
            // The footer shows the position plus one, so the first row reads "1".
            holder.footerView.setText(String.valueOf(position + 1));
            holder.footerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // A press on the footer starts the drag at once and consumes the event. Any
                    // other action returns false so it passes on.
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        dragListener.onRowSelected(holder);
                        return true;
                    }
                    return false;
                }
            });

            // Set click listeners with the position as tag
            holder.container.setTag(position);
            holder.menuButton.setTag(position);
            holder.menuButton.setOnClickListener(this);
            holder.container.setBackgroundResource(activity.itemBackground);
            holder.container.setOnClickListener(this);
        }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Only the listener is told, and this adapter does not reorder its own data.
        dragListener.onRowMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        // A swipe and the menu's Remove entry both end in dragListener.onRowRemoved.
        dragListener.onRowRemoved(position);
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = activity.getLayoutInflater().inflate(R.layout.recycler_list_item_four, parent, false);
        // The holder flags differ from the other adapters' to suit the four-line queue layout.
        return new RowViewHolder(view, false, false, true);
    }

    /**
     * The activity's mediaIntent is one shared object changed in place. Each call overwrites only
     * the keys it sets before broadcasting.
     */
    public final void playAt(int position){
        activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.play_index");
        activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.play_index", position);
        activity.sendBroadcast(activity.mediaIntent);
    }

    /**
     * Handled ids return true, and any other id returns false so the popup's default handling can
     * run.
     */
    public final boolean handleQueueMenu(int resId, int position){
        switch (resId) {
            case R.id.RV_Menu_Play:
                playAt(position);
                return true;
            case R.id.RV_Menu_Remove:
                // Remove goes through the same path as a swipe.
                onItemSwiped(position);
                return true;
        }
        return false;
    }
}
