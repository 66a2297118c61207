// Stand-in for de.hdodenhof.circleimageview.CircleImageView (the variant with a letter mode), written from the callers.
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle. In letter mode it draws a coloured circle (filled, or only its
 * ring) with a text in the middle instead of the image.
 */
public class CircleImageView extends ImageView {

    public boolean letterShown = false;
    public String letter = "";
    public float letterSize;
    public float borderWidth;
    public boolean filled;
    public int circleColor;

    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * show: letter mode on or off; text: what is drawn; textSize in sp; borderWidth in dp;
     * fill: a filled circle (white text) or only its ring (text in the colour); color: the circle colour.
     */
    public void showLetter(boolean show, String text, int textSize, float borderWidth, boolean fill, int color) {
        this.letterShown = show;
        this.letter = text != null ? text : "";
        this.letterSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
        this.borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources().getDisplayMetrics());
        this.filled = fill;
        this.circleColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (letterShown) {
            circlePaint.setColor(circleColor);
            circlePaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            circlePaint.setStrokeWidth(borderWidth);
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, circlePaint);
            textPaint.setColor(filled ? Color.WHITE : circleColor);
            textPaint.setTextSize(letterSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float y = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(letter, cx, y, textPaint);
            return;
        }
        // The circle is a clip over whatever ImageView drew, so every scale type works here; the
        // library instead paints a centre-cropped bitmap through a shader and throws on any scale
        // type but CENTER_CROP.
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
