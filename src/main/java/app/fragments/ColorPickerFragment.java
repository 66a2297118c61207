/*
 * Lets the user pick one waveform paint color with three 0-255 red, green and blue seek bars,
 * inside an AudioEditor host whose WaveformView shows each change live. paintType selects which of
 * seven paints is edited. It decides the stored color read when the view is created, the
 * WaveformView setter called while dragging, and the Preferences setter used to save. The color is
 * saved when a drag ends and again when the fragment is destroyed, and the bars are tinted with
 * the current color as it changes.
 */
package app.fragments;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.ringdroid.WaveformView;
import com.calterix.ringtonemanagerbyrvsharedv.AudioEditor;
import com.calterix.ringtonemanagerbyrvsharedv.R;

import app.media.Preferences;
import app.util.AppUtils;

public class ColorPickerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    public AppCompatSeekBar redSeekBar, greenSeekBar, blueSeekBar;
    public AudioEditor audioEditor;
    public WaveformView waveformView;
    // 1 grid, 2 selected line, 3 unselected line, 4 unselected background, 5 border, 6 playback, 7 timecode
    public int paintType = 1;

    /**
     * Lollipop and later tint progress and thumb through tint lists; older versions apply an
     * SRC_ATOP color filter to the drawables, which recolors their opaque pixels.
     */
    public final void tintSeekBar(AppCompatSeekBar seekBar, int color) {

        if (AppUtils.isLollipopOrLater()) {
            seekBar.setProgressTintList(ColorStateList.valueOf(color));
            seekBar.setThumbTintList(ColorStateList.valueOf(color));
        } else {
            seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * paintType is read in onCreateView to choose the starting color, so it must be set before the
     * view is created for the bars to show the matching saved value.
     */
    public void setPaintType(int type) {
        paintType = type;
    }

    public final void saveColor() {

        // Progress values are the channels directly; e.g. 255, 128, 0 gives Color.rgb =
        // 0xFFFF8000, fully opaque orange. A paintType outside 1-7 saves nothing.
        int color = Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
        switch (paintType) {
            case 1:
                Preferences.setGridPaint(getActivity().getApplicationContext(), color);
                break;
            case 2:
                Preferences.setSelectedLinePaint(getActivity().getApplicationContext(), color);
                break;
            case 3:
                Preferences.setUnselectedLinePaint(getActivity().getApplicationContext(), color);
                break;
            case 4:
                Preferences.setBackgroundLinePaint(getActivity().getApplicationContext(), color);
                break;
            case 5:
                Preferences.setBorderLinePaint(getActivity().getApplicationContext(), color);
                break;
            case 6:
                Preferences.setPlaybackLinePaint(getActivity().getApplicationContext(), color);
                break;
            case 7:
                Preferences.setTimecodePaint(getActivity().getApplicationContext(), color);
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.waveview_seekbars, container, false);
        redSeekBar = root.findViewById(R.id.RV_SeekBar);
        greenSeekBar = root.findViewById(R.id.RV_SeekBar1);
        blueSeekBar = root.findViewById(R.id.RV_SeekBar2);
        // The host must be an AudioEditor; its waveformView receives the live preview.
        audioEditor = (AudioEditor) getActivity();
        waveformView = audioEditor.waveformView;
        // Called after audioEditor is set, since getSavedColor returns plain green while
        // audioEditor is null.
        int color = getSavedColor();
        tintSeekBar(redSeekBar, color);
        tintSeekBar(greenSeekBar, color);
        tintSeekBar(blueSeekBar, color);
        // The maximum is raised to 255 before the progress is set; with the default maximum of
        // 100, channel values above 100 would be clamped.
        redSeekBar.setMax(255);
        greenSeekBar.setMax(255);
        blueSeekBar.setMax(255);
        redSeekBar.setProgress(Color.red(color));
        greenSeekBar.setProgress(Color.green(color));
        blueSeekBar.setProgress(Color.blue(color));
        // Listeners are attached last, so the setProgress calls above do not reach
        // onProgressChanged.
        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);
        return root;
    }

    @Override
    public void onDestroy() {
        // Saves again on destroy, using whatever the bars hold at that point.
        if (audioEditor != null)
            saveColor();
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags repaint; programmatic progress changes are ignored. The color is rebuilt
        // from all three bars, not just the one that moved.
        if (fromUser && waveformView != null) {

            int color = Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
            tintSeekBar(redSeekBar, color);
            tintSeekBar(greenSeekBar, color);
            tintSeekBar(blueSeekBar, color);

            switch (paintType) {
                case 1:
                    waveformView.setGridPaint(color);
                    break;
                case 2:
                    waveformView.setSelectedLinePaint(color);
                    break;
                case 3:
                    waveformView.setUnselectedLinePaint(color);
                    break;
                case 4:
                    waveformView.setUnselectedBkgndLinePaint(color);
                    break;
                case 5:
                    waveformView.setBorderLinePaint(color);
                    break;
                case 6:
                    waveformView.setPlaybackLinePaint(color);
                    break;
                case 7:
                    waveformView.setTimecodePaint(color);
                    break;
            }
            // Schedules a redraw so the new paint shows immediately.
            waveformView.invalidate();

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Persists once per drag rather than on every progress step.
        if (audioEditor != null)
            saveColor();
    }

    public final int getSavedColor() {

        // Without an AudioEditor host, or for a paintType outside 1-7, the result is Color.GREEN.
        if (audioEditor != null)
            switch (paintType) {
                case 1:
                    return Preferences.getGridPaint(getActivity().getApplicationContext());
                case 2:
                    return Preferences.getSelectedLinePaint(getActivity().getApplicationContext());
                case 3:
                    return Preferences.getUnselectedLinePaint(getActivity().getApplicationContext());
                case 4:
                    return Preferences.getBackgroundLinePaint(getActivity().getApplicationContext());
                case 5:
                    return Preferences.getBorderLinePaint(getActivity().getApplicationContext());
                case 6:
                    return Preferences.getPlaybackLinePaint(getActivity().getApplicationContext());
                case 7:
                    return Preferences.getTimecodePaint(getActivity().getApplicationContext());
            }

        return Color.GREEN;
    }

}
