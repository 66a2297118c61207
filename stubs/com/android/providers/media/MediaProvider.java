// A stand-in for Android's MediaStore audio provider (not in Robolectric): audio rows in an in-memory SQLite db.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves content://media/{external,internal}/audio/media[/id]. Register it in a test with
 * {@code Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY)}.
 * A sort order may end in "LIMIT n [OFFSET m]", as the app pages that way. A value put under a
 * column the table lacks adds that column.
 */
public class MediaProvider extends ContentProvider {

    /**
     * Keeps audio rows in two same-shaped tables, one per volume, in an in-memory SQLite database.
     * Every operation maps the uri to a table through table(), narrows to the uri's row id through
     * where() and whereArgs(), and notifies observers when rows change. Other media uris, such as
     * images or albums, get null or 0.
     */
    private static final String[][] COLUMNS = {
            {"_id", "INTEGER PRIMARY KEY AUTOINCREMENT"},
            {"_data", "TEXT"}, {"_display_name", "TEXT"}, {"_size", "INTEGER"}, {"mime_type", "TEXT"},
            {"title", "TEXT"}, {"title_key", "TEXT"}, {"duration", "INTEGER DEFAULT 0"},
            {"artist", "TEXT"}, {"artist_id", "INTEGER"}, {"artist_key", "TEXT"},
            {"album", "TEXT"}, {"album_id", "INTEGER DEFAULT 0"}, {"album_key", "TEXT"}, {"album_artist", "TEXT"},
            {"composer", "TEXT"}, {"track", "INTEGER"}, {"year", "INTEGER"}, {"genre", "TEXT"},
            {"date_added", "INTEGER"}, {"date_modified", "INTEGER"}, {"bookmark", "INTEGER"},
            {"is_alarm", "INTEGER DEFAULT 0"}, {"is_notification", "INTEGER DEFAULT 0"},
            {"is_ringtone", "INTEGER DEFAULT 0"}, {"is_music", "INTEGER DEFAULT 0"}, {"is_podcast", "INTEGER DEFAULT 0"},
    };

    private static final Pattern LIMIT = Pattern.compile("(?is)^(.*?)\\s*\\bLIMIT\\b(.*)$");

    private SQLiteDatabase db;
    private final Set<String> columns = new HashSet<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String volume : new String[]{"external", "internal"}) {
            StringBuilder sql = new StringBuilder("CREATE TABLE audio_" + volume + " (");
            for (int i = 0; i < COLUMNS.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(COLUMNS[i][0]).append(' ').append(COLUMNS[i][1]);
            }
            db.execSQL(sql.append(')').toString());
        }
        for (String[] c : COLUMNS) columns.add(c[0]);
        return true;
    }

    /** audio_external / audio_internal for .../audio/media[/id], else null. */
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() < 3 || !"audio".equals(s.get(1)) || !"media".equals(s.get(2))) return null;
        String volume = s.get(0).startsWith("external") ? "external" : s.get(0);
        return "internal".equals(volume) || "external".equals(volume) ? "audio_" + volume : null;
    }

    private static String rowId(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.size() > 3 ? s.get(3) : null;
    }

    private static String where(Uri uri, String selection) {
        String id = rowId(uri);
        if (id == null) return selection;
        String byId = "_id = ?";
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    /** The uri's row id, if any, is bound first, ahead of the caller's arguments. */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        String id = rowId(uri);
        if (id == null) return selectionArgs;
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = String.valueOf(Long.parseLong(id));
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    private void prepare(ContentValues values) {
        for (String key : values.keySet()) {
            // An unknown column is added to both tables rather than rejected, whereas the real
            // provider fails on a column it lacks.
            if (!columns.contains(key)) {
                db.execSQL("ALTER TABLE audio_external ADD COLUMN " + key);
                db.execSQL("ALTER TABLE audio_internal ADD COLUMN " + key);
                columns.add(key);
            }
        }
        if (values.containsKey("title") && !values.containsKey("title_key")) {
            String title = values.getAsString("title");
            // Only the lowercased title, not the collation key the real provider stores.
            values.put("title_key", title == null ? null : title.toLowerCase());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) return null;
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null || projection.length == 0 ? "*" : TextUtils.join(", ", projection));
        sql.append(" FROM ").append(table);
        String where = where(uri, selection);
        if (!TextUtils.isEmpty(where)) sql.append(" WHERE ").append(where);
        String order = sortOrder, limit = null;
        if (sortOrder != null) {
            Matcher m = LIMIT.matcher(sortOrder);
            if (m.matches()) {
                order = m.group(1);
                limit = m.group(2);
            }
        }
        if (order != null && !order.trim().isEmpty()) sql.append(" ORDER BY ").append(order);
        if (limit != null) sql.append(" LIMIT ").append(limit);
        Cursor c = db.rawQuery(sql.toString(), whereArgs(uri, selectionArgs));
        if (getContext() != null) c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        if (table(uri) == null) return null;
        return rowId(uri) == null ? "vnd.android.cursor.dir/audio" : "vnd.android.cursor.item/audio";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null || rowId(uri) != null) return null;
        values = values == null ? new ContentValues() : new ContentValues(values);
        prepare(values);
        if (!values.containsKey("date_added")) values.put("date_added", System.currentTimeMillis() / 1000);
        long id = db.insert(table, null, values);
        if (id < 0) return null;
        Uri row = ContentUris.withAppendedId(uri, id);
        notifyChange(row);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null) return 0;
        int n = db.delete(table, where(uri, selection), whereArgs(uri, selectionArgs));
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null || values == null || values.size() == 0) return 0;
        values = new ContentValues(values);
        prepare(values);
        int n = db.update(table, values, where(uri, selection), whereArgs(uri, selectionArgs));
        if (n > 0) notifyChange(uri);
        return n;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
    }
}
