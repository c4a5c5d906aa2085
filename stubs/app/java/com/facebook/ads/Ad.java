/*
 * Stand-in for the ad network's SDK (not rebuilt here): the ad that a click is reported for.
 */
package com.facebook.ads;

public class Ad {

    public void recordClick() {
    }
}
