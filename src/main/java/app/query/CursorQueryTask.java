package app.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Runs one ContentResolver query off the main thread and hands the cursor and token to the
 * callback. This task closes the cursor only when there is no callback, so otherwise closing it
 * is up to the receiver.
 */
public class CursorQueryTask extends AsyncTask<Void, Void, Cursor> {
	public Uri uri;

	public String[] projection;

	public String selection;

	public String[] selectionArgs;

	public String sortOrder;

	public CursorCallback callback;

	public ContentResolver resolver;
	
	public int token;

	public CursorQueryTask(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CursorCallback callback, int token) {
		this.uri = uri;
		this.projection = projection;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
		this.callback = callback;
		this.resolver = resolver;
		this.token = token;
	}

	@Override
	public Cursor doInBackground(Void... params) {
		// Runs on the worker thread. A null cursor from the resolver is passed on unchanged.
		return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onPostExecute(final Cursor cursor) {
		super.onPostExecute(cursor);

		// The callback is optional. Without one, the cursor is closed here.
		if (callback != null) {
			callback.deliver(cursor, token);
		} else if (cursor != null) {
			cursor.close();
		}
	}
}
