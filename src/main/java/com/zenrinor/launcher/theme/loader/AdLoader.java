/*
 * Creates a new NativeAd for the given placement on each call and starts its asynchronous load;
 * the result comes back only through the listener. A loaded ad is copied into a
 * FacebookNativeAdBean that also keeps the NativeAd object itself. An error reaches the listener
 * without its details, and clicks are passed on as they arrive.
 */
package com.zenrinor.launcher.theme.loader;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.Ad;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;

/**
 * loads one native ad for a placement and reports it to the screen that asked
 */
public class AdLoader {

    public static final String BATTERY_AD_PLACEMENT = "battery_charging_native";
    public static final String SIMPLE_LOCKER_AD = "simple_locker_native";
    public static final String APP_MANAGE_PLACEMENT = "app_manage_native";
    public static final String PLACEMENT_LOAD_AD = "load_ad_native";

    public static void loadNativeAd(Context context, final String placementId, final NativeAdListener listener) {
        NativeAd nativeAd = new NativeAd(context, placementId);
        // The listener is attached before loadAd, so no callback can arrive before it is in place.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(NativeAd ad, String error) {
                Log.d("AdLoader", "onError: " + placementId + " " + error);
                // The error text is only logged; the listener learns just that the load failed.
                listener.onNativeAdLoadError();
            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                FacebookNativeAdBean bean = new FacebookNativeAdBean();
                bean.nativeAd = ad;
                bean.title = ad.getAdTitle();
                bean.textForAdBody = ad.getAdBody();
                bean.coverImgUrl = ad.getAdCoverImageUrl();
                bean.iconForAdUrl = ad.getAdIconUrl();
                bean.actionBtnText = ad.getAdCallToAction();
                listener.onNativeAdLoaded(bean);
            }

            @Override
            public void onAdClicked(Ad event) {
                listener.onNativeAdClick(event);
            }
        });
        nativeAd.loadAd();
    }
}
