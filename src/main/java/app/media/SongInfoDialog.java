/*
 * Shows a dialog of one audio item's metadata. The constructor starts a MetadataTask at once with
 * itself as the ResultCallback. When the task finishes, deliver runs on the main thread, fills the
 * song_details layout from the twelve-slot array and shows it in an AlertDialog. A null or short
 * result shows a snackbar through the activity instead.
 */
package app.media;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.calterix.ringtonemanagerbyrvsharedv.R;

import app.query.ResultCallback;
import app.ringtone.actions.BaseRingtoneActivity;

public class SongInfoDialog implements ResultCallback {
	/**
	 * Kept so cancel can stop the lookup while it runs.
	 */
	public MetadataTask task;

	public BaseRingtoneActivity activity;

	/**
	 * Starts the lookup immediately; callers only construct the object, and the dialog appears
	 * later when the result arrives.
	 */
	public SongInfoDialog(BaseRingtoneActivity activity, int id) {
		this.activity = activity;

		task = new MetadataTask(activity.getContentResolver(), this, id);
		task.execute();
	}

	/**
	 * Cancels only a running task; once cancelled, AsyncTask calls onCancelled instead of
	 * onPostExecute, so deliver never runs and no dialog opens. A pending or finished task is left
	 * alone.
	 */
	public void cancel() {
		if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
			task.cancel(true);
		}
	}
	
	/**
	 * A null result, which MetadataTask returns when no file path was found, fails the instanceof
	 * test and falls through to the snackbar.
	 */
	@Override
	public void deliver(Object result) {
		if (result instanceof String[]) {
			final String[] DATA = (String[]) result;

			// Guards the fixed indices 0 to 11 read below.
			if (DATA.length >= 12) {
				final LayoutInflater INFLATER = activity.getLayoutInflater();
				// Inflated with no parent because AlertDialog attaches the view through setView.
				final View VIEW = INFLATER.inflate(R.layout.song_details, null, false);
				final TextView INFO_SONG_TITLE = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Title);
				final TextView INFO_SONG_TEXT_TITLE = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Title_Text);

				INFO_SONG_TITLE.setText(DATA[0]);

				final TextView INFO_SONG_ALBUM = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Album);
				INFO_SONG_ALBUM.setText(DATA[1]);

				final TextView INFO_SONG_ARTIST = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Artist);
				INFO_SONG_ARTIST.setText(DATA[2]);

				final TextView INFO_SONG_BITRATE = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Bitrate);
				INFO_SONG_BITRATE.setText(DATA[3]);

				final TextView INFO_SONG_COMPOSER = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Composer);
				INFO_SONG_COMPOSER.setText(DATA[4]);

				final TextView INFO_SONG_DATE = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Date);
				INFO_SONG_DATE.setText(DATA[10]);

				final TextView INFO_SONG_DURATION = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Duration);
				INFO_SONG_DURATION.setText(DATA[5]);

				final TextView INFO_SONG_FORMAT = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Format);
				INFO_SONG_FORMAT.setText(DATA[6]);

				final TextView INFO_SONG_GENRE = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Genres);
				INFO_SONG_GENRE.setText(DATA[7]);

				final TextView INFO_SONG_PATH = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Path);
				INFO_SONG_PATH.setText(DATA[11]);

				final TextView INFO_SONG_SAMPLERATE = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_SampleRate);
				INFO_SONG_SAMPLERATE.setText(DATA[8]);

				final TextView INFO_SONG_TRACKNO = (AppCompatTextView) VIEW.findViewById(R.id.RV_Info_Song_Trackno);
				INFO_SONG_TRACKNO.setText(DATA[9]);

				final AlertDialog.Builder DIALOG_BUILDER = new AlertDialog.Builder(activity);
				DIALOG_BUILDER.setTitle(R.string.song_info);
				DIALOG_BUILDER.setView(VIEW);
				// The close button only dismisses the dialog.
				DIALOG_BUILDER.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				DIALOG_BUILDER.create().show();
			} else {
				activity.showSnackbar(R.string.unable_get_audio_info);
			}
		} else {
			activity.showSnackbar(R.string.unable_get_audio_info);
		}
	}
}
