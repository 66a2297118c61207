/*
 * Settings screen: it lists five settings sections in a RecyclerView through SettingsAdapter and
 * shows an ad banner unless the launching intent marked ads as disabled. When the banner's
 * visibility changes, onResult resizes the scroll view's bottom margin to make room for it.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.ToggleCallback;
import app.ringtone.list.SettingsAdapter;

public class Settings extends BaseRingtoneActivity implements ToggleCallback {
    public NestedScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        this.setupToolbar(0,this.getString(R.string.settings),true,true,false);

        // strings and icons are parallel arrays, so row i pairs strings[i] with icons[i]; both
        // must keep the same length and order.
        int[] strings=new int[]{
                R.string.preferences_connectivity,
                R.string.preferences_display,
                R.string.preferences_ringtone_Settings,
                R.string.preferences_support,
                R.string.preferences_about
        };

        int[] icons=new int[]{
                R.drawable.ic_headset_white,
                R.drawable.ic_airplay_white,
                R.drawable.ic_notification_icon,
                R.drawable.ic_help_outline_white,
                R.drawable.ic_info_outline_white
        };

        // This is the extra key that RingtoneManager fills with areAdsDisabled(); a missing extra
        // counts as ads enabled.
        adsDisabled=getIntent().getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.transition",false);

        adStateListener=this;
        scrollView= findViewById(R.id.RV_Nested_ScrollView);
        // The network receiver, which retries the banner, is set up before updateAds toggles it.
        this.initNetworkReceiver();
        updateAds(!adsDisabled);

        RecyclerView recyclerView= findViewById(R.id.RV_RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SettingsAdapter(strings,icons,this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            this.finish();
            return true;
        }
        // Other items return false without reaching the superclass handler.
        return false;
    }

    @Override
    public void onPermissionGranted() {

    }

    /**
     * Called when the banner's visibility changes. It reserves admob_padding below the scroll view
     * while the banner shows and clears it to 0 otherwise.
     */
    @Override
    public void onResult(boolean isVisible) {
        if (isVisible){
            //reserve space at the bottom while the ad banner is shown
            Settings.this.setViewMargin(Settings.this.getResources().getDimensionPixelSize(R.dimen.admob_padding),scrollView,false);
        }else{
            Settings.this.setViewMargin(0,scrollView,false);
        }

    }
}
