/*
 * Runs a now-playing screen: a pager of album-art pages, song and album labels, elapsed, duration
 * and track-number texts, a seek bar, loop, previous, play, next and shuffle buttons, and a queue
 * panel that hosts a QueueFragment. User actions go out through MusicPlayerController (skip, seek,
 * play/pause, repeat and shuffle modes) and through broadcasts on a reused Intent that request the
 * queue list or stop seek bar updates. The controller calls back into onMetadataUpdate and
 * onPlaybackUpdate, which refill the labels, the seek bar and the pager position. The song id list
 * and currentPosition are shared by the pager adapter, the queue fragment, the menu actions and
 * the page listener. Colors come from a stored player theme number. When that number is 3, they
 * are recomputed from the album art's Palette and pushed back through applyThemeColors.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.palette.graphics.Palette;

import app.ringtone.actions.BaseRingtoneActivity;
import app.fragments.QueueFragment;
import app.media.MediaQueryConstants;
import app.media.Preferences;
import app.media.SongInfoDialog;
import app.playback.MusicPlayerController;
import com.audio.app.transition.DepthPageTransformer;
import app.util.AppUtils;

import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;
import com.calterix.ringtonemanagerbyrvsharedv.view.BehaviorLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The activity is both the seek bar listener and the controller's player listener. Button clicks
 * reach onClick because bindViews registers this activity on every control view and on the queue
 * container.
 */
public class MusicPlayer extends BaseRingtoneActivity implements SeekBar.OnSeekBarChangeListener, MusicPlayerController.PlayerListener
{
    //  Background color
    @ColorInt
    public int backgroundColor = Color.WHITE;
    //  Text colors
    @ColorInt
    public int primaryTextColor;
    /**
     * Tints the toolbar title, the navigation, overflow and queue icons and the three control
     * texts. Under theme 3 the palette's body text color replaces it, and accentColor is then set
     * to the same value.
     */
    @ColorInt
    public int secondaryTextColor;
    //  Accent color
    @ColorInt
    public int accentColor;

    //  Queue visibility flag
    public boolean queueWasVisible = false;

    /**
     * Kept from onCreateOptionsMenu so toggleQueue and applyThemeColors can re-tint the icon
     * later. It is null until the menu is created, which is why every use checks for null.
     */
    public Drawable queueMenuIcon;

    //  Queue list added flag
    public boolean queueLoaded = false;

    //  Current list of songs
    public ArrayList<Integer> songIds;
    /**
     * Index of the playing song in songIds and of the shown pager page. The menu actions guard it
     * with currentPosition + 1 <= songIds.size(): with 3 ids, index 2 passes (3 <= 3) and index 3
     * does not.
     */
    public int currentPosition = 0;

    public Toolbar toolbar;

    //  Controls container
    public BehaviorLayout behaviorLayout;

    //  View pager
    public ViewPager viewPager;

    //  Header views
    public AppCompatTextView songTitleText;
    public AppCompatTextView albumTitleText;

    //  Controls Views
    public AppCompatTextView elapsedTimeText;
    public AppCompatTextView durationText;
    public AppCompatTextView trackNumberText;
    public AppCompatImageView loopButton;
    public AppCompatImageView prevButton;
    public AppCompatImageView playButton;
    public AppCompatImageView nextButton;
    public AppCompatImageView shuffleButton;
    /**
     * Root background, painted with backgroundColor in bindViews and repainted in
     * applyThemeColors.
     */
    public LinearLayout playerContainer;
    
    //  Queue
    public FrameLayout queueContainer;
    /**
     * Created on the first showQueueFragment call. Later calls hand it the new id list through
     * setSongsID instead of adding a second fragment.
     */
    public QueueFragment queueFragment;

    //  Song information
    public SongInfoDialog songInfo;

