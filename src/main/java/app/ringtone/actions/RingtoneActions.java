/*
 * Carries out the media actions for a BaseRingtoneActivity: deleting an audio item after
 * confirmation, setting or clearing its ringtone, alarm and notification flags in MediaStore, and
 * making it the system default. Results appear as snackbars, and successful deletes and every flag
 * change end with handleTabResult(RESULT_OK). Default setting stores the request on the activity's
 * pending fields and either applies it at once or first asks for permission to write settings.
 */
package app.ringtone.actions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.calterix.ringtonemanagerbyrvsharedv.R;

import app.media.MediaQueryConstants;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class RingtoneActions implements MediaActions {

    public BaseRingtoneActivity activity;

    public RingtoneActions(BaseRingtoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showDeleteConfirm(final String path, final int id) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(R.string.alert);
        b.setMessage(R.string.confirm_delete);
        b.setPositiveButton(R.string.rv_menu_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteFromMediaStore(path, id);
            }
        });
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }

    /**
     * Deletes the MediaStore row addressed by the id appended to AUDIO_URI, so id 42 gives
     * AUDIO_URI/42. If one or more rows are removed, the file itself is deleted next; zero rows
     * shows an error and leaves the file alone.
     */
    public final void deleteFromMediaStore(String path, int id) {

        Uri deleteUri = Uri.withAppendedPath(
                MediaQueryConstants.AUDIO_URI, String.valueOf(id));

        try {
            int rows = activity.getContentResolver().delete(
                    deleteUri,
                    null,
                    null
            );

            if (rows > 0) {
                broadcastDelete(path, id);
            } else {
                activity.showSnackbar(R.string.unable_to_delete);
            }

        } catch (Exception e) {

            // Fall back to deleting the file itself
            broadcastDelete(path, id);
        }
    }

    /**
     * Notifies receivers only after the file is really gone; the id travels as a one-element list
     * under the queue-list extra.
     */
    public final void broadcastDelete(String path, int id) {

        boolean deleted = deleteFile(path);

        if (deleted) {

            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(id);

            // mediaIntent is the activity's shared intent, so these extras overwrite whatever the
            // same keys held from an earlier action.
            activity.mediaIntent.putExtra(
                    "com.calterix.ringtonemanagerbyrvsharedv.action",
                    "com.calterix.ringtonemanagerbyrvsharedv.media_delete"
            );

            activity.mediaIntent.putExtra(
                    "com.calterix.ringtonemanagerbyrvsharedv.get_queue_list",
                    ids
            );

            activity.sendBroadcast(activity.mediaIntent);

            activity.showSnackbar(R.string.successfully_deleted);

            activity.handleTabResult(Activity.RESULT_OK);

        } else {
            activity.showSnackbar(R.string.unable_to_delete);
        }
    }

    /**
     * Short-circuits: a missing or read-only file returns false without any delete attempt.
     */
    public final boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.canWrite() && file.delete();
    }

    @Override
    public void setRingtone(String id, boolean add) {

        String where = MediaStore.Audio.Media._ID + " = ?";
        String[] selector = {id};

        ContentValues values = new ContentValues();
        values.put("is_ringtone", add);

        int update = activity.getContentResolver().update(
                MediaQueryConstants.AUDIO_URI,
                values,
                where,
                selector
        );

        boolean isSuccess = update > 0;

        if (isSuccess) {
            if (add) {
                activity.showSnackbar(R.string.successfully_added_to_ringtone);
            } else {
                activity.showSnackbar(R.string.successfully_ringtone_removed);
            }
        } else {
            if (add) {
                activity.showSnackbar(R.string.unable_to_add_as_ringtone);
            } else {
                activity.showSnackbar(R.string.unable_to_remove_ringtone);
            }
        }

        activity.handleTabResult(Activity.RESULT_OK);
    }

    @Override
    public void setAlarm(String id, boolean add) {

        String where = MediaStore.Audio.Media._ID + " = ?";
        String[] selector = {id};

        ContentValues values = new ContentValues();
        values.put("is_alarm", add);

        int update = activity.getContentResolver().update(
                MediaQueryConstants.AUDIO_URI,
                values,
                where,
                selector
        );

        boolean isSuccess = update > 0;

        if (isSuccess) {
            if (add) {
                activity.showSnackbar(R.string.successfully_added_to_alarm);
            } else {
                activity.showSnackbar(R.string.successfully_alarm_removed);
            }
        } else {
            if (add) {
                activity.showSnackbar(R.string.unable_to_add_as_alarm);
            } else {
                activity.showSnackbar(R.string.unable_to_remove_alarm);
            }
        }

        activity.handleTabResult(Activity.RESULT_OK);
    }

    @Override
    public void setNotification(String id, boolean add) {

        String where = MediaStore.Audio.Media._ID + " = ?";
        String[] selector = {id};

        ContentValues values = new ContentValues();
        values.put("is_notification", add);

        int update = activity.getContentResolver().update(
                MediaQueryConstants.AUDIO_URI,
                values,
                where,
                selector
        );

        boolean isSuccess = update > 0;

        if (isSuccess) {
            if (add) {
                activity.showSnackbar(R.string.successfully_added_to_notification);
            } else {
                activity.showSnackbar(R.string.successfully_notification_removed);
            }
        } else {
            if (add) {
                activity.showSnackbar(R.string.unable_to_add_as_notification);
            } else {
                activity.showSnackbar(R.string.unable_to_remove_notification);
            }
        }

        activity.handleTabResult(Activity.RESULT_OK);
    }

    @Override
    public void setAsDefaultRingtone(int id) {
        activity.pendingRingtoneId = id;
        activity.pendingRingtoneType = 2;
        if (AppUtils.isMarshmallowOrLater()) {
            activity.setDefaultPending = true;
            if (activity.canWriteSettings()) {
                activity.applyDefaultResult();
            } else {
                activity.requestWriteSettings();
            }
        } else {
            activity.applyDefaultResult();
        }
    }

    @Override
    public void setAsDefaultAlarm(int id) {
        activity.pendingRingtoneId = id;
        activity.pendingRingtoneType = 0;
        if (AppUtils.isMarshmallowOrLater()) {
            activity.setDefaultPending = true;
            if (activity.canWriteSettings()) {
                activity.applyDefaultResult();
            } else {
                activity.requestWriteSettings();
            }
        } else {
            activity.applyDefaultResult();
        }
    }

    @Override
    public void setAsDefaultNotification(int id) {
        activity.pendingRingtoneId = id;
        activity.pendingRingtoneType = 1;
        if (AppUtils.isMarshmallowOrLater()) {
            activity.setDefaultPending = true;
            if (activity.canWriteSettings()) {
                activity.applyDefaultResult();
            } else {
                activity.requestWriteSettings();
            }
        } else {
            activity.applyDefaultResult();
        }
    }
}
