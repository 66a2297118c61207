/*
 * Shows the ringtone settings screen and reacts to two shared-preference keys while the fragment
 * is resumed. A change to rv_disable_advance_ringtone starts or stops RVRingtoneManagerService,
 * after first asking for phone-state permission on Marshmallow and later if it is missing. A
 * change to rv_enable_night_mode sends the new value to the same service, but only while the
 * advanced ringtone feature is not disabled and the activity holds every required permission and
 * write-settings access. Otherwise the RingtoneSettings activity is flagged through
 * nightModeChanged and asked to request what is missing.
 */
package app.settings.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import app.ringtone.actions.BaseRingtoneActivity;
import app.util.AppUtils;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.preferences_activity.RingtoneSettings;
import com.calterix.ringtonemanagerbyrvsharedv.services.RVRingtoneManagerService;

public class RingtoneSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ringtone_settings);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (view != null) {
			ListView lv = view.findViewById(android.R.id.list);
			if (lv != null) {
				// Lets the preference list scroll inside a nested-scrolling parent; it is skipped
				// when no android.R.id.list view exists.
				ViewCompat.setNestedScrollingEnabled(lv, true);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so changes are heard only
		// while the fragment is in the foreground.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume; the matching unregister in onPause stops the same listener
		// from piling up.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("rv_disable_advance_ringtone")) {
			if (AppUtils.isMarshmallowOrLater()) {
				// A result other than PERMISSION_GRANTED requests the phone-state permission (code 17)
				// instead of toggling the service now.
				if (ContextCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					((BaseRingtoneActivity)getActivity()).requestAppPermissions(BaseRingtoneActivity.PHONE_STATE_PERMISSION, 17);
				} else {
					// The permission is already held, so the service is toggled straight away.
					toggleRingtoneService(key);
				}
			} else {
				// Before Marshmallow there is no runtime permission check, so the service is
				// toggled directly.
				toggleRingtoneService(key);
			}
		} else {
			if (key.equals("rv_enable_night_mode")) {
				// Night mode is sent to the service only when rv_disable_advance_ringtone is false
				// or unset; otherwise the change is only stored.
				if (!PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("rv_disable_advance_ringtone", false)) {
					// If any of ALL_PERMISSIONS or write-settings access is missing,
					// nightModeChanged is set on the activity before the request, and the service
					// is not started here.
					if (((BaseRingtoneActivity)getActivity()).hasPermissions(BaseRingtoneActivity.ALL_PERMISSIONS)) {
						if (((BaseRingtoneActivity)getActivity()).canWriteSettings()) {
							Intent night_mode_intent = new Intent(getActivity().getApplicationContext(), RVRingtoneManagerService.class);
							night_mode_intent.putExtra("start_type", "set_night_mode");
							// Sends the value just saved under this key, with false as the default
							// if it is absent.
							night_mode_intent.putExtra("set_night_mode", PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean(key, false));
							getActivity().startService(night_mode_intent);
							((RingtoneSettings)getActivity()).showNightModeDetails();
						} else {
							((RingtoneSettings)getActivity()).nightModeChanged = true;
							((RingtoneSettings)getActivity()).requestWriteSettings();
						}
					} else {
						((RingtoneSettings)getActivity()).nightModeChanged = true;
						((RingtoneSettings)getActivity()).requestAppPermissions(BaseRingtoneActivity.ALL_PERMISSIONS, 11);
					}
				}
			}
		}
	}
	
	/**
	 * The key holds a "disable" flag, so false starts the service and true stops it; for example,
	 * unchecking the option gives false, and the service is started.
	 */
	public final void toggleRingtoneService(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		if (!prefs.getBoolean(key, false)) {
			if (AppUtils.isOreoOrLater()) {
				// On Oreo and later the service is started with startForegroundService, which the
				// platform requires when a service is started in the foreground.
				getContext().startForegroundService(new Intent(getContext().getApplicationContext(), RVRingtoneManagerService.class));
			} else {
				getActivity().startService(new Intent(getActivity().getApplicationContext(), RVRingtoneManagerService.class));
			}
		} else {
			// Stopping does not depend on the OS version.
			getActivity().stopService(new Intent(getActivity().getApplicationContext(), RVRingtoneManagerService.class));
		}
	}
}
