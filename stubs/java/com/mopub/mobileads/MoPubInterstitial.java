/** Stand-in for the MoPub SDK's interstitial ad: the ad provider only tells loaded interstitials apart by this type. */
package com.mopub.mobileads;

public class MoPubInterstitial {
}
