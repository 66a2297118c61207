/*
 * Runs a six-page onboarding pager where each page has its own colour, icon and text, and Next or
 * the floating button moves forward only once that page's permission is held. currentPage is
 * shared by the page listener, the click handler and onPermissionGranted, so it always matches the
 * visible page. The last page asks for write-settings access. Once that is granted, finishIntro
 * saves the allow-access preference, opens the ringtone manager, and lets onPause close the intro.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;
import app.ringtone.actions.BaseRingtoneActivity;
import app.media.Preferences;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calterix.ringtonemanagerbyrvsharedv.view.MyViewPager;

public class Intro extends BaseRingtoneActivity implements View.OnClickListener {
	public MyViewPager viewPager;
	
	public FloatingActionButton fab;
	/**
	 * This is set only by finishIntro, so the intro closes when the next screen covers it and not
	 * whenever the user leaves.
	 */
	public boolean finishOnPause = false;
	public int currentPage = 0;

	/**
	 * Indexed by page position, so it needs six entries to match getCount and pageIcons. It sets
	 * the page background, the status bar and the button icon tint.
	 */
	public static int[] colors = {
		Color.parseColor("#0097A7"),
		Color.parseColor("#D81B60"),
		Color.parseColor("#8E24AA"),
		Color.parseColor("#673AB7"),
		Color.parseColor("#3F51B5"),
		Color.parseColor("#2196F3")
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		viewPager = findViewById(R.id.RV_ViewPager);
		AppCompatButton exitApplication = findViewById(R.id.RV_Exit);
		AppCompatButton nextPage = findViewById(R.id.RV_Next);
		AppCompatButton whyPermission = findViewById(R.id.RV_WhyPermission);
		fab = findViewById(R.id.RV_FloatingActionButton);

		exitApplication.setOnClickListener(this);
		nextPage.setOnClickListener(this);
		whyPermission.setOnClickListener(this);
		fab.setOnClickListener(this);

		viewPager.setAdapter(new IntroPagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				setPageStatusBarColor(position);
				currentPage = position;
				// The button icon takes the colour of the page now showing.
				fab.setSupportImageTintList(ColorStateList.valueOf(colors[currentPage]));
			}
		});
		// The listener does not fire for the starting page, so page 0's colours are applied here
		// by hand.
		fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
		fab.setSupportImageTintList(ColorStateList.valueOf(colors[currentPage]));
		setPageStatusBarColor(currentPage);
		viewPager.setCurrentItem(currentPage);
		FirebaseAnalytics.getInstance(this); 
	}

	public final void setPageStatusBarColor(int pos) {
		if (AppUtils.isLollipopOrLater()) {
			getWindow().setStatusBarColor(colors[pos]);
		}
	}

	public final void finishIntro() {
		finishOnPause = true;
		Preferences.setAllowAccess(getApplicationContext(), true);
		startActivity(new Intent("com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When request code 14 returns, write-settings access is checked again, and the intro
		// finishes only if it is now granted.
		if (requestCode == 14) {
			if (canWriteSettings()) {
				finishIntro();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (finishOnPause) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from clearing the pager views is ignored during teardown.
		try {
			viewPager.removeAllViews();
		} catch(Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(id == R.id.RV_Exit) {
			finish();
		} else if(id == R.id.RV_Next || id == R.id.RV_FloatingActionButton) {
			// Each page asks for its permission before moving on to the next one.
			if(currentPage <= 6) {
				// Cases 0 to 5 are handled. For example, on page 2 with audio permission held,
				// ++currentPage moves to page 3. Without it, code 19 is requested and the page
				// stays put.
				switch (currentPage) {
					// The welcome page needs no permission, so it always advances.
					case 0: {
						currentPage++;
						viewPager.setCurrentItem(currentPage);
						break;
					}
					case 1: {
						if (hasPermissions(STORAGE_PERMISSIONS)) {
							viewPager.setCurrentItem(++currentPage);
						} else {
							requestAppPermissions(STORAGE_PERMISSIONS, 11);
						}
						break;
					}
					case 2: {
						if (hasPermissions(AUDIO_PERMISSION)) {
							viewPager.setCurrentItem(++currentPage);
						} else {
							requestAppPermissions(AUDIO_PERMISSION, 19);
						}
						break;
					}
					case 3: {
						if (hasPermissions(CONTACTS_PERMISSIONS)) {
							viewPager.setCurrentItem(++currentPage);
						} else {
							requestAppPermissions(CONTACTS_PERMISSIONS, 18);
						}
						break;
					}
					case 4: {
						if (hasPermissions(PHONE_STATE_PERMISSION)) {
							viewPager.setCurrentItem(++currentPage);
						} else {
							requestAppPermissions(PHONE_STATE_PERMISSION, 17);
						}
						break;
					}
					// The final page never advances. It either finishes the intro or asks for
					// write-settings access.
					case 5: {
						if (canWriteSettings()) {
							finishIntro();
						} else {
							requestWriteSettings();
						}
						break;
					}
				}
			}			
		} else if(id == R.id.RV_WhyPermission) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(Intro.this);
			dialog.setTitle(R.string.allow_access);
			final String[] messages = getApplicationContext().getResources().getStringArray(R.array.permission_text);
			// The index is capped at 5, so it stays within the six messages.
			dialog.setMessage(messages[(currentPage < 6) ? currentPage : 5]);
			dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			});
			dialog.show();
		}
	}

	public class IntroPagerAdapter extends PagerAdapter {
		public int[] pageIcons = {R.drawable.ic_ringtonemagerlite,
									R.drawable.ic_sd_storage,
									R.drawable.ic_mic,
									R.drawable.ic_contacts,
									R.drawable.ic_phone,
									R.drawable.ic_music_note2};

		/**
		 * This is fixed at six pages, and position indexes colors, pageIcons and both text arrays,
		 * so all of them must have at least six entries.
		 */
		public int getCount() {
			return 6;
		}

		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the page key, so a plain
			// identity check is enough.
			return view == object;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			@SuppressWarnings("NullableProblems")
			ConstraintLayout view = (ConstraintLayout) getLayoutInflater().inflate(R.layout.intro_item, container, false);
			view.setBackgroundColor(colors[position]);
			final AppCompatTextView title = view.findViewById(R.id.RV_TextView);
			final AppCompatTextView description = view.findViewById(R.id.RV_TextView1);
			title.setText(getApplicationContext().getResources().getStringArray(R.array.permission_text1)[position]);
			description.setText(getApplicationContext().getResources().getStringArray(R.array.permission_text2)[position]);
			view.<AppCompatImageView>findViewById(R.id.RV_ImageView).setImageResource(pageIcons[position]);
			container.addView(view);
			return view;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ConstraintLayout) object);
		}
	}

	/**
	 * Moves forward one page, just as Next does when the current page's permission is already
	 * held.
	 */
	@Override
	public void onPermissionGranted() {
		viewPager.setCurrentItem(++currentPage);
	}
}
