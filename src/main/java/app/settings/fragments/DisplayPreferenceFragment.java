/*
 * Builds the display settings screen and answers clicks on two of its entries with dialogs: a
 * radio-button dialog for the music player theme and a multi-choice dialog for which tabs appear.
 * Both dialogs read the current choice from Preferences, write each change straight back, and then
 * set Preferences.setActivityRecreate2 to true. The host activity is cast to BaseRingtoneActivity
 * in onCreate, and its application context is used for every Preferences call, so the helpers work
 * only after onCreate has run. Stored themes are the integers 1 to 4; initThemeRadioGroup and
 * applyThemeChoice hold the two directions of the same button-to-number mapping.
 */
package app.settings.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.media.Preferences;
import app.ringtone.actions.BaseRingtoneActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.calterix.ringtonemanagerbyrvsharedv.R;

public class DisplayPreferenceFragment extends PreferenceFragment{
    /**
     * Assigned in onCreate and null before it; every helper below dereferences it.
     */
    public BaseRingtoneActivity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity is not a BaseRingtoneActivity.
        activity = (BaseRingtoneActivity)getActivity();
        addPreferencesFromResource(R.xml.display_preference);
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        // Switching on a String throws NullPointerException for a null key, so every preference on
        // this screen needs a key.
        switch (preference.getKey()) {
            case "rv_musicplayer_theme":
                View content = activity.getLayoutInflater()
                                       .inflate(R.layout.musicplayer_theme_radio_group, null, false);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.preference_musicplayer_select_theme);
                dialogBuilder.setView(content);
                dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                });
                // The dialog is built before the listener is attached so the listener can capture
                // it as a final variable and dismiss it.
                final AlertDialog dialog =  dialogBuilder.create();
                RadioGroup radioGroup = content.findViewById(R.id.RV_Radio_Group);
                // The saved theme is checked before the change listener is attached, so this
                // initial setChecked call does not dismiss the dialog or save anything.
                initThemeRadioGroup(radioGroup);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                            // A single tap both closes the dialog and saves; for example, tapping
                            // RV_Radio2 stores theme 1.
                            dialog.dismiss();
                            applyThemeChoice(checkedId);
                            Preferences.setActivityRecreate2(activity.getApplicationContext(), true);
                        }
                        
                    });
                dialog.show();
                break;
            case "rv_ringtonemanager_tab":
                AlertDialog.Builder tabsDialogBuilder = new AlertDialog.Builder(activity);
                tabsDialogBuilder.setTitle(R.string.preperence_select_tabs);
                // The checked array comes from getSelectedTabs, and each toggle is saved at once
                // rather than on close.
                tabsDialogBuilder.setMultiChoiceItems(R.array.rv_select_tabs, getSelectedTabs(), new DialogInterface.OnMultiChoiceClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                            // Only indexes 0 to 2 are stored: alarm, notification and ringtone; a
                            // toggle at any other index changes nothing.
                            switch(which) {
                                case 0:
                                    Preferences.setAlarmTab(activity.getApplicationContext(), isChecked);
                                    break;
                                case 1:
                                    Preferences.setNotificationTab(activity.getApplicationContext(), isChecked);
                                    break;
                                case 2:
                                    Preferences.setRingtoneTab(activity.getApplicationContext(), isChecked);
                                    break;
                            }
                        }

                    });
                tabsDialogBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // The recreate flag is set when the close button is pressed, even if
                            // no tab was toggled.
                            Preferences.setActivityRecreate2(activity.getApplicationContext(), true);
                        }
                    });
                tabsDialogBuilder.create().show();
                break;
        }
        // Both handled keys still fall through to the superclass, and its result is returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            ListView lv = view.findViewById(android.R.id.list);
            if (lv != null) {
                // Lets the standard preference list take part in nested scrolling with a scrolling
                // parent; nothing happens if the view has no android.R.id.list child.
                ViewCompat.setNestedScrollingEnabled(lv, true);
            }
        }
    }
    
    /**
     * Returns a new array on each call in dialog order: alarm, notification, ringtone, then a
     * fourth entry fixed to true.
     */
    public final boolean[] getSelectedTabs() {
        return new boolean[] {
            Preferences.isAlarmTab(activity.getApplicationContext()),
            Preferences.isNotificationTab(activity.getApplicationContext()),
		    Preferences.isRingtoneTab(activity.getApplicationContext()),
            true
        };
    }
    
    /**
     * Labels the four buttons and checks the one for the saved theme: 1 selects dark, 2 white, 3
     * palette and 4 default; any other stored value leaves all four unchecked.
     */
    public final void initThemeRadioGroup(RadioGroup radioGroup) {
        int theme = Preferences.getPlayerTheme(activity.getApplicationContext());
        AppCompatRadioButton paletteButton = radioGroup.findViewById(R.id.RV_Radio1);
        paletteButton.setText(R.string.preference_musicplayer_theme_palette);
        AppCompatRadioButton darkButton = radioGroup.findViewById(R.id.RV_Radio2);
        darkButton.setText(R.string.preference_musicplayer_theme_dark);
        AppCompatRadioButton whiteButton = radioGroup.findViewById(R.id.RV_Radio3);
        whiteButton.setText(R.string.preference_musicplayer_theme_white);
        AppCompatRadioButton defaultButton = radioGroup.findViewById(R.id.RV_Radio4);
        defaultButton.setText(R.string.preference_musicplayer_theme_default);
        switch(theme) {
            case 1:
                darkButton.setChecked(true);
                break;
            case 2:
                whiteButton.setChecked(true);
                break;
            case 3:
                paletteButton.setChecked(true);
                break;
            case 4:
                defaultButton.setChecked(true);
                break;
        }
    }
    
    /**
     * This is the reverse of the mapping in initThemeRadioGroup, for example RV_Radio1 (palette)
     * to 3; an id outside the four buttons stores nothing.
     */
    public final void applyThemeChoice(int radioButtonId) {
        switch (radioButtonId) {
            case R.id.RV_Radio1:
                Preferences.setPlayerTheme(activity.getApplicationContext(), 3);
                break;
            case R.id.RV_Radio2 :
				Preferences.setPlayerTheme(activity.getApplicationContext(), 1);
				break;
            case R.id.RV_Radio3:
                Preferences.setPlayerTheme(activity.getApplicationContext(), 2);
                break;
            case R.id.RV_Radio4:
                Preferences.setPlayerTheme(activity.getApplicationContext(), 4);
                break; 
        }
    }
}
