/*
 * Reads metadata for one MediaStore audio item on a background thread and hands the result to a
 * callback on the main thread. doInBackground first resolves the item's id to a file path through
 * the content resolver. It then opens that file with MediaMetadataRetriever and fills a
 * twelve-slot string array. onPostExecute passes that array, or null when no path was found, to
 * ResultCallback.deliver.
 */
package app.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import app.query.ResultCallback;
import app.util.AppUtils;

import java.io.IOException;

public class MetadataTask extends AsyncTask<Void, Void, String[]> {
	/**
	 * String[] results<br>
	 * 0 - Title<br>
	 * 1 - Album<br>
	 * 2 - Artist<br>
	 * 3 - Bitrate<br>
	 * 4 - Composer<br>
	 * 5 - Duration<br>
	 * 6 - Format<br>
	 * 7 - Genres<br>
	 * 8 - Capture framerate<br>
	 * 9 - Trackno<br>
	 * 10 - Date<br>
	 * 11 - Path<br>
	 */

	public ContentResolver resolver;

	/**
	 * Receives the result in onPostExecute; it must be non-null because it is called there without
	 * a check.
	 */
	public ResultCallback callback;

	public int id;

	public MetadataTask(ContentResolver resolver, ResultCallback callback, int id) {
		this.id = id;
		this.resolver = resolver;
		this.callback = callback;
	}

	@Override
	public String[] doInBackground(Void... params) {
		final String SELECTION = MediaQueryConstants.AUDIO_DATA_COLUMNS[0] + " = ?";
		final String[] SELECTION_ARGS = {String.valueOf(id)};
		final Cursor CURSOR = resolver.query(MediaQueryConstants.AUDIO_URI, MediaQueryConstants.AUDIO_DATA_COLUMNS, SELECTION, SELECTION_ARGS, null);
		String path = null;

		// moveToFirst fails on an empty cursor, so a missing id leaves path null; the cursor is
		// closed on both branches.
		if ((CURSOR != null) && CURSOR.moveToFirst()) {
			final int DATA_INDEX = CURSOR.getColumnIndex(MediaQueryConstants.AUDIO_DATA_COLUMNS[1]);
			path = CURSOR.getString(DATA_INDEX);

			CURSOR.close();
		} else {
			if ((CURSOR != null) && (!CURSOR.isClosed())) {
				CURSOR.close();
			}
		}

		// A null path, from no matching row or an empty data column, makes the task return null
		// instead of reading a file.
		if (path != null) {
			final MediaMetadataRetriever RETRIEVER = new MediaMetadataRetriever();
			final String[] RESULTS = new String[12];
			RETRIEVER.setDataSource(path);

			RESULTS[0] = RETRIEVER.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			RESULTS[1] = RETRIEVER.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			RESULTS[2] = RETRIEVER.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

			final String BIT_RATE = RETRIEVER.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

			// Integer division truncates to whole kbps, e.g. 128000 gives "~128kbps" and 320500
			// gives "~320kbps". A file without the tag gets null.
			RESULTS[3] = (BIT_RATE == null) ? null : "~" + (Integer.valueOf(BIT_RATE) / 1000) + "kbps";
			RESULTS[4] = RETRIEVER.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);

			final String DURATION = RETRIEVER.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			// MediaMetadataRetriever reports duration as a millisecond string; both helpers get
			// the same millisecond value, and a missing tag leaves the slot null.
			RESULTS[5] = (DURATION == null) ? null : AppUtils.formatMinutes(Integer.valueOf(DURATION)) + ":" + AppUtils.formatSeconds(Integer.valueOf(DURATION));
			RESULTS[6] = RETRIEVER.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			RESULTS[7] = RETRIEVER.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

			// The capture framerate key exists only from API 23, so older devices get an empty
			// string here rather than null.
			if (AppUtils.isMarshmallowOrLater()) {
				RESULTS[8] = RETRIEVER.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
			} else {
				RESULTS[8] = "";
			}

			RESULTS[9] = RETRIEVER.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
			RESULTS[10] = RETRIEVER.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
			RESULTS[11] = path;

			// release declares IOException; a failure is only logged and the filled array is still
			// returned.
			try {
				RETRIEVER.release();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return RESULTS;
		} else {
			return null;
		}
	}

	/**
	 * Runs on the main thread after doInBackground and is skipped if the task was cancelled.
	 */
	@Override
	public void onPostExecute(String[] result) {
		super.onPostExecute(result);

		callback.deliver(result);
	}
}
