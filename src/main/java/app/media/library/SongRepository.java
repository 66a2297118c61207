/*
 * Builds paged LiveData lists of tracks, contacts and id/title entries from ContentResolver
 * queries. Each get* method passes the repository's current query field values to a new
 * DataSource.Factory, adding a row count from countRows for the cursor-backed lists.
 * LivePagedListBuilder calls that factory's create() whenever it needs a PositionalDataSource. The
 * cursor-backed sources page through the provider by appending LIMIT and OFFSET to the sort order,
 * while the id-list source runs one query per id. Fields must be set before the get* call that
 * reads them, because reassigning a field later does not reach a factory already built.
 */
package app.media.library;

import static app.media.MediaQueryConstants.AUDIO_COLUMNS;
import static app.media.MediaQueryConstants.AUDIO_URI;
import static app.media.MediaQueryConstants.CONTACT_COLUMNS;
import static app.media.MediaQueryConstants.ID_TITLE_COLUMNS;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.LiveData;

import app.media.ItemEntry;
import app.model.FileEntry;
import app.model.TrackDetails;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.paging.PositionalDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Repository to handle data access
 * for {@link TrackDetails}, {@link FileEntry} and {@link app.media.ItemEntry}
 */

public class SongRepository {


    /**
     * Arguments passed unchanged to ContentResolver.query by countRows and by the cursor-backed
     * sources. The one-argument constructor leaves all of them null.
     */
    public ContentResolver resolver;
    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;

    // Song ids loaded by getSongsByIds()
    public ArrayList<Integer> songIds;

    // One fetch pool shared by every list built here, so rebuilding a list adds no threads
    public static final Executor FETCH_EXECUTOR = Executors.newFixedThreadPool(3);


    /**
     * Sets every query argument that countRows, getContacts, getSongTitles and getSongs read.
     */
    public SongRepository(ContentResolver resolver, Uri uri, String[] projection,
                   String selection, String[] selectionArgs, String sortOrder) {

        this.resolver = resolver;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }


