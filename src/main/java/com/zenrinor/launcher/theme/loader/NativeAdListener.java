/*
 * Callbacks for one AdLoader load: the filled bean on success, a bare failure signal, or the
 * clicked ad.
 */
package com.zenrinor.launcher.theme.loader;

import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;

/**
 * what AdLoader reports of one native ad load
 */
public interface NativeAdListener {
    void onNativeAdLoaded(FacebookNativeAdBean nativeAdBean);

    void onNativeAdLoadError();

    void onNativeAdClick(com.facebook.ads.Ad nativeAdEvent);
}
