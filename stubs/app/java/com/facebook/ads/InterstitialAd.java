/*
 * Stand-in for the ad network's SDK (not rebuilt here): a full-screen ad that never fills. Every
 * load ends in the listener's onError, posted on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final String placementId;

    private InterstitialAdListener listener;

    /**
     * The context is ignored, unlike the real InterstitialAd, which needs it to load and show an
     * ad.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, "No fill for " + placementId);
                }
            }
        });
    }
}
