// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): a loaded ad, which never comes.
package com.applovin.mediation;

public interface MaxAd {
}
