// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a banner that never fills, so its
// listener hears of the failure and the app's fallback runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "load " + adUnitId);
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError("No fill: ad stand-in"));
        }
    }

    public void destroy() {
    }
}
