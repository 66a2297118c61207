// A stand-in for Google Mobile Ads' AdView (the SDK is not served by any registry): a plain View that shows nothing; a load reports loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Never fails and calls back inside this call; the real SDK loads asynchronously.
     */
    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
