/*
 * Stand-in for the install attribution service (not rebuilt here): does nothing.
 */
package io.branch.referral;

import android.content.Context;

public class d {

    private static d instance;

    /**
     * the session object for the app, made on first use
     */
    public static synchronized d c(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }
}
