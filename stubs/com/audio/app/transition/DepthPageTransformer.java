// Stand-in for com.audio.app.transition.DepthPageTransformer, a ViewPager page transformer.
package com.audio.app.transition;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages to the left slide out as usual; the page to the right fades and grows in from behind.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    public static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            page.setTranslationX(width * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
