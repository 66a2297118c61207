/*
 * Hosts the ringtone settings fragment and turns the night-mode service on or off once permissions
 * allow. onPermissionGranted is the central switch: it stops the running service, or starts it
 * with the saved rv_enable_night_mode value once write-settings access is confirmed, and otherwise
 * calls requestWriteSettings. onRequestPermissionsResult routes the phone-state and storage
 * permission answers, and the ad margin logic matches the other preference screens.
 */
package com.calterix.ringtonemanagerbyrvsharedv.preferences_activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.FrameLayout;

import app.util.AppUtils;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.ToggleCallback;
import app.settings.fragments.RingtoneSettingsFragment;

import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.services.RVRingtoneManagerService;

public class RingtoneSettings extends BaseRingtoneActivity implements ToggleCallback {

	/**
	 * When true, onPermissionGranted skips the stop branch, so a running service is sent the new
	 * night-mode value instead and a snackbar explains the mode; the flag is cleared after that
	 * start.
	 */
	public boolean nightModeChanged = false;
	public FrameLayout adContainer;

	@Override
	public void onPermissionGranted() {
		// Example: with the service running and nightModeChanged false, the service is stopped;
		// with the service running and nightModeChanged true, it is sent the current preference
		// value.
		if (isServiceRunning(RVRingtoneManagerService.class.getName()) && !nightModeChanged) {
			stopService(new Intent(getApplicationContext(), RVRingtoneManagerService.class));
		} else {
			if (canWriteSettings()) {
				Intent intent = new Intent(getApplicationContext(), RVRingtoneManagerService.class);
				intent.putExtra("start_type", "set_night_mode");
				intent.putExtra("set_night_mode", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("rv_enable_night_mode", false));
				if (AppUtils.isOreoOrLater())
					startForegroundService(intent);
				else
					startService(intent);
				if (nightModeChanged)
					showNightModeDetails();
				nightModeChanged = false;
			} else {
				requestWriteSettings();
			}
		}
	}

	public void showNightModeDetails() {
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
			.getBoolean("rv_enable_night_mode", false))
			showSnackbar(R.string.night_mode_details);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** Set content view */
		setContentView(R.layout.preference_layout);

		/** initialize Toolbar */
		setupToolbar(0, getString(R.string.preferences_ringtone_Settings), true, true, false);

		/** Set the fragment */
		getFragmentManager().beginTransaction().replace(R.id.RV_FrameLayout,
		new RingtoneSettingsFragment()).commit();

		adsDisabled = getIntent().getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", false);
		adStateListener = this;
		adContainer = findViewById(R.id.RV_FrameLayout);
		setSnackbarView(adContainer);
		initNetworkReceiver();
		updateAds(!adsDisabled);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onResult(boolean state) {
		if (state)
			setViewMargin(getResources().getDimensionPixelSize(R.dimen.admob_padding), adContainer, false);
		else
			setViewMargin(0, adContainer, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		// Request code 17 goes with the phone-state rationale and checks only the first result. An
		// empty result array, as when the request is cancelled, matches neither branch and does
		// nothing.
		if (requestCode == 17 && grantResult.length > 0) {
			if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
				onPermissionGranted();
			} else {
				showPermissionRationale(PHONE_STATE_PERMISSION, R.string.phone_state_permission, 17);
			}
		} else if (requestCode == 11 && grantResult.length > 1) {
			// Storage needs more than one result, and the grant is rechecked through
			// hasStoragePermissions rather than read from the array.
			if (hasStoragePermissions()) {
				createActivityReceiver();
				startMusicPlayerService();
			} else {
				showPermissionRationale(STORAGE_PERMISSIONS, R.string.read_write_permission, 11);
			}
		}
	}

}
