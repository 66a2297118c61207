/*
 * Handles the support screen's links: get help and the mail button in the support dialog open a
 * mail app, while rate-us and FAQ open web pages through ACTION_VIEW intents. Each launch catches
 * ActivityNotFoundException and, except for get help, shows a ToolbarActivity snackbar instead.
 * The first three keys report the click as handled and skip the superclass, and the support-us key
 * opens a dialog and then falls through to it.
 */
package app.settings.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import app.ui.ToolbarActivity;

import androidx.appcompat.app.AlertDialog;

import com.calterix.ringtonemanagerbyrvsharedv.R;

public class SupportPreferenceFragment extends PreferenceFragment{
	/**
	 * Set in onCreate by casting the host to ToolbarActivity and used only for snackbars.
	 */
	public ToolbarActivity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ToolbarActivity)getActivity();
		addPreferencesFromResource(R.xml.support_preference);
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// A preference without a key makes getKey().equals throw NullPointerException.
		if (preference.getKey().equals("rv_get_help")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("mailto:support@app.example"));
			try {
				startActivity(intent);
			} catch(ActivityNotFoundException e) {
				// Here a failed launch is only logged, with no snackbar.
				e.printStackTrace();
			}
			// Returning true marks the click as consumed, so the superclass handler is not called.
			return true;
		} else if (preference.getKey().equals("rv_rate_us")) {
			try{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calterix.ringtonemanagerbyrvsharedv")));
			} catch(ActivityNotFoundException exc) {
				exc.printStackTrace();
				// Shown when no app can open the store page.
				activity.showSnackbar(R.string.please_visit_url);
			}
			return true;
		} else if (preference.getKey().equals("rv_faq")) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/ringtone-manager.html#faq")));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				// This uses a different message string from the rate-us fallback.
				activity.showSnackbar(R.string.please_visit_url1);
			}
			return true;
		} else if (preference.getKey().equals("rv_support_us")) {
			// The dialog uses getActivity() directly, which is the same object stored in activity.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setTitle(R.string.preference_title_support_us);
			dialogBuilder.setMessage(R.string.support_development);
			dialogBuilder.setPositiveButton(R.string.mail_us, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("mailto:support@app.example"));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							// When no mail app exists, the user gets a snackbar instead.
							activity.showSnackbar(R.string.mail_us_text);
						}
					}
				});
			dialogBuilder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
			});
			dialogBuilder.create().show();
		}
		// Reached only for rv_support_us after its dialog is shown, and for keys not matched
		// above.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
