/*
 * Shows the support preferences screen. onCreate sets up the toolbar, places a
 * SupportPreferenceFragment in the frame container through the framework fragment manager, and
 * then sets up ads. The same container serves as the snackbar view and takes the ad margin.
 */
package com.calterix.ringtonemanagerbyrvsharedv.preferences_activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.ToggleCallback;
import app.settings.fragments.SupportPreferenceFragment;

import com.calterix.ringtonemanagerbyrvsharedv.R;

public class Support extends BaseRingtoneActivity implements ToggleCallback {

	public FrameLayout adContainer;

	@Override
	public void onPermissionGranted() { }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_layout);
		setupToolbar(0, getString(R.string.preferences_support), true, true, false);
		getFragmentManager().beginTransaction().replace(R.id.RV_FrameLayout,
		new SupportPreferenceFragment()).commit();

		// Ads stay off when the starting intent carries the transition flag as true; the flag
		// defaults to false.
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
		// A true state pushes the container in by the admob_padding dimension, and false removes
		// the margin.
		if (state)
			setViewMargin(getResources().getDimensionPixelSize(R.dimen.admob_padding), adContainer, false);
		else
			setViewMargin(0, adContainer, false);
	}

}
