// Stand-in for Facebook Audience Network (an ad service, not rebuilt).
package com.facebook.ads;

import android.view.View;
import java.util.List;

public class NativeAd extends NativeAdBase {
    public void registerViewForInteraction(View view, MediaView media, MediaView icon, List<View> clickable) {
    }
}
