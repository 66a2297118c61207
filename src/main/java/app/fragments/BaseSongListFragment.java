/*
 * Shows one category of device audio (alarms, notifications, ringtones or music) as a paged list,
 * with the category fixed in onCreate by which subclass is instantiated. Every load goes through
 * loadQuery, which builds or re-filters one SongRepository from a MediaStore selection and the
 * saved sort order, hands it to the MediaViewModel and observes the resulting LiveData forever.
 * onChanged then receives each page list, swaps between the SongAdapter and an EmptyAdapter, and
 * ends the loading shimmer. The first load waits for onResume, and the permission flag in the
 * fragment arguments decides whether songs load or a permission message shows.
 */
package app.fragments;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager;
import com.calterix.ringtonemanagerbyrvsharedv.view.ExpandableSearchView;

import app.media.MediaQueryConstants;
import app.media.Preferences;
import app.media.library.MediaViewModel;
import app.media.library.SongRepository;
import app.model.TrackDetails;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.list.EmptyAdapter;
import app.ringtone.list.SongAdapter;

public class BaseSongListFragment extends Fragment implements Observer<PagedList<TrackDetails>> {

    public RecyclerView recyclerView;
    public MediaViewModel viewModel;
    public SongAdapter songAdapter;
    public BaseRingtoneActivity activity;
    /**
     * Created on the first loadQuery and reused afterwards; later loads only change its filter and
     * sort order.
     */
    public SongRepository songsQuery;
    public MenuItem upgradeMenuItem;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Raw text of the last search, kept unescaped so restoreSearchText can put it back in the
     * search view; reload clears it.
     */
    public String searchQuery = null;
    public Bundle arguments;
    // 0 = alarm, 1 = notification, 2 = ringtone, 3 = music
    public int listType;
    /**
     * loaded becomes true after the first onResume load; searching makes onChanged show the
     * no-results message instead of the category's empty message.
     */
    public boolean permissionGranted = false, loaded = false, searching = false;

    /**
     * A true "permission_status" argument triggers reload; a false one, or missing arguments with
     * an attached activity, installs an EmptyAdapter naming the read/write permission. With
     * neither arguments nor activity nothing changes.
     */
    public final void showPermissionState() {

        if (arguments != null) {
            if (arguments.getBoolean("permission_status"))
                reload(permissionGranted);
            else
                recyclerView.setAdapter(new EmptyAdapter(activity, R.string.read_write_permission, R.drawable.ic_block_white));
        } else if (activity != null)
            recyclerView.setAdapter(new EmptyAdapter(activity, R.string.read_write_permission, R.drawable.ic_block_white));

    }

    /**
     * The three methods below map listType to its category; any value outside 0-3 falls back to
     * the alarm entry, so a plain base instance, left at 0, acts as the alarm list.
     */
    public final int getEmptyMessageRes() {

        switch (listType) {
            case 2:
                return R.string.no_ringtone_data_found;
            case 1:
                return R.string.no_notification_data_found;
            case 3:
                return R.string.no_songs_data_found;
            case 0:
                return R.string.no_alarm_data_found;
            default:
                return R.string.no_alarm_data_found;
        }

    }

    /**
     * Selection on the MediaStore flag column, e.g. listType 1 yields "is_notification > 0";
     * search reuses it as the first term of its clause.
     */
    public final String getFilterClause() {

        switch (listType) {
            case 2:
                return MediaStore.Audio.Media.IS_RINGTONE + " > 0";
            case 1:
                return MediaStore.Audio.Media.IS_NOTIFICATION + " > 0";
            case 3:
                return MediaStore.Audio.Media.IS_MUSIC + " > 0";
            case 0:
                return MediaStore.Audio.Media.IS_ALARM + " > 0";
            default:
                return MediaStore.Audio.Media.IS_ALARM + " > 0";
        }

    }

