/*
 * Stand-in for the ad network's SDK (not rebuilt here): what a native ad reports to its loader.
 */
package com.facebook.ads;

public interface AdListener {
    /**
     * The error is a String here and the ad types are narrower, unlike the Audience Network SDK,
     * whose callbacks take an Ad and an AdError.
     */
    void onError(NativeAd ad, String error);

    void onAdLoaded(NativeAd ad);

    void onAdClicked(Ad event);
}
