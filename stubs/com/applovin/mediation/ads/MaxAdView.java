// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): a banner that never fills.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.d("MaxAdView", "load " + adUnitId);
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, new MaxError("No fill: ad stand-in"));
        }
    }
}
