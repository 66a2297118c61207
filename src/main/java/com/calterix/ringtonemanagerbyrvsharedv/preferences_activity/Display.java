/*
 * Hosts the display preference fragment with a toolbar and a home arrow that finishes the
 * activity. After the fragment is placed, the boolean intent extra is stored in adsDisabled, this
 * activity is set as adStateListener, and updateAds gets the negated flag. onResult then sets the
 * container margin to match.
 */
package com.calterix.ringtonemanagerbyrvsharedv.preferences_activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.ToggleCallback;
import app.settings.fragments.DisplayPreferenceFragment;

import com.calterix.ringtonemanagerbyrvsharedv.R;

public class Display extends BaseRingtoneActivity implements ToggleCallback {

	public FrameLayout adContainer;

	/**
	 * Nothing on this screen waits on a permission, so the callback does nothing.
	 */
	@Override
	public void onPermissionGranted() { }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** Set content view */
		setContentView(R.layout.preference_layout);

		/** initialize Toolbar */
		setupToolbar(0, getString(R.string.preferences_display), true, true, false);

		/** Set the fragment */
		getFragmentManager().beginTransaction().replace(R.id.RV_FrameLayout,
		new DisplayPreferenceFragment()).commit();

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
		// Any item other than home returns false so the default menu handling still runs.
		return false;
	}

	@Override
	public void onResult(boolean state) {
		if (state)
			setViewMargin(getResources().getDimensionPixelSize(R.dimen.admob_padding), adContainer, false);
		else
			setViewMargin(0, adContainer, false);
	}

}
