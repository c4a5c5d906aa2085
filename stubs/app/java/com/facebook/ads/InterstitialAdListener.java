/*
 * Stand-in for the ad network's SDK (not rebuilt here): what a full-screen ad reports.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    /**
     * The error is a String here, where the real SDK passes an AdError.
     */
    void onError(InterstitialAd ad, String error);

    void onAdLoaded(InterstitialAd ad);

    void onInterstitialDisplayed(InterstitialAd ad);

    void onInterstitialDismissed(InterstitialAd ad);
}
