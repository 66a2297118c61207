/*
 * Shows a bundled HTML help page in a WebView, choosing the page by the device language. Ads are
 * shown unless the launching intent's transition extra is true, and this activity receives the ad
 * visibility result through onResult, which shifts the WebView by the ad padding so the banner
 * does not cover it.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import app.util.AppUtils;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.ToggleCallback;

public class Help extends BaseRingtoneActivity implements ToggleCallback {

	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setupToolbar(0, getString(R.string.help), true, true, false);
		// The extra defaults to false, so ads are on unless the caller asks otherwise.
		adsDisabled = getIntent().getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", false);
		adStateListener = this;
		webView = findViewById(R.id.RV_WebView);

		webView.loadUrl("file:///android_asset/help/index_" + getLanguageCode() + ".html");
		initNetworkReceiver();
		updateAds(!adsDisabled);
	}

	// Picks the help page language from the device locale, falling back to English.
	public final String getLanguageCode() {
		String languageCode;
		// Newer releases read the first entry of the locale list; older ones use the single
		// deprecated locale field.
		if (AppUtils.isNougatOrLater()) {
			languageCode = getResources().getConfiguration().getLocales().get(0).getLanguage();
		} else {
			languageCode = getResources().getConfiguration().locale.getLanguage();
		}
		// For example, a Hindi locale gives "hi", which loads index_hi.html.
		switch (languageCode) {
			case "ta-rIN":
			case "ta-rSG":
			case "ta-rLK": 
			case "ta-rMY":
			case "ta": {
				return "ta";
			}
			case "hi-rIN":
			case "hi": {
				return "hi";
			}
			case "kn-rIN":
			case "kn": {
				return "kn";
			}
			default: {
				return "en";
			}
		}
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
	public void onPermissionGranted() {}

	@Override
	public void onResult(boolean show) {
		// The margin is the admob_padding dimension when an ad is showing and zero when it is not.
		if (show) {
			setViewMargin(getResources().getDimensionPixelSize(R.dimen.admob_padding), webView, false);
		} else {
			setViewMargin(0, webView, false);
		}
	}
}
