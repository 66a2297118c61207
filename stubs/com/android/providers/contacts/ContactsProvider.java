// A stand-in for Android's Contacts provider (not in Robolectric): an in-memory SQLite ContentProvider serving the uris and columns the app uses.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

/**
 * Tables: contacts (_id, display_name, photo_uri, custom_ringtone, sort_key), data (_id,
 * contact_id, mimetype, data1, data2) and profile (display_name, photo_uri). has_phone_number is
 * computed from the phone rows. Uris: contacts[/#], profile, data, data/phones, data/emails,
 * data/phones/filter/NUMBER and phone_lookup/NUMBER. A test adds a contact by inserting into
 * contacts and its numbers or addresses into data/phones or data/emails (contact_id, data1, data2).
 */
public class ContactsProvider extends ContentProvider {

    /**
     * Keeps contacts, their phone and email rows and the profile in an in-memory SQLite database,
     * so nothing outlives the provider instance. Reads go through the two views built in onCreate,
     * while insert and update write the base tables, and each operation is routed by the matched
     * uri code; an unmatched uri gives null or 0.
     */
    static final int CONTACTS = 1, CONTACT_ID = 2, PROFILE = 3, DATA = 4, PHONES = 5, EMAILS = 6, PHONES_FILTER = 7, PHONE_LOOKUP = 8;

    static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
        MATCHER.addURI(a, "profile", PROFILE);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
    }

    SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo_uri TEXT, custom_ringtone TEXT, sort_key TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
                db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo_uri TEXT)");
                // has_phone_number here is the count of phone rows, so a contact with two numbers
                // gets 2, where the real provider gives only 0 or 1.
                db.execSQL("CREATE VIEW view_contacts AS SELECT _id, display_name, photo_uri, custom_ringtone,"
                        + " COALESCE(sort_key, display_name) AS sort_key,"
                        + " (SELECT COUNT(*) FROM data WHERE data.contact_id = contacts._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
                        + " FROM contacts");
                db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id, contact_id, mimetype, data1, data2,"
                        + " contacts.display_name AS display_name, contacts.photo_uri AS photo_uri, contacts.custom_ringtone AS custom_ringtone"
                        + " FROM data JOIN contacts ON data.contact_id = contacts._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT_ID:
                return db.query("view_contacts", projection, and("_id = ?", selection), args(ContentUris.parseId(uri), selectionArgs), null, null, sortOrder);
            case PROFILE:
                return db.query("profile", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("view_data", projection, and("mimetype = ?", selection), args(Phone.CONTENT_ITEM_TYPE, selectionArgs), null, null, sortOrder);
            case EMAILS:
                return db.query("view_data", projection, and("mimetype = ?", selection), args(Email.CONTENT_ITEM_TYPE, selectionArgs), null, null, sortOrder);
            // Both answer by whole-number equality and ignore selection and sort order, whereas
            // the real filter uri also matches partial numbers and names.
            case PHONES_FILTER:
            case PHONE_LOOKUP:
                return lookup(db, uri, projection);
            default:
                return null;
        }
    }

    /** Phone rows whose number equals the uri's last segment (PhoneNumberUtils.compare). */
    Cursor lookup(SQLiteDatabase db, Uri uri, String[] projection) {
        String number = uri.getLastPathSegment();
        boolean byContact = MATCHER.match(uri) == PHONE_LOOKUP;
        Cursor all = db.query("view_data", null, "mimetype = ?", new String[]{Phone.CONTENT_ITEM_TYPE}, null, null, "_id");
        String[] columns = projection != null ? projection : all.getColumnNames();
        MatrixCursor result = new MatrixCursor(columns);
        while (all.moveToNext()) {
            String stored = all.getString(all.getColumnIndex("data1"));
            if (number == null || stored == null || !PhoneNumberUtils.compare(stored, number)) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (byContact && column.equals("_id")) {
                    column = "contact_id";
                } else if (column.equals("number")) {
                    column = "data1";
                }
                int index = all.getColumnIndex(column);
                row[i] = index < 0 ? null : all.getString(index);
            }
            result.addRow(row);
        }
        all.close();
        return result;
    }

    static String and(String clause, String selection) {
        return selection == null || selection.isEmpty() ? clause : clause + " AND (" + selection + ")";
    }

    /** The value of and()'s clause is bound first, ahead of the caller's arguments. */
    static String[] args(Object value, String[] selectionArgs) {
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = String.valueOf(value);
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        String table;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = "contacts";
                break;
            case PROFILE:
                table = "profile";
                break;
            case PHONES:
                v.put("mimetype", Phone.CONTENT_ITEM_TYPE);
                table = "data";
                break;
            case EMAILS:
                v.put("mimetype", Email.CONTENT_ITEM_TYPE);
                table = "data";
                break;
            case DATA:
                table = "data";
                break;
            default:
                return null;
        }
        long id = db.insert(table, null, v);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.update("contacts", values, selection, selectionArgs);
            case CONTACT_ID:
                return db.update("contacts", values, and("_id = ?", selection), args(ContentUris.parseId(uri), selectionArgs));
            default:
                return 0;
        }
    }

    /**
     * Deletes nothing and answers 0, where the real provider removes the matched rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Null for every uri, whereas the real provider names a MIME type for each.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
