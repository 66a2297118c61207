// A stand-in for com.ringdroid.WaveformView (outside code no registry serves): draws one level per frame, the grid, timecodes, the selection and the playback line; a touch marks the selection.
package com.ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * setLevels stores the frames, finds the largest level (at least 1) for scaling, and selects every
 * frame. setSelection puts the two ends in order and clamps them between 0 and the frame count, so
 * callers and touches may pass them either way round. frameAt and xOf convert between pixels and
 * frames in proportion to the view width. onDraw uses them for the shading, the bars, the borders
 * and the playback line.
 */
public class WaveformView extends View {

    private final Paint gridPaint = new Paint();
    private final Paint selectedLinePaint = new Paint();
    private final Paint unselectedLinePaint = new Paint();
    private final Paint unselectedBkgndLinePaint = new Paint();
    private final Paint borderLinePaint = new Paint();
    private final Paint playbackLinePaint = new Paint();
    private final Paint timecodePaint = new Paint();

    private int[] levels = new int[0];
    private int maxLevel = 1;
    private float framesPerSecond = 1;
    private int selectionStart, selectionEnd, touchStart;
    private int playbackFrame = -1;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timecodePaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        timecodePaint.setAntiAlias(true);
        borderLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        playbackLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setGridPaint(int color) {
        gridPaint.setColor(color);
    }

    public void setSelectedLinePaint(int color) {
        selectedLinePaint.setColor(color);
    }

    public void setUnselectedLinePaint(int color) {
        unselectedLinePaint.setColor(color);
    }

    public void setUnselectedBkgndLinePaint(int color) {
        unselectedBkgndLinePaint.setColor(color);
    }

    public void setBorderLinePaint(int color) {
        borderLinePaint.setColor(color);
    }

    public void setPlaybackLinePaint(int color) {
        playbackLinePaint.setColor(color);
    }

    public void setTimecodePaint(int color) {
        timecodePaint.setColor(color);
    }

    /** One level per frame; the selection becomes the whole file. */
    public void setLevels(int[] frameLevels, float frameRate) {
        levels = frameLevels;
        framesPerSecond = frameRate;
        maxLevel = 1;
        for (int level : levels) maxLevel = Math.max(maxLevel, level);
        setSelection(0, levels.length);
    }

    /** Frames start (inclusive) to end (exclusive). */
    public void setSelection(int start, int end) {
        selectionStart = Math.max(0, Math.min(start, end));
        selectionEnd = Math.min(levels.length, Math.max(start, end));
        invalidate();
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    /** A frame index, or -1 to hide the playback line. */
    public void setPlayback(int frame) {
        playbackFrame = frame;
        invalidate();
    }

    private int frameAt(float x) {
        if (getWidth() == 0) return 0;
        return Math.max(0, Math.min(levels.length, Math.round(x * levels.length / getWidth())));
    }

    private float xOf(int frame) {
        return levels.length == 0 ? 0 : (float) frame * getWidth() / levels.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down marks the start, dragging marks the end; a tap alone keeps the selection.
        int frame = frameAt(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStart = frame;
        } else if (frame != touchStart) {
            setSelection(touchStart, frame);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight(), center = height / 2;
        canvas.drawColor(Color.TRANSPARENT);
        if (levels.length == 0 || width == 0) return;
        canvas.drawRect(0, 0, xOf(selectionStart), height, unselectedBkgndLinePaint);
        canvas.drawRect(xOf(selectionEnd), 0, width, height, unselectedBkgndLinePaint);

        // A grid line with its timecode every 1, 5, 10, 30 or 60 seconds, at least 60 pixels apart.
        float seconds = levels.length / framesPerSecond;
        int step = 1;
        for (int s : new int[]{1, 5, 10, 30, 60}) {
            step = s;
            if (width * s / seconds >= 60) break;
        }
        for (int s = 0; s < seconds; s += step) {
            float x = s * width / seconds;
            canvas.drawLine(x, 0, x, height, gridPaint);
            canvas.drawText(s / 60 + ":" + String.format("%02d", s % 60), x + 2, timecodePaint.getTextSize(), timecodePaint);
        }

        for (int x = 0; x < width; x++) {
            int frame = Math.min(levels.length - 1, x * levels.length / width);
            float half = (float) levels[frame] * (center - timecodePaint.getTextSize()) / maxLevel;
            Paint paint = frame >= selectionStart && frame < selectionEnd ? selectedLinePaint : unselectedLinePaint;
            canvas.drawLine(x, center - half, x, center + half + 1, paint);
        }
        canvas.drawLine(xOf(selectionStart), 0, xOf(selectionStart), height, borderLinePaint);
        canvas.drawLine(xOf(selectionEnd), 0, xOf(selectionEnd), height, borderLinePaint);
        if (playbackFrame >= 0) {
            canvas.drawLine(xOf(playbackFrame), 0, xOf(playbackFrame), height, playbackLinePaint);
        }
    }
}
