// A stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served by any registry): shows nothing; show() reports closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loaded at once and never fails; the real SDK loads asynchronously, with isLoading true
     * meanwhile.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
