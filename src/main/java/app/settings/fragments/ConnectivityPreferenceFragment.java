/*
 * Loads the connectivity settings screen from the connectivity_preference XML resource when the
 * fragment is created, with no click or change handling of its own.
 */
package app.settings.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.calterix.ringtonemanagerbyrvsharedv.R;

public class ConnectivityPreferenceFragment extends PreferenceFragment{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.connectivity_preference);
	}
}
