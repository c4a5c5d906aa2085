/*
 * Wraps a UserHandle so it can be attached to an intent as a parcelable extra under the given
 * name.
 */
package com.zenrinor.launcher.user;

import android.content.Intent;
import android.os.UserHandle;

/**
 * the profile an app belongs to
 */
public class UserHandleWrapper {

    private final UserHandle user;

    public UserHandleWrapper(UserHandle user) {
        this.user = user;
    }

    public void addToIntent(Intent intent, String name) {
        intent.putExtra(name, user);
    }
}
