/*
 * A launcher screen that forwards at once and shows no UI of its own. On Marshmallow or later it
 * opens the intro until the allow-access preference is saved, and after that it opens the ringtone
 * manager. Older releases always go straight to the manager.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.media.Preferences;

public class MainActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AppUtils.isMarshmallowOrLater()) {
			if(!Preferences.isAllowAccess(getApplicationContext())) {
				startActivity(new Intent("com.calterix.ringtonemanagerbyrvsharedv.Intro"));
			} else {
				startActivity(new Intent("com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager"));
			}
		} else {
			startActivity(new Intent("com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishing once the next screen covers it keeps this activity out of the back stack, so
		// Back does not return here.
		finish();
	}
}
