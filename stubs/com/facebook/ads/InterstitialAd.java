// Stand-in for Facebook Audience Network (an ad service, not rebuilt): an interstitial that never
// loads.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }
}
