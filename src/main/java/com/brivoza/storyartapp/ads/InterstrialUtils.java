/*
 * Holds one InterstitialAd in a lazily created singleton and puts it in front of caller actions.
 * init must run first to create the ad and start loading it; before that, interstitialAd is null
 * and every show call falls through to the listener. After a shown ad closes, the next ad starts
 * loading, and then the caller's action runs.
 */
package com.brivoza.storyartapp.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial at a time and shows it before an action. Callers go on only in
 * onAdClosed, so with no ad loaded the listener is called at once.
 */
public class InterstrialUtils {
    /**
     * Created on the first getSharedInstance call; every caller shares this one ad.
     */
    private static InterstrialUtils sharedInstance;
    private InterstitialAd interstitialAd;

    public interface AdCloseListener {
        void onAdClosed();
    }

    public static InterstrialUtils getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new InterstrialUtils();
        }
        return sharedInstance;
    }

    public void init(Context context) {
        // The application context is used so the ad keeps no reference to the activity that called
        // init.
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded interstitial and calls the listener when it closes; without one, calls the
     * listener at once. isForce is kept for the callers, which all pass false.
     */
    public void showInterstrialAd(Activity activity, boolean isForce, AdCloseListener adCloseListener) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The ad listener is replaced on every show, so only the latest caller's action runs
            // when the ad closes.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The reload starts before the caller's action runs, so a later show call may
                    // find a loaded ad.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    adCloseListener.onAdClosed();
                }
            });
            interstitialAd.show();
        } else {
            adCloseListener.onAdClosed();
        }
    }
}
