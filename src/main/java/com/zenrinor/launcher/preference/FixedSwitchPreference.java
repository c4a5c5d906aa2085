/*
 * A SwitchPreference with only the inflation constructor and no overrides, so it behaves as the
 * platform switch does.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * the switch the settings screens' xml names
 */
public class FixedSwitchPreference extends SwitchPreference {

    public FixedSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
