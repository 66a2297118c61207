/*
 * Main screen of the app: it builds a swipeable pager of song-list tabs, links a search view, a
 * navigation drawer and a floating progress button to it, and runs a record-then-edit flow for
 * audio. The alarm, notification and ringtone tabs are added only when preferences enable them,
 * and the songs tab is always added last. Runtime permission results arrive in
 * onPermissionGranted, which reloads the tabs or, if a recording was requested, opens the record
 * dialog. Recording goes showRecordDialog → bindRecordingService → onServiceConnected →
 * startRecording, and then stopRecording hands the file to AudioEditor before updateRecorderState
 * unbinds the service and restores music playback. savedOrientation carries the screen orientation
 * across the lock held while recording.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.AppUtils;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ringtone.actions.InAppPurchaseManager;
import app.ringtone.actions.ToggleCallback;
import app.fragments.AlarmListFragment;
import app.fragments.BaseSongListFragment;
import app.fragments.MusicListFragment;
import app.fragments.NotificationListFragment;
import app.fragments.RingtoneListFragment;
import app.ringtone.list.FabScrollListener;
import app.playback.MusicPlayerController;
import app.media.Preferences;
import app.storage.StorageHelper;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.calterix.fabprogressbar.widget.FABProgressBar;
import com.calterix.ringtonemanagerbyrvsharedv.services.MediaRecorderService;
import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;
import com.calterix.ringtonemanagerbyrvsharedv.view.ExpandableSearchView;

import java.io.File;
import java.util.ArrayList;

public class RingtoneManager extends BaseRingtoneActivity implements NavigationView.OnNavigationItemSelectedListener, ExpandableSearchView.OnQueryChangeListener, ToggleCallback, View.OnLongClickListener {
    public CoordinatorLayout coordinatorLayout;
    public DrawerLayout drawerLayout;
    public ViewPager viewPager;
    /**
     * Orientation requested before a recording locked it. stopRecording and the dialog's cancel
     * button request it again.
     */
    public int savedOrientation;
    public MediaRecorderService recordingService;
    /**
     * recording is true from the dialog's start tap until a stop, edit or cancel.
     * resumeRecordingPending is true when bindRecordingService paused music that should play again
     * afterwards.
     */
    public boolean recording=false, resumeRecordingPending=false;
    /**
     * Set by the long press that opens MusicPlayer so that onStop skips its seekbar broadcast;
     * onResume and onStop clear it.
     */
    public boolean musicOpenDirectly=false;
    public FabScrollListener fabProgressController;

    @Override
    public void onPermissionGranted() {
        // Runs the setup that onCreate skipped while permissions were missing: the database flag,
        // storage sub-folders, the player service and the ad banner.
        ensureAppInitialized();
        StorageHelper.ensureSubFolders();
        this.startMusicPlayerService();
        updateAds(!areAdsDisabled());
        // When recordAudioRequested is set, this grant leads to the record dialog instead of the tab
        // reload. The flag is cleared so the next grant takes the normal path.
        if (recordAudioRequested){
            recording=false;
            recordAudioRequested=false;
            showRecordDialog();
        }else{
            // The null check keeps a single billing manager when onCreate already built one
            // because storage permission was granted.
            if (billingManager==null){
                billingManager=new InAppPurchaseManager(this);
                billingManager.initAmazonPurchasing();
            }
            // A tab field stays null when its preference disabled it in onCreate, so each reload
            // is guarded.
            if (firstTab!=null)firstTab.reload(false);
            if (secondTab!=null)secondTab.reload(false);
            if (thirdTab!=null)thirdTab.reload(false);
            if (fourthTab!=null)fourthTab.reload(false);
        }
        // A set-as-default that waited for write-settings is applied once it is allowed.
        if (setDefaultPending && canWriteSettings()) applyDefaultResult();
        // Runs last and, on Marshmallow or later, may open the write-settings request.
        this.checkAndRequestPermissions();

    }

    @Override
    public void onSearchOpened() {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The item is checked and the drawer closed before handleMenuItem runs; its return value
        // reports whether the selection was consumed.
        item.setChecked(true);
        drawerLayout.closeDrawers();
        return handleMenuItem(-1,item);
    }

    @Override
    public void onSearchClosed() {
        //force reload list
        if (firstTab!=null) firstTab.reload(true);
        if (secondTab!=null)secondTab.reload(true);
        if (thirdTab!=null)thirdTab.reload(true);
        if (fourthTab!=null)fourthTab.reload(true);
    }

    @Override
    public void onQuerySubmitted(String query) {
        // A null submit is ignored; otherwise a submit follows the same path as typing.
        if (query!=null)onQueryChanged(query);
    }

    @Override
    public void onQueryChanged(String query) {
        // Hidden tabs shift the positions, so the pager's own fragment at this position is searched.
        ((BaseSongListFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem())).search(query);
    }

    /**
     * fragments and titles are parallel lists that addFragment grows together, so index i in both
     * is the same tab. The order of addFragment calls is the on-screen tab order, and getCount
     * follows fragments.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        public ArrayList<Fragment> fragments=new ArrayList<>();
        public ArrayList<String> titles=new ArrayList<>();
        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        public void addFragment(Fragment fragment, String title){
            fragments.add(fragment);
            titles.add(title);
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * There is one searchView for all tabs. When a new page is selected while search is open, that
     * page's fragment writes its own query back into the shared view.
     */
    public ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (searchView.isExpanded()){
                ((BaseSongListFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(position)).restoreSearchText(searchView);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_manager);
        drawerLayout= findViewById(R.id.RV_DrawerLayout);
        // Tinting through setBackgroundTintList is done only on Lollipop or later.
        if (AppUtils.isLollipopOrLater())drawerLayout.setBackgroundTintList(ColorStateList.valueOf(AppUtils.accentColor));
        NavigationView navigationView= findViewById(R.id.RV_NavigationView);
        navigationView.setNavigationItemSelectedListener(this);

        this.setupToolbar(0, getString(R.string.ringtone_manager), false, true, true);
        coordinatorLayout= findViewById(R.id.RV_CoordinatorLayout);
        this.setSnackbarView(coordinatorLayout);
        searchView= findViewById(R.id.RV_SearchView);
        searchView.setOnQueryChangeListener(this);
        AppBarLayout appBarLayout= findViewById(R.id.RV_Appbar);
        ViewCompat.setElevation(searchView, 20f);
        ViewCompat.setElevation(appBarLayout, 4f);
        // With ADJUST_NOTHING, the soft keyboard overlays the layout instead of resizing the pager
        // and tabs.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        TabLayout tabLayout= findViewById(R.id.RV_TabLayout);
        // One intent is reused for every broadcast to the player service receiver. onStop and
        // onDestroy overwrite its action extra before each send.
        mediaIntent=new Intent("com.calterix.ringtonemanagerbyrvsharedv.service_receiver");
        progressBar=findViewById(R.id.RV_FAB_ProgressBar);
        progressBar.setProgressColor(AppUtils.accentColor, PorterDuff.Mode.SRC_ATOP);
        progressBar.setButtonColor(AppUtils.primaryColor,PorterDuff.Mode.SRC_ATOP);
        progressBar.setOnClickListener(this);
        progressBar.setOnLongClickListener(this);
        // The button starts hidden; MusicPlayerController receives it at the end of onCreate.
        progressBar.setVisibility(View.GONE);
        fabProgressController=new FabScrollListener(progressBar);
        adStateListener=this;
        savedOrientation=this.getRequestedOrientation();
        // Permissions are checked once here. Fragments get the "permission_status" bundle only
        // when it is true, so when permissions are missing they get no arguments at all.
        boolean hasPermission= hasPermissions(ALL_PERMISSIONS);
        TabPagerAdapter tabPagerAdapter=new TabPagerAdapter(this.getSupportFragmentManager());
        Bundle bundle=new Bundle();
        bundle.putBoolean("permission_status",hasPermission);

        //allowed only not disabled tab from preferences Settings
        if (Preferences.isAlarmTab(getApplicationContext())){
            firstTab=new AlarmListFragment();
            if (hasPermission)   firstTab.setArguments(bundle);
            tabPagerAdapter.addFragment(firstTab,getString(R.string.alarm));
        }

        if (Preferences.isNotificationTab(getApplicationContext())){
            secondTab=new NotificationListFragment();
            if (hasPermission) secondTab.setArguments(bundle);
            tabPagerAdapter.addFragment(secondTab,getString(R.string.notification));
        }

        if (Preferences.isRingtoneTab(getApplicationContext())){
            thirdTab=new RingtoneListFragment();
            if (hasPermission)  thirdTab.setArguments(bundle);
            tabPagerAdapter.addFragment(thirdTab,getString(R.string.ringtone));
        }

        // The songs tab has no preference check, so the pager always has at least one page and
        // songs is always the last page.
        fourthTab=new MusicListFragment();
        if (hasPermission) fourthTab.setArguments(bundle);
        tabPagerAdapter.addFragment(fourthTab,getString(R.string.songs));


        viewPager= findViewById(R.id.RV_ViewPager);
        viewPager.setAdapter(tabPagerAdapter);
        // A limit of 4 keeps every page alive, up to the maximum of four tabs, so the tab fields
        // stay usable for reload.
        viewPager.setOffscreenPageLimit(4);
        // Index 3 is songs when all four tabs exist. With fewer tabs, ViewPager clamps the index
        // to the last page, which is still songs: with the ringtone tab off there are 3 pages, and
        // 3 becomes 2.
        viewPager.setCurrentItem(3,true);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.setupWithViewPager(viewPager);
        this.createActivityReceiver();
        // On Marshmallow or later, permissions are granted at runtime. Billing starts here only
        // with storage access; otherwise request code 15 is sent and onPermissionGranted finishes
        // the setup later.
        if (AppUtils.isMarshmallowOrLater()){
            if (this.hasStoragePermissions()){
                ensureAppInitialized();
                if (billingManager==null){
                    billingManager=new InAppPurchaseManager(this);
                    billingManager.initAmazonPurchasing();
                }
            }
            if (!hasPermission){
                //request required Permission at runtime
                this.requestAppPermissions(ALL_PERMISSIONS,15);
            }else{
                this.startMusicPlayerService();
                this.checkAndRequestPermissions();
            }
        } else {
            // Before Marshmallow, permissions come with the install. The finally block still
            // creates billing and starts the player if database init throws.
            try {
                this.ensureAppInitialized();
            }finally {
                if (billingManager==null){
                    billingManager=new InAppPurchaseManager(this);
                    billingManager.initAmazonPurchasing();
                }
                this.startMusicPlayerService();
                BaseRingtoneActivity.toggleAdvanceRingtoneService(this.getApplicationContext());
            }
        }
        // Both recreate flags are cleared once the screen is fully rebuilt; onActivityResult
        // checks the second one.
        Preferences.setActivityRecreate(getApplicationContext(),false);
        Preferences.setActivityRecreate2(getApplicationContext(),false);
        // Built after the pager and permission setup, with the same progress button, so playback
        // state can drive the button.
        musicPlayerController=new MusicPlayerController(this,null,progressBar);

    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()){
            // musicOpenDirectly is set before the start so that this activity's onStop skips its
            // seekbar broadcast. The transition extra carries the ads-disabled flag, which
            // Settings reads under the same key.
            case R.id.RV_FAB_ProgressBar:
                musicOpenDirectly=true;
                Intent intent=new Intent(this, MusicPlayer.class);
                intent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition",areAdsDisabled());
                startActivityWithTransition(view,intent);
                return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is the AudioEditor started by stopRecording. Code 111 returns voice results, and
        // the first match becomes the query. Code 16 rebuilds the screen only when the second
        // recreate preference is set.
        if (requestCode==10 && resultCode==RESULT_OK){
            handleTabResult(Activity.RESULT_OK);
        }else if(requestCode==111){
            if (resultCode==RESULT_OK && data!=null){
                ArrayList<String> voiceResults =data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (voiceResults!=null && voiceResults.size()>0)  {
                    searchView.applyQueryText(voiceResults.get(0));
                }
            }
        }else if (requestCode==16 && Preferences.isActivityRecreate2(getApplicationContext())){
            recreate();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Cleared on every return, so a later ordinary stop sends the seekbar broadcast again.
        musicOpenDirectly=false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving for the music player or finishing skips the broadcast. Any other stop tells the
        // receiver, with update_seekbar false, that the seekbar need not update.
        if (musicOpenDirectly || this.isFinishing() ){
            musicOpenDirectly=false;
        }else{
            mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action","com.calterix.ringtonemanagerbyrvsharedv.update_seekbar");
            mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.update_seekbar",false);
            sendBroadcast(mediaIntent);
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Temp files are cleared only with storage access; the DESTROY_MEDIA broadcast is sent in
        // every case.
        if (this.hasStoragePermissions()){
            StorageHelper.clearTempFiles();
        }
        mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action","com.calterix.ringtonemanagerbyrvsharedv.DESTROY_MEDIA");
        sendBroadcast(mediaIntent);
        // recorderConnection is never null but is bound only during a recording. Unbinding a
        // connection that is not bound throws, and this catch absorbs that.
        try {
            if (recorderConnection!=null)unbindService(recorderConnection);
        }catch (Exception ignore){}
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on key-up first collapses an open search and consumes the event; it closes the
        // screen only when search is already closed.
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            if (searchView.isExpanded()){
                searchView.collapseIfExpanded();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The preference makes this a one-time step. The flag is written only after getDatabase
     * returns, so a throw leaves it false and the next call tries again.
     */
    public final void ensureAppInitialized(){
        if (!Preferences.isDbInitialized(getApplicationContext())){
            ((MyApplication) getApplication()).getDatabase();
            Preferences.setDbInitialized(getApplicationContext(),true);
        }
    }

    public final void updateRecorderState(boolean toEditor){
        // Every caller reaches this only while recording is true, that is, after
        // bindRecordingService has bound this connection.
        unbindService(recorderConnection);
        // toEditor true means the recording went to the editor. If music is playing again, pause it;
        // otherwise carry the pending resume over so the player can resume later.
        if (toEditor){
            if (musicPlayerController!=null && musicPlayerController.isPlaying()){
                pausePlayerOnBackground();
            }else{
                resumePlayerPending=resumeRecordingPending;
            }
            resumeRecordingPending=false;
        }else{
            // toEditor false means the recording was cancelled. Resume at once the music that
            // bindRecordingService paused.
            if (musicPlayerController!=null && resumeRecordingPending){
                resumeRecordingPending=false;
                musicPlayerController.togglePlayPause();
            }
        }
    }
    /**
     * The advanced ringtone service is toggled only when settings can be written. On Marshmallow
     * or later without that access, the write-settings request is made instead.
     */
    public final void checkAndRequestPermissions(){
        if (AppUtils.isMarshmallowOrLater()){
            if (canWriteSettings()){
                BaseRingtoneActivity.toggleAdvanceRingtoneService(getApplicationContext());
            }else{
                this.requestWriteSettings();
            }
        }else{
            BaseRingtoneActivity.toggleAdvanceRingtoneService(getApplicationContext());
        }
    }
    public final void showRecordDialog(){


        // The layout is inflated against coordinatorLayout for its layout params but is not
        // attached; the dialog holds it.
        View layout=this.getLayoutInflater().inflate(R.layout.audio_record,coordinatorLayout,false);
        FloatingActionButton fab=layout.findViewById(R.id.RV_FloatingActionButton);
        fab.setBackgroundTintList(ColorStateList.valueOf(AppUtils.accentColor));
        fab.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        AppCompatTextView textView=layout.findViewById(R.id.RV_TextView);
        androidx.appcompat.app.AlertDialog.Builder builder= new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.audio_record);
        // A non-cancelable dialog can close only through its buttons or a stop tap, each of which
        // ends a running recording first.
        builder.setCancelable(false);
        builder.setView(layout);
        // Edit behaves like the stop tap: it stops, opens the editor, and pauses or hands over
        // music playback.
        builder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //close dialog, stop recording and open the recorded file for editing
                if (RingtoneManager.this.recording){
                    RingtoneManager.this.recording=false;
                    dialog.dismiss();
                    RingtoneManager.this.stopRecording();
                    RingtoneManager.this.updateRecorderState(true);
                }
                dialog.dismiss();
            }
        });
        // Cancel requests the saved orientation again and unbinds without calling stopRecording,
        // so no editor opens, and music paused for the recording resumes.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (RingtoneManager.this.recording){
                    RingtoneManager.this.recording=false;
                    dialog.dismiss();
                    RingtoneManager.this.setRequestedOrientation(RingtoneManager.this.savedOrientation);
                    RingtoneManager.this.updateRecorderState(false);
                }
                dialog.dismiss();
            }
        });
        // The dialog is built before the fab listener so that the stop tap can dismiss it.
        final androidx.appcompat.app.AlertDialog dialog= builder.create();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RingtoneManager.this.recording){
                    RingtoneManager.this.recording=false;
                    dialog.dismiss();
                    RingtoneManager.this.stopRecording();
                    RingtoneManager.this.updateRecorderState(true);
                }else{
                    RingtoneManager.this.recording=true;
                    // recording is set before binding, but capture starts later in
                    // onServiceConnected, once the bind completes.
                    RingtoneManager.this.bindRecordingService();
                    // do recording now and mark fab as red stop
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                    fab.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    textView.setText(RingtoneManager.this.getString(R.string.recording));
                }
            }
        });
        dialog.show();
    }

    public ServiceConnection recorderConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service lives in this process, so its LocalBinder gives direct access to the
            // instance.
            recordingService = ((MediaRecorderService.LocalBinder)iBinder).getService();
            //start recording once the service is bound
            startRecording();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            recordingService=null;
        }
    };

    /**
     * Locks the screen to its current orientation so that a rotation cannot rebuild the activity
     * mid-recording. A landscape configuration maps to SCREEN_ORIENTATION_LANDSCAPE, and anything
     * else maps to portrait.
     */
    public final void startRecording(){
        try{
            // Saves the orientation requested before the recording, which stopRecording requests
            // again, and locks the current one.
            savedOrientation=RingtoneManager.this.getRequestedOrientation();
            RingtoneManager.this.setRequestedOrientation(RingtoneManager.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (recordingService!=null){
            // The current time in milliseconds is passed to prepareRecording; startRecording is
            // skipped when the service is not bound.
            recordingService.prepareRecording(System.currentTimeMillis());
            recordingService.startRecording();
        }
    }

    /**
     * Releases the orientation lock and then stops the service. A null path or a missing file
     * shows the write-error snackbar. Otherwise AudioEditor opens with edit type 2 and request
     * code 10, whose OK result reaches handleTabResult.
     */
    public final void stopRecording(){
        try{
            RingtoneManager.this.setRequestedOrientation(savedOrientation);
        }catch (Exception e){
            e.printStackTrace();
        }
        String outputPath=null;
        if (recordingService!=null){
            recordingService.stopRecording();
            outputPath=recordingService.getOutputPath();
        }
        if (outputPath!=null){
            File file=new File(outputPath);
            if (file.exists()){
                Intent intent=new Intent(this, AudioEditor.class);
                intent.putExtra("audiowave_song_title",file.getName());
                intent.putExtra("audiowave_song_path",file.getAbsolutePath());
                intent.putExtra("audio_edit_type",2);
                intent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition",areAdsDisabled());
                startActivityForResultWithTransition(null,intent,10);
            }else{
                showSnackbar(R.string.error_audio_file_writing);
            }
        }else{
            showSnackbar(R.string.error_audio_file_writing);
        }
    }
    public final void bindRecordingService(){
        // Music that is playing is paused and remembered, so updateRecorderState can resume it or
        // hand it to resumePlayerPending.
        if (musicPlayerController!=null && musicPlayerController.isPlaying()){
            resumeRecordingPending=true;
            musicPlayerController.togglePlayPause();
        }
        // BIND_AUTO_CREATE creates the recorder service if it is not running; onServiceConnected
        // follows asynchronously.
        bindService(new Intent(this, MediaRecorderService.class),recorderConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Ad visibility callback registered through adStateListener. It adds the banner's bottom
     * margin to the coordinator layout, or clears it to 0 when the banner hides.
     */
    @Override
    public void onResult(boolean isVisible) {
        if (isVisible){
            //reserve space at the bottom while the ad banner is shown
            RingtoneManager.this.setViewMargin(RingtoneManager.this.getResources().getDimensionPixelSize(R.dimen.admob_padding),coordinatorLayout,false);
        }else{
            RingtoneManager.this.setViewMargin(0,coordinatorLayout,false);
        }

    }

}
