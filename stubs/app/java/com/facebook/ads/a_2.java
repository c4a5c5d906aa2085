/*
 * Stand-in for the ad network's SDK (not rebuilt here): a click on a native ad.
 */
package com.facebook.ads;

public class a_2 {

    /**
     * records the click
     */
    public void a() {
    }
}
