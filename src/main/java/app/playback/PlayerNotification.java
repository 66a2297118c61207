/*
 * Builds and posts the foreground media notification for MusicPlayerServiceOne from media-session
 * metadata and playback state. The constructor builds four media-button actions and cancels the
 * app's earlier notifications. On Oreo and later it also creates the channel and posts a
 * placeholder, so the service enters the foreground at once. updateNotification picks a color from
 * the album art, builds a MediaStyle notification whose buttons follow the state's skip bits, and
 * posts it under the placeholder's id so that it replaces the placeholder. On Oreo and later a
 * channel must exist before any notification is built.
 */
package app.playback;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;
import androidx.palette.graphics.Palette;

import app.graphics.BitmapUtil;
import app.util.AppUtils;

import androidx.core.app.NotificationCompat;

import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager;
import com.calterix.ringtonemanagerbyrvsharedv.services.MusicPlayerServiceOne;
import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;

import java.util.Arrays;

public class PlayerNotification {
    public MusicPlayerServiceOne service;
    public MyApplication app;
    public NotificationManager notificationManager;
    /**
     * Set only on Oreo and later. Before that it stays null and builders are made without a
     * channel id.
     */
    public NotificationChannel channel;

    /**
     * Built once in the constructor and reused on every update. Each fires its PlaybackStateCompat
     * action through a MediaButtonReceiver pending intent.
     */
    public NotificationCompat.Action pauseAction;
    public NotificationCompat.Action playAction;
    public NotificationCompat.Action skipPrevAction;
    public NotificationCompat.Action skipNextAction;


    public PlayerNotification(MusicPlayerServiceOne service) {
        this.service = service;
        app = (MyApplication) service.getApplication();

        playAction = new NotificationCompat.Action(R.drawable.ic_play_arrow_white,
                service.getString(R.string.play), MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                PlaybackStateCompat.ACTION_PLAY));

