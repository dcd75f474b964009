// Stand-in for Facebook Audience Network (an ad service, not rebuilt): a native ad, which never
// fills, so it has no text to show.
package com.facebook.ads;

public abstract class NativeAdBase {
    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