    /**
     * Sets only the resolver, which is all getSongsByIds uses because its sources build per-id
     * URIs from AUDIO_URI. The other get* methods read uri and projection, which are still null
     * here.
     */
    public SongRepository(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Affects only lists built after the call, because each get* hands selection and sortOrder to
     * a new factory. selectionArgs is kept, so its values must still fit the new selection.
     */
    public void setFilter(String selection, String sortOrder) {
        this.selection = selection;
        this.sortOrder = sortOrder;
    }

    /**
     * The list is stored by reference and passed on to the id-list factory and each of its
     * sources, so editing it in place after getSongsByIds changes what later loads read.
     */
    public void setSongIds(ArrayList<Integer> songIds) {
        this.songIds = songIds;
    }

    /**
     * Runs the whole query on the calling thread only to count rows, and a null cursor counts as
     * 0. The cursor-backed get* methods call it while building, and the count stays fixed as the
     * total for every source that list's factory creates, even after the provider's data changes.
     */
    public final int countRows() {
        Cursor c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (c != null) {
            int count = c.getCount();
            c.close();
            return count;
        }
        return 0;
    }

    /**
     * The contact list passes no sortOrder. Its data source always sorts by display_name.
     */
    public LiveData<PagedList<ItemEntry>> getContacts() {
        ArtistDataSourceFactory sourceFactory = new ArtistDataSourceFactory(
                resolver, uri, projection, selection, selectionArgs, countRows());

        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        configBuilder.setPageSize(20);
        configBuilder.setEnablePlaceholders(false);
        // With placeholders off and no initial hint, the first load asks for the library default
        // of three pages, which is 60 rows, trimmed to the counted total.
        PagedList.Config config = configBuilder.build();

        LivePagedListBuilder<Integer, ItemEntry> pagedListBuilder =
                new LivePagedListBuilder<>(sourceFactory, config);
        // Loads run on the shared pool rather than on the builder's default fetch executor.
        pagedListBuilder.setFetchExecutor(FETCH_EXECUTOR);

        return pagedListBuilder.build();
    }

    /**
     * Builds a paged list of tracks from the list of song ids.
     */
    public LiveData<PagedList<TrackDetails>> getSongsByIds() {
        // The page size is capped at 20 and shrinks for short lists. For example, 7 ids give 7 and
        // 50 ids give 20, and an empty list keeps 20 since a page size of 0 is rejected. songIds
        // must be set through setSongIds beforehand, because a null list throws here.
        int pageSize = songIds.size() < 20 && songIds.size() > 0 ? songIds.size() : 20;
        SongIdListDataSourceFactory sourceFactory = new SongIdListDataSourceFactory(resolver, songIds);
        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        configBuilder.setPageSize(pageSize);
        configBuilder.setEnablePlaceholders(false);
        // Hinting the full size makes the first load cover every id. With 7 ids,
        // computeInitialLoadSize gives min(7 - 0, 7) = 7, so all tracks arrive before any
        // loadRange call.
        configBuilder.setInitialLoadSizeHint(songIds.size());
        PagedList.Config config = configBuilder.build();

        // No fetch executor is set, so unlike the other lists this one loads on
        // LivePagedListBuilder's default executor, not on FETCH_EXECUTOR.
        LivePagedListBuilder<Integer, TrackDetails> pagedListBuilder =
                new LivePagedListBuilder<>(sourceFactory, config);

        return pagedListBuilder.build();
    }


    /**
     * Builds a paged list of {@link FileEntry} items.
     */
    public LiveData<PagedList<FileEntry>> getSongTitles() {

        // Unlike getContacts, this passes the repository's sortOrder to the source, which appends
        // the page bounds to it.
        AlbumDataSourceFactory sourceFactory = new AlbumDataSourceFactory(resolver, uri,
                projection, selection, selectionArgs, sortOrder, countRows());

        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        configBuilder.setPageSize(20);
        configBuilder.setEnablePlaceholders(false);
        PagedList.Config config = configBuilder.build();

        LivePagedListBuilder<Integer, FileEntry> pagedListBuilder =
                new LivePagedListBuilder<>(sourceFactory, config);

        pagedListBuilder.setFetchExecutor(FETCH_EXECUTOR);

        return pagedListBuilder.build();
    }


    public LiveData<PagedList<TrackDetails>> getSongs() {

        // Uses the same 20-row paging on the shared pool as getSongTitles, but each row becomes a
        // TrackDetails through SongIdDataSource.
        SongIdDataSourceFactory sourceFactory = new SongIdDataSourceFactory(resolver, uri,
                projection, selection, selectionArgs, sortOrder, countRows());

        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        configBuilder.setPageSize(20);
        configBuilder.setEnablePlaceholders(false);
        PagedList.Config config = configBuilder.build();

        LivePagedListBuilder<Integer, TrackDetails> pagedListBuilder =
                new LivePagedListBuilder<>(sourceFactory, config);

        pagedListBuilder.setFetchExecutor(FETCH_EXECUTOR);

        return pagedListBuilder.build();
    }


    /**
     * Holds the values captured by getSongTitles. The paging library calls create() for the first
     * source and again after a source is invalidated, and each new source reuses the same total.
     */
    public static class AlbumDataSourceFactory extends androidx.paging.DataSource.Factory<Integer, FileEntry> {

        public ContentResolver resolver;
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String sortOrder;
        public int total;


        public AlbumDataSourceFactory(ContentResolver resolver, Uri uri, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder, int total) {

            this.resolver = resolver;
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
            this.total = total;
        }

        @Override
        public androidx.paging.DataSource<Integer, FileEntry> create() {
            return new AlbumDataSource(resolver, uri, projection,
                    selection, selectionArgs, sortOrder, total);
        }
    }

    /**
     * Turns provider rows into FileEntry items, reading the id column as a long and the title
     * column as a string.
     */
    public static class AlbumDataSource extends PositionalDataSource<FileEntry> {

        public ContentResolver resolver;
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String sortOrder;
        public int total;

        public AlbumDataSource(ContentResolver resolver, Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder, int total) {

            this.resolver = resolver;
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
            this.total = total;

        }


        @Override
        public void loadInitial(PositionalDataSource.LoadInitialParams params, PositionalDataSource.LoadInitialCallback<FileEntry> callback) {

            // Take 50 rows, page size 20 and the 60-row default hint. A requested start of 45
            // rounds down to 40 but is clamped to 0, because a 60-row load from 0 already reaches
            // the end. The size is then min(50 - 0, 60) = 50.
            int firstLoadPosition = PositionalDataSource.computeInitialLoadPosition(params, total);
            int postsPerPage = PositionalDataSource.computeInitialLoadSize(params, firstLoadPosition, total);

            callback.onResult(queryRange(postsPerPage, firstLoadPosition), 0);

        }

        @Override
        public void loadRange(PositionalDataSource.LoadRangeParams params, PositionalDataSource.LoadRangeCallback<FileEntry> callback) {
            // The library's startPosition and loadSize map straight onto OFFSET and LIMIT.
            List<FileEntry> items = queryRange(params.loadSize, params.startPosition);
            callback.onResult(items);
        }


        /**
         * Returns at most postsPerPage entries from offset onward. The projection must contain
         * both ID_TITLE_COLUMNS names, because getColumnIndex returns -1 for a column the cursor
         * lacks.
         */
        public final List<FileEntry> queryRange(int postsPerPage, int offset) {

            List<FileEntry> items = new ArrayList<>();

            // page through the provider by appending LIMIT/OFFSET to the sort order
            String sortOrderR = (sortOrder == null ? "" : sortOrder) + " LIMIT " + postsPerPage + " OFFSET " + offset;

            // For sortOrder "title ASC", 20 rows and offset 40, the last argument is "title ASC
            // LIMIT 20 OFFSET 40". A null sortOrder leaves " LIMIT 20 OFFSET 40".
            Cursor mCursor = resolver.query(uri, projection, selection, selectionArgs, sortOrderR);

            // A null cursor or an empty page returns an empty list. The cursor is closed once all
            // rows are read.
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        items.add(new FileEntry(
                                mCursor.getLong(mCursor.getColumnIndex(ID_TITLE_COLUMNS[0])),
                                mCursor.getString(mCursor.getColumnIndex(ID_TITLE_COLUMNS[1]))
                        ));
                    } while (mCursor.moveToNext());
                }
                mCursor.close();
            }

