/*
 * Shows the playback queue as a reorderable, swipe-to-remove list of songs identified by the
 * integer IDs in songsID. setupQueue is the single reload path: it installs the QueueAdapter and
 * ItemTouchHelper once, points a SongRepository at the current IDs and observes the view model's
 * LiveData forever, so onChanged feeds the adapter. IDs come from fragment arguments, saved state
 * or setSongsID. Row removals and moves edit songsID, broadcast the change through the activity's
 * mediaIntent and then reload. songsID is created in onCreateView (or by setSongsID) and dropped
 * in onDestroy.
 */
package app.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.calterix.ringtonemanagerbyrvsharedv.MusicPlayer;
import com.calterix.ringtonemanagerbyrvsharedv.R;

import app.media.library.MediaViewModel;
import app.media.library.SongRepository;
import app.model.TrackDetails;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.list.QueueAdapter;
import app.ui.swipe.RowListener;
import app.ui.swipe.RowViewHolder;
import app.ui.swipe.SwipeCallback;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

public class QueueFragment extends Fragment implements RowListener, Observer<PagedList<TrackDetails>> {

    public RecyclerView recyclerView;
    public MediaViewModel viewModel;
    public SongRepository songsQuery;
    public BaseRingtoneActivity activity;
    public QueueAdapter queueAdapter;
    public ProgressBar progressBar;
    public ItemTouchHelper itemTouchHelper;
    public ArrayList<Integer> songsID;

    public final void setupQueue() {

        if (viewModel == null) viewModel = ViewModelProviders.of(this).get(MediaViewModel.class);
        // Detaches from the previous query's LiveData before a new one may be attached; with no
        // IDs it only detaches and runs no new query.
        if (viewModel.songs != null && viewModel.songs.hasObservers())
            viewModel.songs.removeObserver(this);
        // The instanceof check keeps the adapter and touch helper from being created and attached
        // again on every reload.
        if (!(recyclerView.getAdapter() instanceof QueueAdapter)) {
            recyclerView.setAdapter(queueAdapter = new QueueAdapter(activity, this));
            SwipeCallback callback = new SwipeCallback(queueAdapter, true);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        if (songsQuery == null) {
            songsQuery = new SongRepository(activity.getApplicationContext().getContentResolver());
        }
        if (songsID != null && songsID.size() > 0) {
            songsQuery.setSongIds(songsID);
            viewModel.setSongsByIds(songsQuery);
            viewModel.songs.observeForever(this);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments take precedence, and saved state is read only when there are none. songsID
        // already exists here because onCreateView runs first.
        if (arguments != null) {
            ArrayList<Integer> list = arguments.getIntegerArrayList("songs_id_list");
            if (list != null) {
                songsID.addAll(list);
            }
        } else if (savedInstanceState != null) {
            ArrayList<Integer> list = savedInstanceState.getIntegerArrayList("songs_id_list");
            if (list != null) {
                songsID.addAll(list);
            }
        }
        if (songsID != null && songsID.size() > 0) setupQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.queue_item_list_one, container, false);
        activity = (BaseRingtoneActivity) getActivity();
        recyclerView = root.findViewById(R.id.RV_RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = root.findViewById(R.id.RV_ProgressBar);
        if (progressBar.getIndeterminateDrawable() != null)
            progressBar.getIndeterminateDrawable().setColorFilter(AppUtils.accentColor, PorterDuff.Mode.SRC_ATOP);
        // Created here so onActivityCreated, which runs afterwards, can add to it.
        songsID = new ArrayList<Integer>();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // songsID is cleared and nulled here; setSongsID creates a new list if it is called
        // afterwards.
        if (songsID != null) {
            songsID.clear();
            songsID = null;
        }
        recyclerView.setAdapter(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onActivityCreated reads back when no arguments are present.
        outState.putIntegerArrayList("songs_id_list", songsID);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRowSelected(RowViewHolder viewHolder) {
        // Starts a drag on the row the listener reports, letting the touch helper reorder it.
        if (itemTouchHelper != null)
            itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Removes the song at that row. The ID leaves songsID before the broadcast so the local list and
     * the receiver stay in step. setupQueue runs even if a step throws.
     */
    @Override
    public void onRowRemoved(int position) {
        try {
            // remove(int) removes by index and returns the ID; e.g. [7, 3, 9] with position 1
            // yields 3 and leaves [7, 9].
            int songID = songsID.remove(position);
            activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.item_swiped");
            activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.item_swiped", songID);
            activity.sendBroadcast(activity.mediaIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            setupQueue();
        }
        // Once the last song is gone, the host, which must be a MusicPlayer, is asked to toggle
        // its queue with true.
        if (songsID.size() == 0 && getActivity() != null)
            ((MusicPlayer) getActivity()).toggleQueue(true);
    }

    @Override
    public void onRowMoved(int from, int to) {
        try {
            // Collections.swap exchanges the two entries rather than shifting those between them;
            // e.g. [7, 3, 9] from 0 to 2 gives [9, 3, 7]. The receiver gets the same from and to
            // indices.
            Collections.swap(songsID, from, to);
            activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.item_swaped");
            activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.item_swaped_from", from);
            activity.mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.item_swaped_to", to);
            activity.sendBroadcast(activity.mediaIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The reload runs even if the swap or broadcast threw, re-querying from the updated
            // songsID.
            setupQueue();
        }
    }

    public void setSongsID(ArrayList<Integer> ids) {
        if (songsID == null)
            songsID = new ArrayList<Integer>();
        // A null list leaves the current IDs and the displayed queue unchanged; otherwise the IDs
        // are replaced wholesale and reloaded.
        if (ids != null) {
            songsID.clear();
            songsID.addAll(ids);
            setupQueue();
        }
    }

    @Override
    public void onChanged(PagedList<TrackDetails> songs) {
        // The progress bar is hidden on any result; an empty or null page list is not submitted,
        // so the adapter keeps its previous rows.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (songs != null && songs.size() > 0)
            queueAdapter.submitList(songs);
    }
}