    /**
     * Reads the saved sort preference for the category through the activity's context, so activity
     * must already be set.
     */
    public final String getSortOrder() {

        switch (listType) {
            case 2:
                return Preferences.getRingtoneSortBy(activity.getApplicationContext());
            case 1:
                return Preferences.getNotificationSortBy(activity.getApplicationContext());
            case 3:
                return Preferences.getSongsSortBy(activity.getApplicationContext());
            case 0:
                return Preferences.getAlarmSortBy(activity.getApplicationContext());
            default:
                return Preferences.getAlarmSortBy(activity.getApplicationContext());
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseRingtoneActivity) getActivity();
        arguments = getArguments();
        // Obtained once and scoped to this fragment, then kept across later calls.
        if (viewModel == null) viewModel = ViewModelProviders.of(this).get(MediaViewModel.class);
        // loaded is only true after an earlier onResume, so this refreshes the list when the view
        // is rebuilt for an instance that already loaded once; a first creation waits for onResume
        // instead.
        if (loaded) showPermissionState();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // listType comes from the concrete subclass; a plain BaseSongListFragment keeps the
        // default 0.
        if (this instanceof AlarmListFragment) {
            listType = 0;
        } else if (this instanceof NotificationListFragment) {
            listType = 1;
        } else if (this instanceof RingtoneListFragment) {
            listType = 2;
        } else if (this instanceof MusicListFragment) {
            listType = 3;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_menu, menu);
        upgradeMenuItem = menu.findItem(R.id.RV_Menu_Upgrade);
        // The upgrade entry is hidden whenever the activity reports ads disabled; the reference is
        // kept so setUpgradeVisible can change it later.
        if (upgradeMenuItem != null)
            upgradeMenuItem.setVisible(!activity.areAdsDisabled());
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.music_item_list_one, container, false);
        recyclerView = root.findViewById(R.id.RV_RecyclerView);
        shimmerLayout = root.findViewById(R.id.RV_ShimmerLayout);
        activity = (BaseRingtoneActivity) getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The cast needs the host to be a RingtoneManager; scrolling the list drives its
        // fabProgressController.
        recyclerView.addOnScrollListener(((RingtoneManager) activity).fabProgressController);
        // An empty SongAdapter is installed before any data arrives, so onChanged can submit pages
        // straight into it; the shimmer runs until the first onChanged.
        recyclerView.setAdapter(songAdapter = new SongAdapter(activity, listType));
        shimmerLayout.startShimmer();
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Menu actions go to the activity along with listType so it knows which category they
        // apply to.
        return activity.handleMenuItem(listType, menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume performs the initial load; later resumes leave the list as it is.
        if (!loaded) {
            showPermissionState();
            loaded = true;
        }
    }

    /**
     * Drops any active search and reloads the unfiltered category. Without an activity it does
     * nothing, not even store the permission flag.
     */
    public void reload(boolean statusPermission) {
        searching = false;
        searchQuery = null;
        if (activity != null) {
            permissionGranted = statusPermission;
            loadQuery(getFilterClause());
        }
    }

    public void restoreSearchText(ExpandableSearchView searchView) {
        if (searchQuery != null)
            searchView.setQueryText(searchQuery);
    }

    public void setUpgradeVisible(boolean visible) {
        if (upgradeMenuItem != null)
            upgradeMenuItem.setVisible(visible);
    }

    @Override
    public void onChanged(PagedList<TrackDetails> songs) {

        // Null or empty results show an EmptyAdapter; otherwise pages go to the SongAdapter, which
        // is reinstalled if an EmptyAdapter replaced it earlier.
        if (songs != null && songs.size() > 0) {
            if (recyclerView.getAdapter() instanceof SongAdapter)
                songAdapter.submitList(songs);
            else {
                if (songAdapter == null)
                    songAdapter = new SongAdapter(activity, listType);
                recyclerView.setAdapter(songAdapter);
                songAdapter.submitList(songs);
            }
        } else {
            int msg = getEmptyMessageRes();
            int drawable = R.drawable.music_list_empty;
            if (searching) {
                msg = R.string.search_no_results_found;
                drawable = R.drawable.search_empty;
            }
            recyclerView.setAdapter(new EmptyAdapter(activity, msg, drawable));
        }
        // The shimmer is stopped and removed only once, on the first result of any kind.
        if (shimmerLayout.getVisibility() == View.VISIBLE) {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }

    }

    public void search(String query) {
        if (activity != null) {
            searching = true;
            searchQuery = query;
            // Example: "love" becomes "%love%", then sqlEscapeString wraps it in single quotes
            // (doubling any quote inside), giving is_ringtone > 0 AND (title LIKE '%love%' OR
            // album LIKE ... OR artist LIKE ... ) for listType 2.
            query = "%" + query + "%";
            query = DatabaseUtils.sqlEscapeString(query);
            query = getFilterClause() + " AND (" + MediaStore.Audio.Media.TITLE + " LIKE " + query + " OR " + MediaStore.Audio.Media.ALBUM + " LIKE " + query + " OR " + MediaStore.Audio.Media.ARTIST + " LIKE " + query + " )";
            loadQuery(query);
        }

    }

    public final void loadQuery(String filter) {
        // Detaches from the LiveData of the previous load first, so results of an old query no
        // longer reach onChanged once a new one starts.
        if (viewModel.songs != null && viewModel.songs.hasObservers())
            viewModel.songs.removeObserver(this);
        if (songsQuery == null) {
            songsQuery = new SongRepository(activity.getApplicationContext().getContentResolver(), MediaQueryConstants.AUDIO_URI, MediaQueryConstants.AUDIO_COLUMNS, filter, null, getSortOrder());
        } else {
            songsQuery.setFilter(filter, getSortOrder());
        }
        // viewModel.songs is read after setSongs, so the forever observer attaches to whatever
        // LiveData the view model holds for this query; it stays attached until the next loadQuery
        // removes it.
        viewModel.setSongs(songsQuery);
        viewModel.songs.observeForever(this);
    }

}
