// A stand-in for Google Mobile Ads' MobileAds (the SDK is not served by any registry); it initialises nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