        pauseAction = new NotificationCompat.Action(R.drawable.ic_pause_white,
                service.getString(R.string.pause), MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                PlaybackStateCompat.ACTION_PAUSE));

        skipNextAction = new NotificationCompat.Action(R.drawable.ic_skip_next_white,
                service.getString(R.string.next), MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        skipPrevAction = new NotificationCompat.Action(R.drawable.ic_skip_previous_white,
                service.getString(R.string.prev), MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));


        notificationManager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Clears notifications this app posted before, so only the new placeholder remains.
            notificationManager.cancelAll();

            if (AppUtils.isOreoOrLater()) {
                createNotificationChannel(true);
            }
        }
    }

    @TargetApi(26)
    public final void createNotificationChannel(boolean showNotification) {
        // The id is fixed, so a repeat call re-registers one channel instead of adding a second.
        // Low importance keeps it from making sound.
        channel = new NotificationChannel("rv_music_player1",
                "music Player", NotificationManager.IMPORTANCE_LOW);

        channel.enableLights(false);
        channel.setDescription(service.getString(R.string.app_name));
        channel.enableVibration(false);
        channel.setVibrationPattern(new long[]{0});
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);

        // start in the foreground with a placeholder notification
        if (showNotification)
            showPlaceholderNotification();
    }


    /**
     * Request code 3 with FLAG_CANCEL_CURRENT cancels the previous matching PendingIntent on each
     * call and issues a new one. CLEAR_TOP finishes the activities above an existing instance of
     * the target activity.
     */
    public final PendingIntent createContentIntent() {
        Intent openUI = new Intent(service, RingtoneManager.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(service, 3, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void updateNotification(MediaMetadataCompat metaData, PlaybackStateCompat playbackState) {

        // The builder below needs channel.getId() on Oreo and later, so a still-null channel is
        // created here. Passing false skips the placeholder, since this method posts its own
        // notification.
        if (AppUtils.isOreoOrLater() && channel == null) {
            createNotificationChannel(false);
        }

        if (metaData != null) {

            // The color falls back from the dark vibrant swatch to the vibrant one, then to the
            // light muted one. It stays AppUtils.accentColor when none of these exists or there is
            // no artwork.
            int color = AppUtils.accentColor;
            Bitmap artworkBitmap = metaData.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);

            if (artworkBitmap != null) {
                Palette palette = Palette.from(artworkBitmap).generate();
                if (palette.getDarkVibrantSwatch() != null) {
                    color = palette.getDarkVibrantSwatch().getRgb();
                } else if (palette.getVibrantSwatch() != null) {
                    color = palette.getVibrantSwatch().getRgb();
                } else if (palette.getLightMutedSwatch() != null) {
                    color = palette.getLightMutedSwatch().getRgb();
                }
            } else {
                // fall back to the app's music note icon
                artworkBitmap = BitmapFactory.decodeResource
                        (app.getResources(), R.drawable.ic_music_note_white);
                // decodeResource can return null, and then the large icon is set to null.
                if (artworkBitmap != null) {
                    BitmapUtil.prepareBitmap(artworkBitmap, color);
                }
            }

            NotificationCompat.Builder builder;
            if (AppUtils.isOreoOrLater())
                builder = new NotificationCompat.Builder(service, channel.getId());
            else
                builder = new NotificationCompat.Builder(service);

            String subtitle = metaData.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) + " | " +
                    metaData.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);

            // Any exception while building or posting is printed, and the notification posted
            // earlier stays. A null playbackState ends up here as well.
            try {

                MediaStyle style = new MediaStyle();
                style.setMediaSession(service.getSessionToken());
                // One compact slot per action added below: play/pause and each skip whose bit is set.
                int actionCount = 1 + Long.bitCount(playbackState.getActions() & (PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
                // copyOf keeps the first actionCount indices. With only the next bit set,
                // actionCount is 2, so the compact view shows {0, 1}: play/pause, then next.
                style.setShowActionsInCompactView(Arrays.copyOf(new int[]{0, 1, 2}, actionCount));
                style.setShowCancelButton(true);
                style.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP));
                builder.setStyle(style);
                builder.setSmallIcon(R.drawable.ic_music_note_white);
                builder.setContentIntent(createContentIntent());
                builder.setContentTitle(metaData.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                builder.setContentText(subtitle);
                builder.setLargeIcon(artworkBitmap);
                // Alpha is forced to 255, so a translucent swatch or accent color still gives an
                // opaque notification color.
                builder.setColor(Color.argb(255, Color.red(color),
                        Color.green(color), Color.blue(color)));
                builder.setColorized(true);
                // Dismissing the notification sends ACTION_STOP, as the cancel button does.
                builder.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP));
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                // The skip buttons are added only when their action bits are set in
                // playbackState.getActions(). Play/pause is always added, so the button positions shift
                // when either skip bit is clear.
                if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0)
                    builder.addAction(skipPrevAction);

                // Every state other than STATE_PLAYING, paused or buffering alike, shows the play
                // action.
                builder.addAction(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING ? pauseAction : playAction);
                if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0)
                    builder.addAction(skipNextAction);

                // Id 1 matches showPlaceholderNotification, so this replaces the placeholder
                // rather than adding a second notification.
                service.startForeground(1, builder.build());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without metadata, Oreo and later post the placeholder to keep the service in the
            // foreground, while older versions post nothing.
            if (AppUtils.isOreoOrLater())
                showPlaceholderNotification();
        }
    }

    @TargetApi(26)
    public final void showPlaceholderNotification() {
        // Needs channel to be set, which holds only after createNotificationChannel on Oreo and
        // later. Posts a bare notification with only the small icon, under id 1.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service.getApplicationContext(), channel.getId());
        builder.setContentTitle("");
        builder.setSmallIcon(R.drawable.ic_music_note_white);
        service.startForeground(1, builder.build());
    }
}
