/*
 * Stand-in for the ad network's SDK (not rebuilt here): a native ad that never fills. Every load
 * ends in the listener's onError, posted on the main thread as a network answer would be.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class NativeAd {

    private final String placementId;

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d("NativeAd", "no fill for " + placementId);
                if (listener != null) {
                    listener.onError(NativeAd.this, "No fill");
                }
            }
        });
    }

    /**
     * Every getter gives null because no ad ever loads; in the real SDK they give the loaded ad's
     * text and image URLs.
     */
    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCoverImageUrl() {
        return null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public void destroy() {
        listener = null;
    }
}
