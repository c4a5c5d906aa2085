/*
 * Each call forwards one name to Analytics.sendEvent under "portal" or "target"; nothing is
 * counted or stored here.
 */
package com.zenrinor.launcher.theme.loader;

import android.content.Context;

import com.zenrinor.analytics.Analytics;

/**
 * counts the ways into a screen (portals) and the screens reached (targets), as analytics events
 */
public class PortalStats {

    public static void recordPortal(Context context, String portal) {
        Analytics.sendEvent("portal", portal);
    }

    public static void recordTarget(Context context, String target) {
        Analytics.sendEvent("target", target);
    }
}
