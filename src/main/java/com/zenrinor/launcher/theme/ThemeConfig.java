package com.zenrinor.launcher.theme;

/**
 * the app's fixed settings for themes and their ads
 */
public class ThemeConfig {

    /**
     * the ad network's placement ids
     */
    public static class AdIds {
        /**
         * the interstitial shown before a launched app
         */
        public static final String appClickPlacementId = "app_click_interstitial";
    }
}
