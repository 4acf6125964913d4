// Stand-in for Google Mobile Ads' InterstitialAd class (not served by any registry): an ad never loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    /** Never loads anything. */
    public void loadAd() {
    }

    /** Always false. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing, since nothing is ever loaded. */
    public void show() {
    }
}
