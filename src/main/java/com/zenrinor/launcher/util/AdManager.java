/*
 * Keeps interstitial-ad state and a remote configuration in one process-wide instance.
 * fetchRemoteConfig downloads a JSON config with Volley at most once an hour. Its listener fills
 * the hot-package set, the sampling modulus, the ad status and the lock switches, then writes the
 * switches to BatteryPrefs and records the fetch time. getOrLoadAd creates and loads a new ad only
 * when status is 1 and needsReload reports that the current ad is missing, stale or was shown long
 * ago. onAdLoaded and onAdShown must be reported for that same ad to set the times that
 * needsReload reads.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.battery.utils.BatteryPrefs;
import com.zenrinor.launcher.theme.ThemeConfig;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {

    public com.facebook.ads.InterstitialAd interstitialAd;

    private long adLoadTime = -1;
    private long adShowTime = -1;
    private boolean adShowing;
    /**
     * Package names from the config's hots array. While the set is empty, isHotApp treats every
     * package as hot and shouldFetchConfig keeps fetching.
     */
    private Set remoteHosts = new HashSet();

    private int probability;
    private boolean batteryLockEnabled;
    private boolean simpleLockerEnabled;
    /**
     * Ad status from the config; it stays 0 until a config arrives, and only 1 enables loading
     * ads.
     */
    private int status = 0;

    /**
     * Server overrides for the lock switches: -1 means no override, 0 forces the switch off, and
     * any other value forces it on.
     */
    private int simpleLockerOverride = -1;
    private int batteryLockOverride = -1;

    private ClickRecord lastClick;

    private static AdManager instance;

    private Context context;

    /**
     * Keeps the application context, so the singleton does not hold a caller's Activity.
     */
    private AdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AdManager getInstance(Context context) {
        // The first caller creates the instance; contexts passed by later callers are ignored.
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    private boolean shouldFetchConfig() {
        if (remoteHosts.size() == 0) {
            return true;
        }
        long lastFetchTime = Prefs.getLong(context, AppConstants.getPrefsName(), "fetch_remote_config_time", -1L);
        if (lastFetchTime == -1) {
            return true;
        }
        // An elapsed time of 3,599,999 ms returns false; 3,600,000 ms returns true.
        return System.currentTimeMillis() - lastFetchTime >= DateUtils.HOUR_IN_MILLIS;
    }

    private void saveFetchTime() {
        // Only called after a config parses fully, so a failed download or parse leaves the old
        // time in place and the next call fetches again.
        Prefs.putLong(context, AppConstants.getPrefsName(), "fetch_remote_config_time", System.currentTimeMillis());
    }

    // A server override (-1 = none) sets the switch; otherwise the switch is only ever turned on.
    private void applyRemoteSwitches() {
        boolean batteryEnabled = BatteryPrefs.getBoolean(context, "settings_battery_lock_key", false);
        boolean simpleEnabled = BatteryPrefs.getBoolean(context, "simple_locker_open_key", false);
        // For example, fsl 0 turns the simple locker off even if the user turned it on. With fsl
        // -1 and sl true, an off switch is turned on, while sl false never turns the switch off.
        if (simpleLockerOverride != -1) {
            BatteryPrefs.putBoolean(context, "simple_locker_open_key", simpleLockerOverride != 0);
        } else if (!simpleEnabled && simpleLockerEnabled) {
            BatteryPrefs.putBoolean(context, "simple_locker_open_key", simpleLockerEnabled);
        }

        if (batteryLockOverride != -1) {
            BatteryPrefs.putBoolean(context, "settings_battery_lock_key", batteryLockOverride != 0);
        } else if (!batteryEnabled && batteryLockEnabled) {
            BatteryPrefs.putBoolean(context, "settings_battery_lock_key", batteryLockEnabled);
        }
    }

    public com.facebook.ads.InterstitialAd getOrLoadAd(Launcher ctx) {
        // The new ad replaces the field, so callbacks from the previous ad no longer pass the
        // identity checks in onAdLoaded and onAdShown. The Launcher is the listener and receives
        // the load result. When no reload is needed, or status is not 1, the current ad is
        // returned, possibly null.
        if (status == 1 && needsReload()) {
            interstitialAd = new com.facebook.ads.InterstitialAd(ctx, ThemeConfig.AdIds.appClickPlacementId);
            interstitialAd.setAdListener(ctx);
            interstitialAd.loadAd();
        }
        return interstitialAd;
    }

    public void setClickRecord(View view, Intent intent, Object itemInfo) {
        // Each call replaces the previous record, and getClickRecord returns it unchanged.
        lastClick = new ClickRecord(view, intent, itemInfo);
    }

    public void onAdShown(com.facebook.ads.InterstitialAd ad) {
        if (ad == interstitialAd) {
            adShowTime = System.currentTimeMillis();
            adShowing = true;
        } else {
            Log.d("AdManager", "ad change when set ad load time");
        }
    }

    public boolean isSampled() {
        // Roughly one call in every probability calls returns true: with probability 10, only
        // times whose last digit is 1 pass.
        return System.currentTimeMillis() % probability == 1;
    }

    public boolean isHotApp(String pkgName) {
        Log.d("AdManager", "blank size:" + remoteHosts.size());
        return remoteHosts.size() == 0 || remoteHosts.contains(pkgName);
    }

    public ClickRecord getClickRecord() {
        return lastClick;
    }

    public void onAdLoaded(com.facebook.ads.InterstitialAd ad) {
        if (ad == interstitialAd) {
            adLoadTime = System.currentTimeMillis();
            adShowing = false;
        } else {
            Log.d("AdManager", "ad change when set ad load time");
        }
    }

    public boolean isStatusOn() {
        return status == 1;
    }

    public boolean needsReload() {
        // Reloads when there is no ad, when it has not reported a load, when it was shown more
        // than 600,000 ms (10 minutes) ago, or when it loaded over an hour ago. An ad shown 11
        // minutes ago or loaded 61 minutes ago both trigger a reload.
        return interstitialAd == null
                || adLoadTime == -1
                || (adShowing && System.currentTimeMillis() - adShowTime > 600000)
                || System.currentTimeMillis() - adLoadTime > DateUtils.HOUR_IN_MILLIS;
    }

    public void fetchRemoteConfig() {
        if(shouldFetchConfig()) {
            Response.Listener listener = new Response.Listener() {
                @Override
                public void onResponse(Object resp) {
                    parseConfig((JSONObject) resp);
                }

                public void parseConfig(JSONObject resp) {
                    Log.d("AdManager", "success download remote config file, content:" + resp);
                    try {
                        // Every key is required. A missing one throws and the catch logs it;
                        // fields set before the failure keep their new values, but the switches
                        // and the fetch time are not updated.
                        JSONArray array = resp.getJSONArray("hots");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            // Hosts are added without clearing, so the set holds every package
                            // from all successful fetches.
                            remoteHosts.add(array.getString(i));
                        }
                        probability = resp.getInt("prob");
                        status = resp.getInt("status");
                        batteryLockEnabled = resp.getBoolean("bl");
                        simpleLockerEnabled = resp.getBoolean("sl");
                        batteryLockOverride = resp.getInt("fbl");
                        simpleLockerOverride = resp.getInt("fsl");
                        applyRemoteSwitches();
                        saveFetchTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("AdManager", "fail donwload remote config file");
                }
            };
            RequestQueue requestQueue = ImageLoaderHelper.getRequestQueue(this.context);
            // An empty JSON body goes with the GET. Volley hands the response to the listener
            // above on its delivery thread, which is the main thread by default.
            JSONObject request = new JSONObject(new HashMap());
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                    "http://config.example:3001/config/v2/?themeId=pokemon2", request, listener, errorListener);
            requestQueue.add(jsObjRequest);
        }
    }

    /**
     * Holds the view, intent and item of the last click stored by setClickRecord.
     */
    public class ClickRecord {

        public View view;
        public Intent intent;
        public Object extra;

        public ClickRecord(View view, Intent intent, Object itemInfo) {
            this.view = view;
            this.intent = intent;
            this.extra = itemInfo;
        }
    }
}