            return items;
        }

    }

    /**
     * Unlike the other factories it carries no sortOrder, since ArtistDataSource supplies its own
     * order.
     */
    public static class ArtistDataSourceFactory extends androidx.paging.DataSource.Factory<Integer, ItemEntry> {


        public ContentResolver resolver;
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public int total;


        public ArtistDataSourceFactory(ContentResolver resolver, Uri uri, String[] projection,
                                String selection, String[] selectionArgs, int total) {

            this.resolver = resolver;
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.total = total;
        }

        @Override
        public androidx.paging.DataSource<Integer, ItemEntry> create() {

            return new ArtistDataSource(resolver, uri, projection, selection, selectionArgs, total);
        }
    }

    /**
     * Uses the same LIMIT/OFFSET paging as AlbumDataSource, but bounded by total and sorted by
     * display_name whatever sort the repository holds.
     */
    public static class ArtistDataSource extends PositionalDataSource<ItemEntry> {

        public ContentResolver resolver;
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public int total;


        public ArtistDataSource(ContentResolver resolver, Uri uri, String[] projection,
                         String selection, String[] selectionArgs, int total) {
            this.resolver = resolver;
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.total = total;
        }


        @Override
        public void loadInitial(PositionalDataSource.LoadInitialParams params, PositionalDataSource.LoadInitialCallback<ItemEntry> callback) {

            int firstLoadPosition = PositionalDataSource.computeInitialLoadPosition(params, total);
            int postsPerPage = PositionalDataSource.computeInitialLoadSize(params, firstLoadPosition, total);

            // A start past the counted total runs neither the query nor the callback. A start
            // equal to total still queries.
            if (firstLoadPosition <= total) {
                callback.onResult(queryRange(postsPerPage, firstLoadPosition), 0);
            }
        }

        @Override
        public void loadRange(PositionalDataSource.LoadRangeParams params, PositionalDataSource.LoadRangeCallback<ItemEntry> callback) {
            // Uses the same bound as loadInitial. With 45 contacts, a range at 40 is queried and
            // one at 60 is not.
            if (params.startPosition <= total) {
                List<ItemEntry> items = queryRange(params.loadSize, params.startPosition);
                callback.onResult(items);
            }
        }


        public final List<ItemEntry> queryRange(int postsPerPage, int offset) {

            List<ItemEntry> items = new ArrayList<>();
            // Offset 40 with 20 rows gives "display_name ASC LIMIT 20 OFFSET 40".
            String sortOrder = "display_name ASC LIMIT " + postsPerPage + " OFFSET " + offset;

            Cursor mCursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);

            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        // Column 0 is read as an int and columns 1 to 3 as strings, in
                        // CONTACT_COLUMNS order, so all four must be in the projection.
                        items.add(new ItemEntry(
                                mCursor.getInt(mCursor.getColumnIndex(CONTACT_COLUMNS[0])),
                                mCursor.getString(mCursor.getColumnIndex(CONTACT_COLUMNS[1])),
                                mCursor.getString(mCursor.getColumnIndex(CONTACT_COLUMNS[2])),
                                mCursor.getString(mCursor.getColumnIndex(CONTACT_COLUMNS[3]))
                        ));
                    } while (mCursor.moveToNext());
                }
                mCursor.close();
            }

            return items;
        }
    }

    /**
     * Plays the same role as AlbumDataSourceFactory, producing SongIdDataSource for getSongs.
     */
    public static class SongIdDataSourceFactory extends androidx.paging.DataSource.Factory<Integer, TrackDetails> {

        public ContentResolver resolver;
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String sortOrder;
        public int total;


        public SongIdDataSourceFactory(ContentResolver resolver, Uri uri, String[] projection,
                                String selection, String[] selectionArgs, String sortOrder, int total) {

            this.resolver = resolver;
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
            this.total = total;
        }

        @Override
        public androidx.paging.DataSource<Integer, TrackDetails> create() {

            return new SongIdDataSource(resolver, uri, projection, selection, selectionArgs, sortOrder, total);
        }
    }

    /**
     * Pages the repository's query the same LIMIT/OFFSET way as AlbumDataSource, producing
     * TrackDetails.
     */
    public static class SongIdDataSource extends PositionalDataSource<TrackDetails> {

        public ContentResolver resolver;
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String sortOrder;
        public int total;


        public SongIdDataSource(ContentResolver resolver, Uri uri, String[] projection,
                         String selection, String[] selectionArgs, String sortOrder, int total) {

            this.resolver = resolver;
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
            this.total = total;
        }

        @Override
        public void loadInitial(PositionalDataSource.LoadInitialParams params, PositionalDataSource.LoadInitialCallback<TrackDetails> callback) {


            int firstLoadPosition = PositionalDataSource.computeInitialLoadPosition(params, total);
            int postsPerPage = PositionalDataSource.computeInitialLoadSize(params, firstLoadPosition, total);

            // Passes firstLoadPosition as the block's position, so the first item is placed at the
            // offset actually queried.
            callback.onResult(queryRange(postsPerPage, firstLoadPosition), firstLoadPosition);
        }

        @Override
        public void loadRange(PositionalDataSource.LoadRangeParams params, PositionalDataSource.LoadRangeCallback<TrackDetails> callback) {
            List<TrackDetails> tracks = queryRange(params.loadSize, params.startPosition);
            callback.onResult(tracks);

        }

        public final List<TrackDetails> queryRange(int postsPerPage, int offset) {

            List<TrackDetails> items = new ArrayList<>();

            String sortOrderR = (sortOrder == null ? "" : sortOrder) + " LIMIT " + postsPerPage + " OFFSET " + offset;

            Cursor mCursor = resolver.query(uri, projection, selection, selectionArgs, sortOrderR);

            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        // The constructor takes AUDIO_COLUMNS in the order 0, 6, 4, 1, 2, 3, 5
                        // rather than in projection order. SongIdListDataSource uses the same
                        // mapping, so a change here must be made in both.
                        items.add(new TrackDetails(
                                mCursor.getLong(mCursor.getColumnIndex(AUDIO_COLUMNS[0])),
                                mCursor.getLong(mCursor.getColumnIndex(AUDIO_COLUMNS[6])),
                                mCursor.getInt(mCursor.getColumnIndex(AUDIO_COLUMNS[4])),
                                mCursor.getString(mCursor.getColumnIndex(AUDIO_COLUMNS[1])),
                                mCursor.getString(mCursor.getColumnIndex(AUDIO_COLUMNS[2])),
                                mCursor.getString(mCursor.getColumnIndex(AUDIO_COLUMNS[3])),
                                mCursor.getString(mCursor.getColumnIndex(AUDIO_COLUMNS[5]))
                        ));

                    } while (mCursor.moveToNext());
                }
                mCursor.close();
            }

            return items;
        }
    }


    /**
     * Hands the same ids list to every source it creates.
     */
    public static class SongIdListDataSourceFactory extends androidx.paging.DataSource.Factory<Integer, TrackDetails> {

        public ArrayList<Integer> ids;
        public ContentResolver resolver;

        public SongIdListDataSourceFactory(ContentResolver resolver, ArrayList<Integer> ids) {
            this.ids = ids;
            this.resolver = resolver;
        }

        @Override
        public androidx.paging.DataSource<Integer, TrackDetails> create() {

            return new SongIdListDataSource(resolver, ids);
        }
    }

    /**
     * Pages over positions in the ids list, not over provider rows: position i is the track whose
     * id is ids.get(i).
     */
    public static class SongIdListDataSource extends PositionalDataSource<TrackDetails> {

        public ArrayList<Integer> ids;
        public ContentResolver resolver;

        public SongIdListDataSource(ContentResolver resolver, ArrayList<Integer> ids) {
            this.ids = ids;
            this.resolver = resolver;
        }

        @Override
        public void loadInitial(PositionalDataSource.LoadInitialParams params, PositionalDataSource.LoadInitialCallback<TrackDetails> callback) {

            // The list size is the total, so an empty list yields position 0 and size 0, and
            // queryRange runs no query.
            int totalCount = ids.size();

            int firstLoadPosition = PositionalDataSource.computeInitialLoadPosition(params, totalCount);
            int postsPerPage = PositionalDataSource.computeInitialLoadSize(params, firstLoadPosition, totalCount);

            callback.onResult(queryRange(postsPerPage, firstLoadPosition), firstLoadPosition);
        }

        @Override
        public void loadRange(PositionalDataSource.LoadRangeParams params, PositionalDataSource.LoadRangeCallback<TrackDetails> callback) {

            // Loads only when the requested size is below ids.size() and the start falls inside
            // the list. With 50 ids and page size 20, a request at 20 for 20 passes. With 7 ids
            // and page size 7, a request for 7 does not.
            if (params.loadSize < ids.size() && params.startPosition < ids.size()) {
                List<TrackDetails> items = queryRange(params.loadSize, params.startPosition);
                callback.onResult(items);
            }

        }

        // queries each id separately, one row per id
        public final List<TrackDetails> queryRange(int postsPerPage, int offset) {

            List<TrackDetails> items = new ArrayList<>();
            Uri contentUri;
            Cursor mCursor;

            // The loop stops at the end of the list even when postsPerPage reaches past it. Offset
            // 20 and 20 rows over 25 ids query positions 20 to 24, which is five queries.
            for (int i = offset; i < offset + postsPerPage && i < ids.size(); i++) {

                // Each id becomes a path segment on AUDIO_URI, and AUDIO_COLUMNS is the projection
                // regardless of the repository's own fields.
                contentUri = Uri.withAppendedPath(AUDIO_URI, String.valueOf(ids.get(i)));
                mCursor = resolver.query(contentUri, AUDIO_COLUMNS, null, null, null);

                // An id with no row adds nothing, so the result can hold fewer entries than the
                // ids visited. Either way the cursor is closed before the next id.
                if (mCursor != null && mCursor.moveToFirst()) {

                    items.add(new TrackDetails(
                            mCursor.getLong(mCursor.getColumnIndex(AUDIO_COLUMNS[0])),
                            mCursor.getLong(mCursor.getColumnIndex(AUDIO_COLUMNS[6])),
                            mCursor.getInt(mCursor.getColumnIndex(AUDIO_COLUMNS[4])),
                            mCursor.getString(mCursor.getColumnIndex(AUDIO_COLUMNS[1])),
                            mCursor.getString(mCursor.getColumnIndex(AUDIO_COLUMNS[2])),
                            mCursor.getString(mCursor.getColumnIndex(AUDIO_COLUMNS[3])),
                            mCursor.getString(mCursor.getColumnIndex(AUDIO_COLUMNS[5]))
                    ));
                    mCursor.close();
                } else if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }

            return items;
        }
    }

}
