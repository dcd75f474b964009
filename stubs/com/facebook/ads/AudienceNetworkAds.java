// Stand-in for Facebook Audience Network (an ad service, not rebuilt): its ads never fill.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