    /**
     * Order matters. The colors are set and the theme applied before bindViews, because bindViews
     * paints views from those fields. The controller is created only after the views its callbacks
     * write to are bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_player);

        setupToolbar(0, getString(R.string.now_playing), true, true, false);
        setSnackbarView((CoordinatorLayout) findViewById(R.id.RV_CoordinatorLayout));

        //  Initialize song list
        songIds = new ArrayList<>();
        //  Initialize media service intent
        mediaIntent = new Intent("com.calterix.ringtonemanagerbyrvsharedv.service_receiver");
        createActivityReceiver();

        // Every branch of applyThemeForMode calls a use*Theme method that sets all four colors.
        // The toolbar and views below are therefore painted with the theme's values.
        backgroundColor = AppUtils.primaryColor;
        primaryTextColor = ContextCompat.getColor(getApplicationContext(), R.color.abc_primary_text_material_light);
        secondaryTextColor = ContextCompat.getColor(getApplicationContext(), R.color.abc_secondary_text_material_light);
        accentColor = AppUtils.accentColor;
        applyThemeForMode();

        //  Initialize toolbar
        toolbar = getToolbar();
        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setTitleTextColor(secondaryTextColor);

        //  Change overflow and navigation icon colors
        Drawable navigationDrawable = toolbar.getNavigationIcon();
        // Toolbar icons may be absent, so each one is tinted only when present; SRC_ATOP keeps the
        // icon's shape and replaces its color.
        if (navigationDrawable != null)
            navigationDrawable.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_ATOP);
        final Drawable overflowDrawable = toolbar.getOverflowIcon();
        if (overflowDrawable != null)
            overflowDrawable.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_ATOP);

        //  Bind views
        bindViews();
        //  Setup views
        setupViews();

        //  Initialize music player controller
        musicPlayerController = new MusicPlayerController(this, this, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.now_playing, menu);

        //  Change queue menu item icon color
        queueMenuIcon = menu.findItem(R.id.RV_Menu_Queue).getIcon();
        if (queueMenuIcon != null)
            queueMenuIcon.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_ATOP);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            // Home closes an open queue panel instead of leaving; with the panel hidden, it
            // finishes the activity.
            case android.R.id.home:
            {
                if (queueContainer.getVisibility() == View.VISIBLE)
                    toggleQueue(false);
                else
                    finish();
                return true;
            }
            case R.id.RV_Menu_Set_Ringtone:
            {
                // From Marshmallow on, writing the default ringtone needs the WRITE_SETTINGS
                // grant, so the choice goes into the pending fields first. If the grant is
                // missing, requestWriteSettings runs and onPermissionGranted applies the choice
                // later.
                if (AppUtils.isMarshmallowOrLater())
                {
                    //  Apply default pending
                    setDefaultPending = true;
                    if (songIds != null && currentPosition + 1 <= songIds.size())
                    {
                        pendingRingtoneId = songIds.get(currentPosition);
                        pendingRingtoneType = 2;
                    }
                    else
                    {
                        // With no valid current song both pending values become -1, and the flow
                        // still continues to applyDefaultResult or to the permission request.
                        pendingRingtoneId = -1;
                        pendingRingtoneType = -1;
                    }
                    //  WRITE_SETTINGS permission already granted
                    if (canWriteSettings())
                        applyDefaultResult();
                    else
                    //  Request write settings permission
                        requestWriteSettings();
                }
                else
                {
                    //  Apply default
                    if (songIds != null && currentPosition + 1 <= songIds.size())
                    {
                        // Before Marshmallow no runtime grant is requested, so the default is
                        // applied at once, or a toast is shown when there is no valid current
                        // song.
                        pendingRingtoneId = songIds.get(currentPosition);
                        pendingRingtoneType = 2;
                        applyDefaultResult();
                    }
                    else
                        showToast(R.string.unable_to_set_as_default_ringtone);
                }
                return true;
            }
            case R.id.RV_Menu_Song_Details:
            {
                if (songIds != null)
                {
                    try
                    {
                        // A null list is rejected above, but an empty list or a bad position is
                        // not. The exception that follows is caught, and the same message is shown.
                        songInfo = new SongInfoDialog(this, songIds.get(currentPosition));
                    }
                    catch (Exception e)
                    {
                        //  An error occurred
                        showToast(R.string.unable_get_audio_info);
                    }
                }
                else
                    showToast(R.string.unable_get_audio_info);

                return true;
            }
            // The menu item opens or closes the queue, because toggleQueue goes by the
            // current visibility.
            case R.id.RV_Menu_Queue:
            {
                toggleQueue(false);
                return true;
            }
        }

        // Unhandled items return false so the framework can pass them on.
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // Back follows the same rule as the home button: an open queue panel is closed first.
        if (queueContainer.getVisibility() == View.VISIBLE)
            toggleQueue(false);
        else
            super.onBackPressed();
    }

    @Override
    public void onPermissionGranted()
    {
        // Applies the default only when setDefaultPending is set, as the ringtone menu item does,
        // and settings can now be written.
        if (setDefaultPending && canWriteSettings())
            applyDefaultResult();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // When the activity only goes to the background, the service is told to stop sending seek
        // bar updates; when it is finishing, this broadcast is skipped. Extras stay on
        // mediaIntent, so the update_seekbar value also rides along on later broadcasts such as
        // the queue request.
        if (!isFinishing())
        {
            //  Stop seekbar updates
            mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action", "com.calterix.ringtonemanagerbyrvsharedv.update_seekbar");
            mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.update_seekbar", false);
            sendBroadcast(mediaIntent);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels an open song details dialog so it is not left showing over a destroyed activity.
        if (songInfo != null)
            songInfo.cancel();
    }

    /** View pager page change listener */
    public ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            super.onPageSelected(position);
            // The listener compares the new page with currentPosition and moves it by exactly one
            // step. Code that moves the pager on purpose (setPlaylist, setCurrentPosition,
            // onMetadataUpdate) sets currentPosition first, so the pages already match and no skip
            // is sent either way.
            if (position > currentPosition)
            {
                // Without a controller, currentPosition is left unchanged, so the next page change
                // is compared against the old index.
                if (musicPlayerController != null)
                {
                    currentPosition++;
                    musicPlayerController.skipToNext();
                }
            }
            else if (position < currentPosition)
            {
                if (musicPlayerController != null)
                {
                    currentPosition--;
                    musicPlayerController.skipToPrevious();
                }
            }
        }
    };

    /** Request the media queue list */
    public final void requestQueueList()
    {
        // Only the action extra is rewritten here; any other extra already on mediaIntent is sent
        // along too.
        mediaIntent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.action",
                "com.calterix.ringtonemanagerbyrvsharedv.get_queue_list");
        sendBroadcast(mediaIntent);
    }

    /** Bind views */
    public final void bindViews()
    {
        //  View container
        playerContainer = findViewById(R.id.RV_MusicPlayer_Container);
        playerContainer.setBackgroundColor(backgroundColor);

        //  Header
        viewPager = findViewById(R.id.RV_ViewPager);
        // DepthPageTransformer animates page swaps; the true argument draws pages in reverse
        // order.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // This listener turns user swipes into skip commands.
        viewPager.addOnPageChangeListener(pageChangeListener);

        songTitleText = findViewById(R.id.RV_TextView_Song_Title);
        songTitleText.setTextColor(primaryTextColor);
        albumTitleText = findViewById(R.id.RV_TextView_Album_Title);
        albumTitleText.setTextColor(secondaryTextColor);

        //  Left and right text
        elapsedTimeText = findViewById(R.id.RV_TextView);
        elapsedTimeText.setTextColor(secondaryTextColor);
        durationText = findViewById(R.id.RV_TextView2);
        durationText.setTextColor(secondaryTextColor);
        // The three text ids differ only by suffix: RV_TextView holds the elapsed time,
        // RV_TextView2 the duration and RV_TextView1 the track number.
        trackNumberText = findViewById(R.id.RV_TextView1);
        trackNumberText.setTextColor(secondaryTextColor);

        //  Media control views
        loopButton = findViewById(R.id.RV_Media_Loop);
        loopButton.setOnClickListener(this);
        prevButton = findViewById(R.id.RV_Media_Prev);
        prevButton.setOnClickListener(this);
        playButton = findViewById(R.id.RV_Media_Play);
        playButton.setOnClickListener(this);
        nextButton = findViewById(R.id.RV_Media_Next);
        nextButton.setOnClickListener(this);
        shuffleButton = findViewById(R.id.RV_Media_Shuffle);
        shuffleButton.setOnClickListener(this);
        behaviorLayout = findViewById(R.id.RV_BehaviorLayout);
        // The seek bar reports to this activity, but only the end of a drag sends a seek (see
        // onStopTrackingTouch).
        seekBar = findViewById(R.id.RV_SeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // Runs only after all five control views and behaviorLayout are found, since it tints them
        // and reads the repeat and shuffle state.
        updateControlColors();

        //  Queue
        queueContainer = findViewById(R.id.RV_FrameLayout);
        // The panel starts hidden. Its visibility is what toggleQueue, back and home check.
        queueContainer.setVisibility(View.GONE);
    }

    /** Setup views */
    public final void setupViews()
    {
        //  A tap on the queue container closes it (handled in onClick)
        queueContainer.setOnClickListener(this);
    }

    /** Show queue fragment */
    public final void showQueueFragment()
    {
        //  Load fragment
        if (queueFragment == null)
        {
            //  Send songs list and request to load list
            Bundle bundle = new Bundle();
            // The first time, the id list travels in the fragment's arguments under songs_id_list.
            // The fragment goes into the queue container, the same view that toggleQueue shows and
            // hides.
            bundle.putIntegerArrayList("songs_id_list", songIds);

            queueFragment = new QueueFragment();
            queueFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.RV_FrameLayout, queueFragment);
            transaction.commit();
        }
        else
            queueFragment.setSongsID(songIds);
    }

    /** Change controls colors */
    public final void updateControlColors()
    {
        // With theme 3 the control bar inverts the page: primaryTextColor becomes its background
        // and the buttons take backgroundColor. Any other theme uses AppUtils.darkColor with white
        // buttons. Loop and shuffle are refreshed in both branches because their tint also depends
        // on their own state.
        if (Preferences.getPlayerTheme(getApplicationContext()) == 3)
        {
            behaviorLayout.setBackgroundColor(primaryTextColor);
            //  Play, Pause and Skip to track Buttons
            playButton.setColorFilter(backgroundColor);
            nextButton.setColorFilter(backgroundColor);
            prevButton.setColorFilter(backgroundColor);
            //  Loop button
            updateLoopButton();
            //  Shuffle button
            updateShuffleButton();
        }
        else
        {
            behaviorLayout.setBackgroundColor(AppUtils.darkColor);
            //  Play, Pause and Skip to track Buttons
            playButton.setColorFilter(Color.WHITE);
            nextButton.setColorFilter(Color.WHITE);
            prevButton.setColorFilter(Color.WHITE);
            //  Loop button
            updateLoopButton();
            //  Shuffle button
            updateShuffleButton();
        }
    }

    /** Apply colors for theme */
    public final void applyThemeColors()
    {
        // Does nothing unless theme 3 is stored. It is reached from applySwatch after the palette
        // colors replace the fields, and it repaints every colored view with them.
        if (Preferences.getPlayerTheme(getApplicationContext()) == 3)
        {
            if (AppUtils.isLollipopOrLater())
                getWindow().setStatusBarColor(backgroundColor);
            //  App bar
            toolbar.setBackgroundColor(backgroundColor);
            toolbar.setTitleTextColor(secondaryTextColor);
            //  Queue icon
            if (queueMenuIcon != null)
                queueMenuIcon.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_ATOP);
            //  Overflow and navigation icons
            Drawable navigationDrawable = toolbar.getNavigationIcon();
            if (navigationDrawable != null)
                navigationDrawable.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_ATOP);
            final Drawable overflowDrawable = toolbar.getOverflowIcon();
            if (overflowDrawable != null)
                overflowDrawable.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_ATOP);
            //  Player container
            playerContainer.setBackgroundColor(backgroundColor);
            //  Song and album title
            songTitleText.setTextColor(primaryTextColor);
            albumTitleText.setTextColor(secondaryTextColor);
            //  Control text
            elapsedTimeText.setTextColor(secondaryTextColor);
            durationText.setTextColor(secondaryTextColor);
            trackNumberText.setTextColor(secondaryTextColor);
            //  Play and skip buttons
            prevButton.setColorFilter(secondaryTextColor);
            playButton.setColorFilter(secondaryTextColor);
            nextButton.setColorFilter(secondaryTextColor);
            //  Update controls colors
            updateControlColors();
        }
    }

    /** Set theme */
    public final void applyThemeForMode()
    {
        // Only stored value 1 selects the dark colors. Values 2, 4 and any other, including 3,
        // fall to the light colors, which theme 3 may later replace with album art colors.
        final int theme = Preferences.getPlayerTheme(getApplicationContext());
        if (theme == 2)
            useLightTheme();
        else if (theme == 1)
            useDarkTheme();
        else if (theme == 4)
            useLightTheme();
        else
            useLightTheme();
    }

    /** Background color and text colors for dark theme */
    public final void useDarkTheme()
    {
        //  Background color
        backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.background_material_dark);
        //  Text colors
        primaryTextColor = ContextCompat.getColor(getApplicationContext(), R.color.abc_primary_text_material_dark);
        // Accent follows the secondary text color, so the loop, shuffle and queue icons tint like
        // secondary text under this theme.
        secondaryTextColor = ContextCompat.getColor(getApplicationContext(), R.color.abc_secondary_text_material_dark);
        //  Accent color
        accentColor = secondaryTextColor;
        //  Status bar color
        if (AppUtils.isLollipopOrLater())
            getWindow().setStatusBarColor(backgroundColor);
    }

    /** Background color and text colors for light theme */
    public final void useLightTheme()
    {
        //  Background color
        backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.background_material_light);
        //  Text colors
        primaryTextColor = ContextCompat.getColor(getApplicationContext(), R.color.abc_primary_text_material_light);
        // Called from applyThemeForMode before the views are bound, so only the fields and the
        // status bar change here; the views pick up the colors in bindViews.
        secondaryTextColor = ContextCompat.getColor(getApplicationContext(), R.color.abc_secondary_text_material_light);
        //  Accent color
        accentColor = secondaryTextColor;
        //  Status bar color
        if (AppUtils.isLollipopOrLater())
            getWindow().setStatusBarColor(backgroundColor);
    }

    /** Update loop button to current state */
    public void updateLoopButton()
    {
        // Mode 0 keeps the button's current image and gives it the idle tint: backgroundColor in
        // theme 3, otherwise white. Modes 1 and 2 set the repeat-one or repeat image and tint it
        // with the accent to mark repeat as active.
        final int repeatMode = Preferences.getRepeatMode(getApplicationContext());
        if (repeatMode == 0)
        {
            if (Preferences.getPlayerTheme(getApplicationContext()) == 3)
                loopButton.setColorFilter(backgroundColor);
            else
                loopButton.setColorFilter(Color.WHITE);
        }
        else if (repeatMode == 1)
        {
            loopButton.setImageResource(R.drawable.ic_repeat_one_white);
            loopButton.setColorFilter(accentColor);
        }
        else
        {
            loopButton.setImageResource(R.drawable.ic_repeat_white);
            loopButton.setColorFilter(accentColor);
        }
    }

    /** Update shuffle button to current state */
    public void updateShuffleButton()
    {
        // Shuffle on shows the accent tint; off uses the same idle tint rule as the loop button.
        if (Preferences.isPlayerShuffle(getApplicationContext()))
            shuffleButton.setColorFilter(accentColor);
        else if (Preferences.getPlayerTheme(getApplicationContext()) == 3)
            shuffleButton.setColorFilter(backgroundColor);
        else
            shuffleButton.setColorFilter(Color.WHITE);
    }

    @Override
    public void onClick(View v)
    {
        final int viewId = v.getId();
        switch (viewId)
        {
            case R.id.RV_Media_Loop:
            {
                // Each tap moves the stored repeat mode one step: 0 to 1 to 2 and back to 0, sent
                // to the controller as REPEAT_MODE_ONE, REPEAT_MODE_ALL and REPEAT_MODE_NONE. The
                // preference is written before updateLoopButton because that method reads it back.
                final int repeatMode = Preferences.getRepeatMode(getApplicationContext());
                if (repeatMode == 0)
                {
                    //  Will repeat current song only
                    Preferences.setRepeatMode(getApplicationContext(), 1);
                    loopButton.setImageResource(R.drawable.ic_repeat_one_white);
                    updateLoopButton();
                    showToast(R.string.player_repeat_current_song);
                    if (musicPlayerController != null)
                        musicPlayerController.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
                }
                else if (repeatMode == 1)
                {
                    //  Will repeat all songs
                    Preferences.setRepeatMode(getApplicationContext(), 2);
                    loopButton.setImageResource(R.drawable.ic_repeat_white);
                    updateLoopButton();
                    showToast(R.string.player_repeat_all_songs);
                    if (musicPlayerController != null)
                        musicPlayerController.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
                }
                else
                {
                    //  Will not repeat
                    Preferences.setRepeatMode(getApplicationContext(), 0);
                    loopButton.setImageResource(R.drawable.ic_repeat_white);
                    updateLoopButton();
                    showToast(R.string.player_dont_repeat);
                    if (musicPlayerController != null)
                        musicPlayerController.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
                }
                break;
            }
            case R.id.RV_Media_Shuffle:
            {
                // Records whether the queue was open before shuffle changes. onShuffleModeChanged
                // requests a new queue, and setPlaylist reads this flag to decide whether to
                // refresh the queue fragment.
                queueWasVisible = queueContainer.getVisibility() == View.VISIBLE;
                final boolean shuffle = Preferences.isPlayerShuffle(getApplicationContext());
                if (shuffle)
                {
                    // The preference is stored before updateShuffleButton, which reads it to
                    // choose the tint.
                    Preferences.setPlayerShuffle(getApplicationContext(), false);
                    updateShuffleButton();
                    showToast(R.string.player_shuffle_is_off);
                    if (musicPlayerController != null)
                        musicPlayerController.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
                }
                else
                {
                    Preferences.setPlayerShuffle(getApplicationContext(), true);
                    updateShuffleButton();
                    showToast(R.string.player_shuffle_is_on);
                    if (musicPlayerController != null)
                        musicPlayerController.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL);
                }
                break;
            }
            case R.id.RV_Media_Prev:
            {
                // Skip buttons talk to the controller directly. currentPosition and the pager
                // catch up later in onMetadataUpdate.
                if (musicPlayerController != null)
                    musicPlayerController.skipToPrevious();
                break;
            }
            case R.id.RV_Media_Play:
            {
                if (musicPlayerController != null)
                    musicPlayerController.togglePlayPause();
                break;
            }
            case R.id.RV_Media_Next:
            {
                if (musicPlayerController != null)
                    musicPlayerController.skipToNext();
                break;
            }
            // A tap on the queue container toggles it. Since it can only be tapped while shown,
            // the tap closes it.
            case R.id.RV_FrameLayout:
                toggleQueue(false);
                break;
        }
    }

    /** Show/Hide queue layout */
    public void toggleQueue(boolean wasVisible)
    {
        // The argument only sets queueWasVisible; QueueFragment passes true when the last song is
        // removed. Open or closed is decided by the container's current visibility, so each call
        // toggles it.
        queueWasVisible = wasVisible;
        final Slide transition = new Slide();
        transition.setSlideEdge(queueContainer.getVisibility() == View.VISIBLE ? Gravity.BOTTOM : Gravity.TOP);
        TransitionManager.beginDelayedTransition(queueContainer);
        // The menu icon's tint mirrors the panel: accent while open, secondary text color while
        // closed. beginDelayedTransition above animates this visibility change.
        if (queueContainer.getVisibility() == View.VISIBLE)
        {
            queueContainer.setVisibility(View.GONE);
            if (queueMenuIcon != null)
                queueMenuIcon.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            queueContainer.setVisibility(View.VISIBLE);
            if (queueMenuIcon != null)
                queueMenuIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setCurrentPosition(int position)
    {
        currentPosition = position;
        // Without an adapter there are no pages, so only the index is stored.
        if (viewPager.getAdapter() != null)
            viewPager.setCurrentItem(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        //  Nothing
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        //  Nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // A seek is sent only when the drag ends, not on each progress step. The elapsed text is
        // updated at once from the same progress value, in milliseconds, the unit of the seek
        // bar's maximum.
        if (musicPlayerController != null)
            musicPlayerController.seekToPosition(seekBar.getProgress());
        showElapsedTime(seekBar.getProgress());
    }

    public void showToast(int resId)
    {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showElapsedTime(int time)
    {
        // Minutes and seconds come from AppUtils helpers applied to the same millisecond value and
        // are joined with a colon.
        final String elapsedTime = AppUtils.formatMinutes(time) + ":" +
                AppUtils.formatSeconds(time);
        elapsedTimeText.setText(elapsedTime);
    }

    /** Set media queue */
    public void setPlaylist(ArrayList<Integer> ids, int position)
    {
        // The old list is emptied, and then the field refers to the list passed in, so every later
        // read uses that object.
        songIds.clear();
        songIds = ids;
        viewPager.setAdapter(new PlayerPagerAdapter());
        queueLoaded = true;
        // currentPosition is set before setCurrentItem, so the page listener finds the pages equal
        // and sends no skip.
        currentPosition = position;
        viewPager.setCurrentItem(currentPosition);
        //  Update track number
        final String trackNumberString = String.valueOf((currentPosition + 1) + "/" +
            songIds.size());
        // The label is one-based: 12 ids at position 4 shows 5/12.
        trackNumberText.setText(trackNumberString);
        //  Show queue list
        if (queueContainer.getVisibility() != View.VISIBLE || queueWasVisible)
        {
            // The fragment is created or refreshed when the panel is hidden, or when
            // queueWasVisible was set by the shuffle button or by QueueFragment. Clearing the flag
            // makes it count only once.
            queueWasVisible = false;
            //  Create queue fragment
            showQueueFragment();
        }
    }

    /** View pager adapter - album art */
    public class PlayerPagerAdapter extends PagerAdapter
    {
        /** Page count */
        @Override
        public int getCount()
        {
            // One page per song id. The adapter reads the songIds field live, so it follows the
            // list that setPlaylist installs.
            return songIds.size();
        }

        /** Whether the page view belongs to the given page object */
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return (view == object);
        }

        /** Create the page for the given position */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Each page inflates its own view, tags the image with its position and looks up the
            // song's album id in MediaStore.
            final View mView = getLayoutInflater().inflate(R.layout.viewpager_image_view, container, false);
            final CircleImageView imageView = mView.findViewById(R.id.RV_ImageView);
            imageView.setTag(position);

            // A failed lookup or a missing row leaves -1, which leads to the placeholder art
            // instead of a load.
            long albumId = -1;
            try
            {
                albumId = queryAlbumId(songIds.get(position));
            }
            catch (final Exception e)
            {
                //  An error occurred
            }

            if (albumId != -1)
            {
                final MyApplication app = (MyApplication) getApplication();
                // The album id is appended to MediaStore's external album art path. If the load
                // fails, onError draws the same placeholder used for a missing album.
                final Uri imageUri = Uri.parse("content://media/external/audio/albumart/" + albumId);
                app.getImageLoader().load(imageUri)
                    .into(imageView, new com.squareup.picasso.Callback()
                {
                    @Override
                    public void onSuccess()
                    {

                    }

                    @Override
                    public void onError()
                    {
                        //  Could not load album art
                        imageView.showLetter(true, getString(R.string.unknown_art),
                                30, 2, false, AppUtils.accentColor);
                        // The callback arrives after the page is already shown, so the view is
                        // redrawn explicitly.
                        imageView.invalidate();
                    }
                });
            }
            else
            {
                //  No album art
                imageView.showLetter(true, getString(R.string.unknown_art),
                        30, 2, false, AppUtils.accentColor);
            }

            // The view is added to the container and also returned as the page key, which
            // isViewFromObject matches by identity.
            container.addView(mView);
            return mView;
        }

        /** Remove the page for the given position */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((CircleImageView) object);
        }

        /** Query album id for a specific song id */
        public final long queryAlbumId(int id)
        {
            // Selects the row whose _ID equals the song id, passed as a bound argument, and reads
            // the first column named in ALBUM_ID_COLUMNS from the first row. The cursor is closed
            // on both paths; -1 means no cursor or no row.
            final String whereClause = MediaStore.Audio.Media._ID + " = ?";
            final String[] whereValues =
                    {
                            String.valueOf(id)
                    };
            final Cursor cursor = getContentResolver().query(MediaQueryConstants.AUDIO_URI,
                    MediaQueryConstants.ALBUM_ID_COLUMNS, whereClause, whereValues, null);
            if (cursor != null && cursor.moveToFirst())
            {
                final long albumId = cursor.getLong(cursor.getColumnIndex(MediaQueryConstants.ALBUM_ID_COLUMNS[0]));
                cursor.close();
                return albumId;
            }
            closeCursor(cursor);
            return -1;
        }
    }

    /** Called when the shuffle mode changes */
    @Override
    public void onShuffleModeChanged()
    {
        //  Queue is no longer loaded, request it again
        queueLoaded = false;

        // Shuffle changes the queue order, so the loaded flag is cleared and a fresh list is
        // requested. onMetadataUpdate also requests the list while the flag is false.
        requestQueueList();
    }

    /**
     * METADATA_KEY_TRACK_NUMBER is read as a zero-based queue index: track number 4 of 10 shows
     * 5/10 and moves the pager to page 4. A missing key reads as 0.
     */
    @Override
    public void onMetadataUpdate(MediaMetadataCompat metadata)
    {
        //  Media title and album
        songTitleText.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        albumTitleText.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));

        //  Now playing track number
        currentPosition = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);
        final String trackNumberString = String.valueOf((currentPosition + 1) + "/" +
                metadata.getLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS));
        trackNumberText.setText(trackNumberString);

        // The duration in milliseconds becomes the seek bar's maximum, so progress from
        // onPlaybackUpdate and seeks from the bar share that unit.
        final int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        //  Init player seekbar
        seekBar.setMax(duration);

        //  Media duration
        final String durationString = String.valueOf(AppUtils.formatMinutes(duration) + ":" +
                AppUtils.formatSeconds(duration));
        durationText.setText(durationString);

        //  Apply colors
        applyAlbumArtColors(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));

        // Until setPlaylist marks the queue as loaded, each update asks for the list instead of
        // moving the pager, which may have no pages yet.
        if (!queueLoaded)
        {
            //  Q list not added yet, fetch it
            requestQueueList();
        }
        else
        {
            //  Queue list added, change view pager current item
            viewPager.setCurrentItem(currentPosition);
        }
    }

    /**
     * The play button shows pause only in STATE_PLAYING; any other state shows play. The position
     * is cast to int milliseconds for both the bar and the elapsed text.
     */
    @Override
    public void onPlaybackUpdate(PlaybackStateCompat state)
    {
        //  Update pause image view
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING)
            playButton.setImageResource(R.drawable.ic_pause_circle_outline_white);
        else
            playButton.setImageResource(R.drawable.ic_play_circle_outline_white);

        //  Update seekbar progress
        final int position = (int) state.getPosition();
        seekBar.setProgress(position);

        //  Media position text
        final String positionString = String.valueOf(AppUtils.formatMinutes(position) + ":" +
                AppUtils.formatSeconds(position));
        elapsedTimeText.setText(positionString);
    }

    /** Apply colors from album art */
    public final void applyAlbumArtColors(Bitmap albumArt)
    {
        // Album colors apply only under theme 3 and only when the metadata carries a bitmap;
        // otherwise the current colors stay.
        if (Preferences.getPlayerTheme(getApplicationContext()) == 3 && albumArt != null)
        {
            try
            {
                // generate with a listener runs asynchronously, so the colors change after
                // onMetadataUpdate has returned.
                Palette.from(albumArt).generate(
                        new Palette.PaletteAsyncListener()
                        {
                            @Override
                            public void onGenerated(Palette paletteLite)
                            {
                                // The first non-null swatch in the fixed order dark vibrant, vibrant, light muted, light vibrant, muted is
                                // used. If none exists, the colors stay unchanged.
                                if (paletteLite.getDarkVibrantSwatch() != null)
                                    applySwatch(paletteLite.getDarkVibrantSwatch());
                                else if (paletteLite.getVibrantSwatch() != null)
                                    applySwatch(paletteLite.getVibrantSwatch());
                                else if (paletteLite.getLightMutedSwatch() != null)
                                    applySwatch(paletteLite.getLightMutedSwatch());
                                else if (paletteLite.getLightVibrantSwatch() != null)
                                    applySwatch(paletteLite.getLightVibrantSwatch());
                                else if (paletteLite.getMutedSwatch() != null)
                                    applySwatch(paletteLite.getMutedSwatch());
                            }

                            public final void applySwatch(Palette.Swatch swatch)
                            {
                                // The swatch's main color becomes the background, and its title
                                // and body colors become the text colors. The accent follows the
                                // body color, and applyThemeColors then repaints the views with
                                // these values.
                                backgroundColor = swatch.getRgb();
                                primaryTextColor = swatch.getTitleTextColor();
                                secondaryTextColor = swatch.getBodyTextColor();
                                accentColor = secondaryTextColor;

                                applyThemeColors();
                            }
                        }
                );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
