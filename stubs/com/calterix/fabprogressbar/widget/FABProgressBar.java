// A stand-in for the FABProgressBar widget (not served by any registry): a round button with an icon and a progress bar around its value.
package com.calterix.fabprogressbar.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Each constructor calls init, which adds a horizontal progress bar along the bottom and an
 * oval-backed icon filling the widget. The setters change those two views, and show or hide scale
 * the whole widget to 1 or 0 over 200 ms.
 */
public class FABProgressBar extends FrameLayout {

    private ProgressBar progressBar;
    private ImageView button;

    public FABProgressBar(Context context) {
        super(context);
        init(context);
    }

    public FABProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FABProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        button = new ImageView(context);
        button.setBackground(new ShapeDrawable(new OvalShape()));
        button.setScaleType(ImageView.ScaleType.CENTER);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void show() {
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    public void hide() {
        animate().scaleX(0f).scaleY(0f).setDuration(200).start();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgressColor(int color, PorterDuff.Mode mode) {
        progressBar.getProgressDrawable().setColorFilter(color, mode);
    }

    public void setButtonColor(int color, PorterDuff.Mode mode) {
        button.getBackground().setColorFilter(color, mode);
    }

    public void setFABImageResources(int resId) {
        button.setImageResource(resId);
    }
}
