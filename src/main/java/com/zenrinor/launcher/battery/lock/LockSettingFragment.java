/*
 * Shows the battery lock setting as a preference screen stacked over the charging activity.
 * showSettings swaps it into a container and pushes a back-stack entry. onCreate turns off the
 * host's swipe-back, and the back view pops the entry and turns it on again. While the fragment
 * exists it listens to the BatteryPrefs preferences and keeps the lock switch matched to the
 * stored value, sending an analytics event when the lock is turned off.
 */
package com.zenrinor.launcher.battery.lock;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.battery.activity.BatteryActivity;
import com.zenrinor.launcher.battery.utils.BatteryPrefs;
import com.zenrinor.launcher.preference.FixedSwitchPreference;
import com.zenrinor.theme.clash_of_kings.R;

public class LockSettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    private FixedSwitchPreference lockPreference;

    /**
     * Pops only when an entry exists, then gives swipe-back back to the host activity.
     */
    private void closeSettings() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            setActivityPullToBack(true);
        }
    }

    /**
     * replace removes whatever the container held. The "lock setting" tag names this instance for
     * later lookup.
     */
    public static void showSettings(FragmentManager manager, int id) {
        LockSettingFragment fragment = new LockSettingFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(id, fragment, "lock setting");
        transaction.addToBackStack(null);// add this trans to back stack, then press "back btn" to back
        transaction.commit();
    }

    /**
     * Works only when hosted by BatteryActivity; under any other activity it does nothing.
     */
    private void setActivityPullToBack(boolean enable) {
        if (getActivity() instanceof BatteryActivity) {
            ((BatteryActivity) getActivity()).setPullToBackEnabled(enable);
        }
    }

    @Override
    public void onClick(View v) {
        closeSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager prefManager = getPreferenceManager();
        addPreferencesFromResource(R.xml.battery_setting_preferences);
        // The same key is matched in onSharedPreferenceChanged to update this switch.
        lockPreference = (FixedSwitchPreference) prefManager.findPreference("settings_battery_lock_key");
        // Turned off so a swipe cannot finish the activity while the settings are open.
        setActivityPullToBack(false);
        BatteryPrefs.getPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.battery_layout_preference, container, false);
        // The title's back view closes the settings through onClick.
        root.findViewById(R.id.title_back).setOnClickListener(this);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreate.
        BatteryPrefs.getPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("settings_battery_lock_key")) {
            // Skipped while detached, when getActivity() is null.
            if (lockPreference != null && getActivity() != null) {
                if (!BatteryPrefs.isLockEnabled(getActivity())) {
                    Analytics.sendEvent("battery_charging", "battery_close_action");
                }
                // Reads the stored value again, so the switch shows the saved state even when the
                // change came from elsewhere.
                lockPreference.setChecked(BatteryPrefs.isLockEnabled(getActivity()));
            }
        }
    }
}
