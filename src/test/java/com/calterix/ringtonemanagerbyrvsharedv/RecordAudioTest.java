/*
 * Tests the recording path from the drawer to the editor, and the recorder service's cleanup. The
 * first test binds a real MediaRecorderService so the activity and the test share one instance. It
 * then starts and stops recording with the dialog's button, writes AMR frames where the shadow
 * recorder left nothing, and checks the orientation lock, the result request to AudioEditor and
 * that the editor opens with the whole recording selected. The second test checks that onDestroy
 * releases the recorder even when stop throws.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.os.Looper;

import com.calterix.ringtonemanagerbyrvsharedv.services.MediaRecorderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;

import app.media.Preferences;
import app.storage.StorageHelper;

/** Job 15: the drawer's Record audio opens the record dialog; its button records into .temp and opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {

    @Test
    public void recordsIntoTempFolderAndOpensEditor() throws Exception {
        // Landscape qualifiers make the lock visible: while recording, the requested orientation
        // must be landscape, and after stop it must be unspecified again.
        RuntimeEnvironment.setQualifiers("land");
        Application app = RuntimeEnvironment.getApplication();
        new File(StorageHelper.externalRootPath).mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Preferences.setAllowAccess(app, true);
        MediaRecorderService service = Robolectric.buildService(MediaRecorderService.class).create().get();
        // Binding to this component name hands back this service's binder, so getOutputPath below
        // reads from the same service the dialog started.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaRecorderService.class), service.onBind(null));

        RingtoneManager activity = Robolectric.buildActivity(RingtoneManager.class).setup().get();
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.RV_Menu_Record_Audio));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.RV_FloatingActionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The output file is a new .amr file under the app's .temp folder in the storage root.
        String path = service.getOutputPath();
        assertTrue(path, path.startsWith(StorageHelper.externalRootPath + "/Ringtone Manager By Acme/.temp/"));
        assertTrue(path, path.endsWith(".amr"));
        // The shadow recorder writes nothing: put there what the microphone would have recorded.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes());
            // Three frames of 32 bytes each, every one starting with 0x3C like AudioEditorTest's
            // AMR frames.
            for (int i = 0; i < 3; i++) out.write(new byte[]{0x3C, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
                    16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31});
        }
        dialog.findViewById(R.id.RV_FloatingActionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // Stopping starts AudioEditor for a result with request code 10, the recorded path and
        // edit type 2.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, next.requestCode);
        assertEquals(AudioEditor.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(path, next.intent.getStringExtra("audiowave_song_path"));
        assertEquals(2, next.intent.getIntExtra("audio_edit_type", 0));
        AudioEditor editor = Robolectric.buildActivity(AudioEditor.class, next.intent).setup().get();
        assertFalse(editor.isFinishing());
        // Selection end 3 equals the three written frames, so a fresh recording opens fully
        // selected.
        assertEquals(3, editor.waveformView.getSelectionEnd());
    }

    @Test
    public void destroyAfterPrepareReleasesRecorder() {
        MediaRecorderService service = Robolectric.buildService(MediaRecorderService.class).create().get();
        // A device's recorder throws from stop when it was prepared but never started.
        MediaRecorder recorder = new MediaRecorder() {
            @Override
            public void stop() {
                throw new IllegalStateException();
            }
        };
        service.recorder = recorder;
        service.onDestroy();
        assertNull(service.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }
}
