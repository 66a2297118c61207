/*
 * Looks up MediaStore audio titles for a JSON array of ids on a background thread, one query per
 * id, and returns them in array order. onPostExecute hands the titles, the token and the parsed
 * array to TitlesCallback.
 */
package app.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Audio.Media;

import org.json.JSONArray;

import app.media.MediaQueryConstants;

public class TitleLookupTask extends AsyncTask<Void, Void, String[]> {
	public final static String[] TITLE_PROJECTION = {Media.TITLE};

	public ContentResolver resolver;

	public TitlesCallback callback;

	public String json;
	
	/**
	 * Parsed in doInBackground and passed to the callback; stays null if the JSON cannot be
	 * parsed.
	 */
	public JSONArray ids = null;

	public int token;

	public TitleLookupTask(ContentResolver resolver, String json, TitlesCallback callback, int token) {
		this.callback = callback;
		this.resolver = resolver;
		this.json = json;
		this.token = token;
	}

	@Override
	public String[] doInBackground(Void... params) {
		try {
			ids = new JSONArray(json);

			final int SIZE = ids.length();
			final String[] TITLES = new String[SIZE];
			
			for (int i = 0; i < SIZE; i++) {
				String id = String.valueOf(ids.getLong(i));
				String[] selectionArgs = {id};
				Cursor cursor = resolver.query(MediaQueryConstants.AUDIO_URI, TITLE_PROJECTION, Media._ID + " = ?", selectionArgs, null);

				// Ids with no row and rows with a null title both give an empty string, so a
				// returned array has one entry per id.
				if ((cursor != null) && cursor.moveToFirst()) {
					final int INDEX = cursor.getColumnIndex(TITLE_PROJECTION[0]);

					if (!cursor.isNull(INDEX)) {
						TITLES[i] = cursor.getString(INDEX);
					} else {
						TITLES[i] = "";
					}

					cursor.close();
				} else {
					TITLES[i] = "";
					
					if ((cursor != null) && (!cursor.isClosed())) {
						cursor.close();
					}
				}
			}
			
			return TITLES;
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
	}

	@Override
	public void onPostExecute(String[] result) {
		super.onPostExecute(result);

		callback.deliver(result, token, ids);
	}

	public interface TitlesCallback {
		public void deliver(String[] result, int token, JSONArray ids);
	}
}
