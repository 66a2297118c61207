/*
 * Robolectric tests that drive the editor activity from start to finish. write builds an audio
 * file in the cache folder from a head and a list of frames. open starts the editor on that file
 * through intent extras. savesChosenFramesAsRingtone selects two frames, saves them through the
 * Save dialog, then checks the activity result, the single media row and the saved bytes. setUp
 * must run first so the storage root exists and the media provider can answer the editor's insert;
 * the other tests cover the colours dialog and a file that holds no frames.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.media.MediaQueryConstants;
import app.media.Preferences;
import app.storage.StorageHelper;

/** Job 16: the editor cuts a part of an MP3 or AMR file on frame boundaries and saves it as a ringtone. */
@RunWith(RobolectricTestRunner.class)
public class AudioEditorTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The root is read once per class loader; the sandbox's temp folder is new for each test.
        new File(StorageHelper.externalRootPath).mkdirs();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Four frames: MPEG 1 Layer III, 128 kbit/s, 44100 Hz, 417 bytes each, after a small ID3v2 tag. */
    private static byte[][] mp3Frames() {
        // Each frame is filled with its index plus one before its header bytes are set, so
        // comparing the saved file byte by byte shows exactly which frames were kept.
        byte[][] frames = new byte[4][417];
        for (int i = 0; i < 4; i++) {
            java.util.Arrays.fill(frames[i], (byte) (i + 1));
            frames[i][0] = (byte) 0xFF;
            frames[i][1] = (byte) 0xFB;
            frames[i][2] = (byte) 0x90;
            frames[i][3] = 0;
        }
        return frames;
    }

    /** Four AMR-NB 12.2 kbit/s frames of 32 bytes each. */
    private static byte[][] amrFrames() {
        // Only byte 0 is overwritten; the rest of each frame carries its index plus one, so frames
        // stay distinguishable in the saved output.
        byte[][] frames = new byte[4][32];
        for (int i = 0; i < 4; i++) {
            java.util.Arrays.fill(frames[i], (byte) (i + 1));
            frames[i][0] = 0x3C;
        }
        return frames;
    }

    /**
     * Writes head and then every frame back to back; with an empty frames array the file holds
     * only the head, which reportsUnreadableFileAndSavesNothing relies on.
     */
    private File write(String name, byte[] head, byte[][] frames) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head);
            for (byte[] frame : frames) out.write(frame);
        }
        return file;
    }

    private AudioEditor open(File file) {
        // The title extra becomes the saved row's title, as savesChosenFramesAsRingtone checks;
        // audio_edit_type is 1 here, while RecordAudioTest sees the recorder hand 2 for a fresh
        // recording.
        Intent intent = new Intent(context, AudioEditor.class)
                .putExtra("audiowave_song_id", 7L)
                .putExtra("audiowave_song_title", "Dr. Who Theme")
                .putExtra("audiowave_song_path", file.getAbsolutePath())
                .putExtra("audio_edit_type", 1);
        // setup() runs the whole create, start and resume cycle, so the file has already been read
        // when open returns, and an unreadable file has already left the editor finishing.
        return Robolectric.buildActivity(AudioEditor.class, intent).setup().get();
    }

    /** Marks two audio frames from start, saves them as a ringtone through the Save dialog and checks file and row. */
    private void savesChosenFramesAsRingtone(File file, byte[] head, byte[][] frames, int start) throws Exception {
        AudioEditor editor = open(file);
        assertFalse(editor.isFinishing());
        // The selection counts frames from start inclusive to start + 2 exclusive: with start 1,
        // the saved file must be the head plus frames[1] and frames[2].
        editor.waveformView.setSelection(start, start + 2);
        editor.findViewById(R.id.RV_Save).performClick();
        // The first idle shows the Save dialog; item 0 is then clicked, and the second idle lets
        // the save finish before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Exactly one row may exist, which holds because each test gets a fresh provider and saves
        // once; IS_RINGTONE equal to 1 shows that dialog item 0 saves as a ringtone.
        Cursor cursor = context.getContentResolver().query(MediaQueryConstants.AUDIO_URI,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.IS_RINGTONE, MediaStore.MediaColumns.TITLE}, null, null, null);
        assertTrue(cursor.moveToFirst());
        String saved = cursor.getString(0);
        assertEquals(1, cursor.getInt(1));
        assertEquals("Dr. Who Theme", cursor.getString(2));
        assertEquals(1, cursor.getCount());
        cursor.close();
        assertTrue(saved, saved.startsWith(StorageHelper.externalRootPath + "/Ringtone Manager By Acme/ringtones/"));
        // The expected bytes are the caller's head, which may differ from the file's own head,
        // followed by the two chosen frames.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(head);
        expected.write(frames[start]);
        expected.write(frames[start + 1]);
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(saved).toPath()));
    }

    @Test
    public void savesPartOfMp3AsRingtone() throws Exception {
        // The tag is the file's head, but the expected head is empty: the saved ringtone must hold
        // the frames alone, without the tag.
        byte[] id3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0};
        savesChosenFramesAsRingtone(write("song.mp3", id3, mp3Frames()), new byte[0], mp3Frames(), 1);
    }

    @Test
    public void leavesOutTheMp3InfoFrameOfACutFromTheStart() throws Exception {
        byte[][] frames = mp3Frames();
        // Marks frame 0 with the Info text inside its body; the editor is expected to treat that
        // frame as a header, not as audio.
        System.arraycopy("Info".getBytes(), 0, frames[0], 36, 4);
        // audio holds file frames 1 to 3, so a selection of 0 to 2 must save file frames 1 and 2,
        // because selection indices count audio frames only.
        byte[][] audio = java.util.Arrays.copyOfRange(frames, 1, 4);
        savesChosenFramesAsRingtone(write("song.mp3", new byte[0], frames), new byte[0], audio, 0);
    }

    @Test
    public void savesPartOfAmrRecordingAsRingtone() throws Exception {
        byte[] head = "#!AMR\n".getBytes();
        // Unlike the MP3 tag, the AMR magic line is expected to reappear in the saved file ahead
        // of the frames.
        savesChosenFramesAsRingtone(write("1700000000000.amr", head, amrFrames()), head, amrFrames(), 1);
    }

    @Test
    public void colourBarsOfThePlaybackLineStartFromItsSavedColour() throws Exception {
        AudioEditor editor = open(write("song.mp3", new byte[0], mp3Frames()));
        editor.findViewById(R.id.RV_Colors).performClick();
        // Picks list item 5 of the colours dialog; the test then expects the green bar to show the
        // green part of the playback line's saved paint, so position 5 must stay that entry.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();

        SeekBar green = editor.findViewById(R.id.RV_SeekBar1);
        assertEquals(Color.green(Preferences.getPlaybackLinePaint(context)), green.getProgress());
    }

    @Test
    public void reportsUnreadableFileAndSavesNothing() throws Exception {
        // Sixteen bytes of text and no frames, so the file matches neither format.
        File file = write("notes.mp3", "not audio at all".getBytes(), new byte[0][]);
        AudioEditor editor = open(file);

        // On failure the editor shows the toast, finishes with RESULT_CANCELED and inserts no
        // media row.
        assertEquals(context.getString(R.string.editor_unreadable), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        Cursor cursor = context.getContentResolver().query(MediaQueryConstants.AUDIO_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
