package com.zenrinor.launcher.theme.bean;

import com.facebook.ads.NativeAd;

/**
 * a loaded native ad and the texts and images it shows
 */
public class FacebookNativeAdBean {
    public NativeAd nativeAd;
    public String title;
    public String coverImgUrl;
    public String iconForAdUrl;
    public String textForAdBody;
    public String actionBtnText;
}
