/*
 * Stand-in for the ad network's SDK (not rebuilt here): what a full-screen ad reports.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onError(i ad, String error);

    void onAdLoaded(i ad);

    void onInterstitialDisplayed(i ad);

    void onInterstitialDismissed(i ad);
}
