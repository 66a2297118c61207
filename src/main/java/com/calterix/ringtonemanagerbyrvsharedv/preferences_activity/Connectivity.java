/*
 * Hosts the connectivity preference fragment under a toolbar and adjusts the fragment container's
 * margin as ads are shown or hidden. onCreate loads the layout and swaps in the fragment. It then
 * reads from the launching intent whether ads start disabled and passes the opposite to updateAds.
 * onResult receives the resulting ad state.
 */
package com.calterix.ringtonemanagerbyrvsharedv.preferences_activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.ToggleCallback;
import app.settings.fragments.ConnectivityPreferenceFragment;

import com.calterix.ringtonemanagerbyrvsharedv.R;

public class Connectivity extends BaseRingtoneActivity implements ToggleCallback {

	public FrameLayout adContainer;

	@Override
	public void onPermissionGranted() { }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** Set content view */
		setContentView(R.layout.preference_layout);

		/** initialize Toolbar */
		setupToolbar(0, getString(R.string.preferences_connectivity), true, true, false);

		/** Set the fragment */
		getFragmentManager().beginTransaction().replace(R.id.RV_FrameLayout,
		new ConnectivityPreferenceFragment()).commit();

		// A missing extra defaults to false, so ads are requested unless the caller set it.
		adsDisabled = getIntent().getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", false);
		adStateListener = this;
		adContainer = findViewById(R.id.RV_FrameLayout);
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
		// True reserves admob_padding pixels for the ad; false gives the container its full space
		// back.
		if (state)
			setViewMargin(getResources().getDimensionPixelSize(R.dimen.admob_padding), adContainer, false);
		else
			setViewMargin(0, adContainer, false);
	}

}
