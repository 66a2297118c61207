/*
 * Lets the user choose a span of an AMR or MP3 file on a waveform, preview it and save it.
 * onCreate reads the file into memory and readFrames indexes it into frames, whose levels feed the
 * WaveformView. Preview and save both pass the view's selection to writePart, which copies the
 * header and the chosen frames byte for byte. Only togglePlayback and stopPlayback create or
 * release the player and start or stop the ticker.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.ringdroid.WaveformView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.fragments.ColorPickerFragment;
import app.media.MediaQueryConstants;
import app.media.Preferences;
import app.ringtone.actions.BaseRingtoneActivity;
import app.storage.StorageHelper;

/**
 * Cuts a part of an AMR (from the recorder) or MP3 file on frame boundaries, so no decoder is
 * needed. The waveform shows one level per frame: the MP3 global gain, or the AMR frame size.
 * The part is saved in the app folder of its kind and added to MediaStore with that flag.
 */
public class AudioEditor extends BaseRingtoneActivity {

    // Bytes per AMR-NB frame (with its one-byte header) for frame types 0 to 15; 0 is not valid.
    public static final int[] AMR_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1};
    // MPEG Layer III bit rates in kbit/s for MPEG 1 and for MPEG 2 and 2.5.
    public static final int[][] MP3_BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /**
     * Indexed by the sample rate bits; these are MPEG 1 rates, which readFrames halves for MPEG 2
     * and quarters for MPEG 2.5.
     */
    public static final int[] MP3_SAMPLE_RATES = {44100, 48000, 32000};
    // Save types in the order of editor_save_types: the app folder and the MediaStore flag.
    public static final String[] FOLDERS = {"ringtones", "alarms", "notications", "music"};
    public static final String[] FLAGS = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_MUSIC};

    public WaveformView waveformView;
    public AppCompatButton playButton;
    public String title, path;
    public byte[] data;
    /**
     * Stays empty for MP3, so a saved MP3 part starts with its first frame and drops any ID3 tag.
     */
    public byte[] header = new byte[0];
    // Offset, size and level of each frame.
    public ArrayList<int[]> frames = new ArrayList<>();
    /**
     * Maps frame indexes to milliseconds: 50 for AMR, and the sample rate over 1152 or 576 for
     * MP3.
     */
    public float framesPerSecond;
    public String extension, mimeType;

    public MediaPlayer player;
    public int playStart;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                // Milliseconds become a frame index: 2000 ms at 50 frames per second from
                // playStart 10 gives frame 110.
                waveformView.setPlayback(playStart + (int) (player.getCurrentPosition() * framesPerSecond / 1000));
                handler.postDelayed(this, 50);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_editor);
        title = getIntent().getStringExtra("audiowave_song_title");
        path = getIntent().getStringExtra("audiowave_song_path");
        // Without a title the file name is used, extension included; saveAs strips only .mp3 or
        // .amr.
        if (title == null || title.isEmpty()) title = new File(path).getName();
        setupToolbar(0, title, true, false, false);
        adsDisabled = getIntent().getBooleanExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", false);
        waveformView = findViewById(R.id.RV_WaveformView);
        waveformView.setGridPaint(Preferences.getGridPaint(this));
        waveformView.setSelectedLinePaint(Preferences.getSelectedLinePaint(this));
        waveformView.setUnselectedLinePaint(Preferences.getUnselectedLinePaint(this));
        waveformView.setUnselectedBkgndLinePaint(Preferences.getBackgroundLinePaint(this));
        waveformView.setBorderLinePaint(Preferences.getBorderLinePaint(this));
        waveformView.setPlaybackLinePaint(Preferences.getPlaybackLinePaint(this));
        waveformView.setTimecodePaint(Preferences.getTimecodePaint(this));
        playButton = findViewById(R.id.RV_Play);
        playButton.setOnClickListener(this);
        findViewById(R.id.RV_Colors).setOnClickListener(this);
        findViewById(R.id.RV_Save).setOnClickListener(this);
        updateAds(!adsDisabled);

        // A file with no frame closes the screen before the waveform gets an empty level array.
        if (!readFrames()) {
            Toast.makeText(this, R.string.editor_unreadable, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // levels[i] is frame i, so selection values from the view are frame indexes that writePart
        // can use directly.
        int[] levels = new int[frames.size()];
        for (int i = 0; i < levels.length; i++) levels[i] = frames.get(i)[2];
        waveformView.setLevels(levels, framesPerSecond);
    }

    /**
     * Splits the file into frames: AMR-NB after its "#!AMR\n" header, otherwise MP3 (Layer III)
     * frames after an ID3v2 tag. False when the file cannot be read or holds no frame.
     */
    public final boolean readFrames() {
        try (InputStream in = new FileInputStream(path)) {
            data = new byte[(int) new File(path).length()];
            int read = 0;
            // One read may return fewer bytes than asked, so reading loops; an early end of stream
            // counts as unreadable.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) return false;
                read += n;
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        int pos;
        if (data.length >= 6 && new String(data, 0, 6).equals("#!AMR\n")) {
            header = "#!AMR\n".getBytes();
            extension = ".amr";
            mimeType = "audio/amr";
            framesPerSecond = 50;
            pos = 6;
            while (pos < data.length) {
                // The frame type is bits 3 to 6 of the frame's first byte; type 7 gives 32 bytes.
                int size = AMR_FRAME_SIZES[(data[pos] >> 3) & 15];
                // An invalid type or a frame cut short by the end of the file stops the scan, so
                // only whole frames are kept.
                if (size == 0 || pos + size > data.length) break;
                frames.add(new int[]{pos, size, size});
                pos += size;
            }
        } else {
            extension = ".mp3";
            mimeType = "audio/mpeg";
            pos = 0;
            if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
                // The ID3v2 size is four 7-bit bytes: 00 00 02 01 gives 257, so frames start at
                // 267, or at 277 when flag 0x10 adds a footer.
                pos = 10 + ((data[6] & 127) << 21 | (data[7] & 127) << 14 | (data[8] & 127) << 7 | (data[9] & 127))
                        + ((data[5] & 0x10) != 0 ? 10 : 0);
            }
            // Walks byte by byte until a valid header, then jumps a whole frame, so junk between
            // frames is passed over.
            while (pos + 4 <= data.length) {
                int h = (data[pos] & 255) << 24 | (data[pos + 1] & 255) << 16 | (data[pos + 2] & 255) << 8 | (data[pos + 3] & 255);
                // Version bits 19-20 are 3 for MPEG 1, 2 for MPEG 2, 0 for MPEG 2.5 and 1
                // reserved; the bit rate index is in bits 12-15 and the sample rate index in bits
                // 10-11.
                int version = (h >> 19) & 3, bitrate = (h >> 12) & 15, rate = (h >> 10) & 3;
                // Sync word, Layer III, a known bit rate and sample rate; anything else is skipped.
                if ((h >>> 21) != 0x7FF || version == 1 || ((h >> 17) & 3) != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
                    pos++;
                    continue;
                }
                boolean mpeg1 = version == 3, mono = ((h >> 6) & 3) == 3;
                // Index 0 under MPEG 2 gives 44100 >> 1 = 22050 Hz.
                int sampleRate = MP3_SAMPLE_RATES[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
                // At MPEG 1, 128 kbit/s and 44100 Hz this is 144000*128/44100 = 417 bytes, plus 1
                // when padding bit 9 is set.
                int size = (mpeg1 ? 144000 : 72000) * MP3_BITRATES[mpeg1 ? 0 : 1][bitrate] / sampleRate + ((h >> 9) & 1);
                if (pos + size > data.length) break;
                // global_gain of the first granule follows the CRC, if any, and the side info fields.
                int bit = pos * 8 + 32 + (((h >> 16) & 1) == 0 ? 16 : 0) + (mpeg1 ? (mono ? 39 : 41) : (mono ? 30 : 31));
                // The gain may straddle two bytes, so a 16-bit window is shifted right by 8 minus
                // the bit offset: offset 1 (89 mod 8) gives a shift of 7.
                int gain = (((data[bit >> 3] & 255) << 8 | (data[(bit >> 3) + 1] & 255)) >> (8 - (bit & 7))) & 255;
                // A first frame that holds a Xing or Info header after its side info carries no audio.
                int tag = pos + 4 + (((h >> 16) & 1) == 0 ? 2 : 0) + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
                // Only the first frame is tested; later frames get an empty id and are kept.
                String id = frames.isEmpty() ? new String(data, tag, 4, StandardCharsets.US_ASCII) : "";
                if (id.equals("Xing") || id.equals("Info")) {
                    pos += size;
                    continue;
                }
                // Set once from the first audio frame: 44100 Hz at MPEG 1 gives 44100/1152, about
                // 38.3 frames per second.
                if (frames.isEmpty()) framesPerSecond = sampleRate / (mpeg1 ? 1152f : 576f);
                frames.add(new int[]{pos, size, gain});
                pos += size;
            }
        }
        // An MP3 with no valid header, or with an ID3 size past the end of the file, leaves frames
        // empty.
        return !frames.isEmpty();
    }

    /**
     * Writes the header and frames start (inclusive) to end (exclusive) to the file.
     */
    public final void writePart(File file, int start, int end) throws IOException {
        // An existing file at that path is overwritten; an IOException propagates after the stream
        // is closed.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header);
            for (int i = start; i < end; i++) {
                out.write(data, frames.get(i)[0], frames.get(i)[1]);
            }
        }
    }

    /**
     * type is 0 ringtone, 1 alarm, 2 notification or 3 music. The part goes to the app folder of
     * that kind and into MediaStore with that flag, and the caller gets RESULT_OK.
     */
    public final void saveAs(int type) {
        // Releases the preview player before the activity may finish.
        stopPlayback();
        int start = waveformView.getSelectionStart(), end = waveformView.getSelectionEnd();
        // Only the extension of a read format goes, as in a recording's "<time>.amr"; other dots stay.
        String name = title.replaceAll("(?i)\\.(mp3|amr)$", "");
        StorageHelper.ensureSubFolders();
        // Characters not allowed in file names become underscores and the time in milliseconds is
        // appended, so "a/b" becomes "a_b_" followed by that time.
        File file = new File(StorageHelper.externalRootPath + "/Ringtone Manager By Acme/" + FOLDERS[type],
                name.replaceAll("[\\\\/:*?\"<>|]", "_") + "_" + System.currentTimeMillis() + extension);
        try {
            writePart(file, start, end);
        } catch (IOException e) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // 250 AMR frames at 50 per second give 5000 ms.
        values.put(MediaStore.Audio.Media.DURATION, (long) ((end - start) * 1000 / framesPerSecond));
        values.put(FLAGS[type], true);
        // If MediaStore rejects the row, the written file is removed so no file is left without an
        // entry.
        if (getContentResolver().insert(MediaQueryConstants.AUDIO_URI, values) == null) {
            file.delete();
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, R.string.editor_saved, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Plays the selected frames from a copy in the .temp folder; a second tap stops.
     */
    public final void togglePlayback() {
        if (player != null) {
            stopPlayback();
            return;
        }
        // The marker offset stays fixed at the selection start of this play, even if the selection
        // later moves.
        playStart = waveformView.getSelectionStart();
        try {
            StorageHelper.ensureSubFolders();
            // One preview file per extension is reused and overwritten on each play.
            File preview = new File(StorageHelper.externalRootPath + "/Ringtone Manager By Acme/.temp/", "preview" + extension);
            writePart(preview, playStart, waveformView.getSelectionEnd());
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlayback();
                }
            });
            player.setDataSource(preview.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            stopPlayback();
            Toast.makeText(this, R.string.editor_unreadable, Toast.LENGTH_LONG).show();
            return;
        }
        playButton.setText(R.string.editor_stop);
        handler.post(playbackTicker);
    }

    public final void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Works when nothing plays, since only the release step depends on player.
        handler.removeCallbacks(playbackTicker);
        waveformView.setPlayback(-1);
        playButton.setText(R.string.editor_play);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.RV_Play:
                togglePlayback();
                break;
            case R.id.RV_Save:
                // The picked row index goes straight to saveAs, where it indexes FOLDERS and
                // FLAGS.
                new AlertDialog.Builder(this).setTitle(R.string.editor_save_as)
                        .setItems(R.array.editor_save_types, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveAs(which);
                            }
                        }).show();
                break;
            case R.id.RV_Colors:
                // A second tap closes the colour bars.
                final Fragment shown = getSupportFragmentManager().findFragmentById(R.id.RV_ColorPicker);
                if (shown != null) {
                    getSupportFragmentManager().beginTransaction().remove(shown).commit();
                    break;
                }
                new AlertDialog.Builder(this).setTitle(R.string.editor_colors)
                        .setItems(R.array.editor_paint_types, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ColorPickerFragment fragment = new ColorPickerFragment();
                                // Row 0 of editor_paint_types becomes paint type 1, row 1 type 2,
                                // and so on.
                                fragment.setPaintType(which + 1);
                                getSupportFragmentManager().beginTransaction().replace(R.id.RV_ColorPicker, fragment).commit();
                            }
                        }).show();
                break;
        }
    }

    @Override
    public void onPause() {
        // Leaving the foreground releases the player and stops the ticker.
        stopPlayback();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPermissionGranted() {}
}
