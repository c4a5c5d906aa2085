/*
 * Stand-in for the install attribution service (not rebuilt here): does nothing.
 */
package io.branch.referral;

import android.content.Context;

public class Branch {

    private static Branch instance;

    /**
     * the session object for the app, made on first use
     */
    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }
}
