// Stand-in for the ad SDK's interstitial: there is no ad service here, so an ad is never loaded
// and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * The listener is dropped, so onAdClosed is never called, unlike the SDK, which calls it when
     * a shown ad is closed.
     */
    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
