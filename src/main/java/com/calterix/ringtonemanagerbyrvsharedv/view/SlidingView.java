/*
 * A FrameLayout that hides by shifting itself up by a distance and turning GONE, and shows by
 * turning VISIBLE and undoing the shift. The first call to slideOut or slideIn also sets the
 * layout height to that distance, once only. translated records whether slideIn has a shift to
 * undo.
 */
package com.calterix.ringtonemanagerbyrvsharedv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingView extends FrameLayout {

    public int slideDistance = 100;
    public boolean translated = false;
    public boolean sizeApplied = false;


    public SlidingView(Context context) {
        super(context);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }


    /**
     * Edits the existing params in place without requesting a layout, and does nothing before the
     * view has layout params. For example, both setSize(0) and setSize(-5) set the height to 150.
     */
    private void setSize(int distance){
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if(params != null) {
            if(distance > 0) params.height = distance;
            // fall back to a default height
            else params.height = 150;
        }
    }

    public void slideOut(int distance) {
        // Only the first call sizes the view, even if params were still null then; later distances
        // move the view but leave its height.
        if(!sizeApplied) {
            sizeApplied = true;
            setSize(distance);
        }
        // The finally block hides the view even if the translation throws. For example,
        // slideOut(0) stores 150 and moves the view to -150.
        try {
            if (distance > 0) {
                slideDistance = distance;
                this.setTranslationY(-slideDistance);
                translated = true;
            } else {
                // fall back to a default distance
                slideDistance = 150;
                this.setTranslationY(-slideDistance);
                translated = true;
            }
        }
        finally { this.setVisibility(View.GONE); }
    }

    public void slideIn(int distance) {
        if(!sizeApplied) {
            sizeApplied = true;
            setSize(distance);
        }
        // Shows the view first, then clears any shift left by slideOut; without a prior slideOut
        // the translation is left alone.
        try {
            this.setVisibility(View.VISIBLE);
        }
        finally { if(translated){ this.setTranslationY(0.0f); translated = false; } }
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
