// Stand-in for the ad SDK's banner view: there is no ad service here, so it never loads an ad
// and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * The attributes are passed to FrameLayout only, so no ad size or ad unit id is taken from the
     * layout, unlike the SDK's AdView, which reads both from it.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad service answers, so the banner stays empty.
     */
    public void loadAd(AdRequest request) {
    }
}
