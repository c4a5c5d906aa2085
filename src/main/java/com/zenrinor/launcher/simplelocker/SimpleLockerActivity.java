/*
 * Shows a full-screen lock screen above the keyguard with a clock, a date, CPU, battery and
 * temperature gauges, a shimmering unlock hint and an optional native ad in a bottom sheet.
 * initViews prepares the window, swipe-back handling, views, the LockScreenManager, the shimmer
 * and the ad sheet. The manager then feeds time, date, battery, CPU and temperature through the
 * LockScreenListener callbacks. Each battery update also triggers a temperature refresh and a CPU
 * sample taken on a worker thread and posted back through the shared handler. The CPU and
 * temperature displays read "clear_time" and their own "last_" preference keys so that readings
 * within a minute of a cleanup are shown lowered.
 */
package com.zenrinor.launcher.simplelocker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.battery.utils.BatteryPrefs;
import com.zenrinor.launcher.battery.view.SwipeBackActivity;
import com.zenrinor.launcher.battery.view.SwipeBackHelper;
import com.zenrinor.launcher.simplelocker.manager.LockScreenListener;
import com.zenrinor.launcher.simplelocker.manager.LockScreenManager;
import com.zenrinor.launcher.battery.view.CircularProgress;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.loader.NativeAdListener;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.util.Prefs;
import com.zenrinor.theme.clash_of_kings.R;
import com.facebook.ads.NativeAd;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class SimpleLockerActivity extends SwipeBackActivity implements SwipeBackHelper.OnSwipeBackToRightListener, LockScreenListener {
    private final static String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA
    };

    /**
     * One day between ad refreshes.
     */
    private static long adRefreshIntervalMillis = DateUtils.DAY_IN_MILLIS;

    /**
     * Created in initViews with this activity as both context and listener, and unregistered in
     * onDestroy.
     */
    private LockScreenManager lockScreenManager;
    /**
     * The ad currently registered on adContainer; onNativeAdLoaded unregisters it before replacing
     * it, and onDestroy unregisters it too.
     */
    private NativeAd nativeAd;

    private TextView timeText, dateText;
    private CircularProgress cpuProgress, batteryProgress, tempProgress;
    private TextView cpuValueText, batteryValueText, tempValueText;

    private ShimmerTextView unlockTipsText;
    private TextView adActionText;
    private Shimmer shimmerAnimator;
    private FrameLayout slideLayout;

    private String unlockTips;
    private PercentRelativeLayout lockLayout;
    /**
     * Built while the activity is constructed, so it posts to the main thread's Looper;
     * worker-thread results reach the views through it.
     */
    private Handler handler = new Handler();

    private TextView adTitleText;
    private TextView adSummaryText;
    private ImageView adCoverImage;
    private ImageView adIconImage;
    private LinearLayout adContainer;
    private CoordinatorLayout adCoordinatorLayout;
    private ImageView adBlurImage;
    /**
     * Set to true only after an ad has been bound; while it is false, the sheet callback snaps any
     * drag back to collapsed.
     */
    private boolean adLoaded = false;


    /**
     * Starts the locker only when the setting is on and the package "com.zenrinor.locker" is
     * not installed. NEW_TASK is needed because the context may not be an activity.
     */
    public static void launchIfNeeded(final Context context) {
        if (BatteryPrefs.isSimpleLockerEnabled(context)) {
            if (!BitmapUtils.isAppInstalled(context, "com.zenrinor.locker")) {
                Intent intent = new Intent(context, SimpleLockerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Writes the fresh value to "last_cpu" before choosing what to show, so a later call within
     * the cleanup minute lowers that fresh reading rather than the figure last displayed. With no
     * "clear_time" saved, the default of 0 makes the first branch apply. Example: stored 45,
     * cleanup 20 s ago, new value 70 shows 44% and stores 70.
     */
    private void updateCpuProgress(int cpuValue) {
        long clearTimeMillis = Prefs.getLong(getApplicationContext(), AppConstants.getPrefsName(), "clear_time", 0L);
        int latestCpuProgress = Prefs.getInt(getApplicationContext(), AppConstants.getPrefsName(), "last_cpu", 10);
        Prefs.putInt(getApplicationContext(), AppConstants.getPrefsName(), "last_cpu", cpuValue);

        // Within a minute of a cleanup, show the previous reading slightly lowered instead of the fresh one
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - clearTimeMillis > DateUtils.MINUTE_IN_MILLIS) {
            cpuProgress.setCircularProgress(cpuValue);
            cpuValueText.setText(cpuValue + "%");
        } else {
            // The floor is 10: a stored 11 shows 10, and a stored 10 or lower is shown unchanged.
            if (latestCpuProgress > 10) {
                latestCpuProgress = latestCpuProgress - 1;
            }
            cpuProgress.setCircularProgress(latestCpuProgress);
            cpuValueText.setText(latestCpuProgress + "%");
        }
    }

    /**
     * True when the key was never stored (the default of 0 makes the gap huge) or the stored time
     * is over a day old; 25 hours ago gives true, 23 hours gives false.
     */
    private boolean isAdDueForRefresh(String key) {
        long lastShowTime = BatteryPrefs.getLong(getApplicationContext(), key, 0L);
        return System.currentTimeMillis() - lastShowTime > adRefreshIntervalMillis;
    }

    /**
     * Must run before LockScreenManager is created so that its callbacks find bound views. All
     * three gauges open the same scan screen and differ only in the analytics event name.
     */
    private void bindViews() {
        timeText = (TextView) findViewById(R.id.simple_locker_time);
        dateText = (TextView) findViewById(R.id.simple_locker_date);
        cpuValueText = (TextView) findViewById(R.id.simple_locker_cup_pb_tv);
        batteryValueText = (TextView) findViewById(R.id.simple_locker_cup_battery_pb_tv);
        tempValueText = (TextView) findViewById(R.id.simple_locker_temp_pb_tv);
        cpuProgress = (CircularProgress) findViewById(R.id.simple_locker_cup_pb);
        batteryProgress = (CircularProgress) findViewById(R.id.simple_locker_battery_pb);
        tempProgress = (CircularProgress) findViewById(R.id.simple_locker_temp_pb);
        cpuProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent("simple_locker_category", "click_cpu");
                openCpuScan();
            }
        });
        batteryProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent("simple_locker_category", "click_battery");
                openCpuScan();
            }
        });
        tempProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent("simple_locker_category", "click_temperature");
                openCpuScan();
            }
        });

        unlockTipsText = (ShimmerTextView) findViewById(R.id.unlock_tips_text);
        slideLayout = (FrameLayout) findViewById(R.id.slide_layout);
        unlockTips = getResources().getString(R.string.lc_unlock_tips);
        adCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.smart_locker_ad_cl);
        adContainer = (LinearLayout) findViewById(R.id.lock_ad_main_ll);
        adCoverImage = (ImageView) findViewById(R.id.lock_ad_iv);
        adIconImage = (ImageView) findViewById(R.id.simple_locker_ad_icon);
        adTitleText = (TextView) findViewById(R.id.simple_locker_ad_title);
        adActionText = (TextView) findViewById(R.id.lock_ad_action_tv);
        adSummaryText = (TextView) findViewById(R.id.lock_ad_summary);
        adBlurImage = (ImageView) findViewById(R.id.lock_ad_blur_iv);
    }

    /**
     * The keyguard flags let the activity appear over the lock screen, and FULLSCREEN hides the
     * status bar. On API 21 and later the layout extends under transparent status and navigation
     * bars, with STABLE keeping insets constant as bars change.
     */
    private void setupWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * The sheet is configured only when the ad refresh check passes. Example: screen height 1920
     * gives a sheet of 1152 and a peek of 921, because each int cast truncates (921.6 becomes
     * 921).
     */
    private void setupAdSheet() {
        if (isAdDueForRefresh("SHOW_SIMPLE_LOCKER_ADS_KEY")) {
            int screenHeight = com.zenrinor.launcher.simplelocker.utils.LockerUtils.getScreenHeight(this);
            int bottomSheetHeight = (int) (screenHeight * 0.6);

            // BottomSheetBehavior.from throws IllegalArgumentException unless the drag layout's
            // layout params carry a BottomSheetBehavior.
            final BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(adCoordinatorLayout.findViewById(R.id.lock_main_drag_layout));
            sheetBehavior.setPeekHeight((int) (bottomSheetHeight * 0.8));
            sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    // slideOffset runs from 0 when collapsed to 1 when expanded, so the blur goes
                    // from opaque to invisible as the sheet opens.
                    adBlurImage.setAlpha(1 - slideOffset);
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // With an ad present, the blur stays visible while dragging or collapsed and
                    // is hidden only when the sheet is fully expanded, uncovering the ad.
                    if (adLoaded) {
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            adBlurImage.setVisibility(View.VISIBLE);
                        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            adBlurImage.setVisibility(View.VISIBLE);
                        } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            adBlurImage.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a loaded ad the sheet must not be dragged open
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    }
                }
            });
            adContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap expands the sheet only from collapsed; taps in any other state do
                    // nothing.
                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });

            // The request is issued after the callbacks are attached, so the adLoaded gating is
            // already active when the ad arrives.
            loadNativeAd();
        }
    }

    /**
     * The callback writes adLoaded and nativeAd, which the sheet callback and onDestroy read; a
     * load error leaves the sheet locked collapsed.
     */
    private void loadNativeAd() {
        com.zenrinor.launcher.theme.loader.AdLoader.loadNativeAd(this, com.zenrinor.launcher.theme.loader.AdLoader.SIMPLE_LOCKER_AD, new NativeAdListener() {
            @Override
            public void onNativeAdLoadError() {
                adLoaded = false;
            }

            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean nativeAdBean) {
                try {
                    // Any previously held ad has unregisterView() called on it before the field is replaced
                    // below.
                    if (SimpleLockerActivity.this.nativeAd != null) {
                        SimpleLockerActivity.this.nativeAd.unregisterView();
                    }
                    Log.d("SimpleLockerActivity", "onNativeAdLoaded: ");
                    adContainer.setVisibility(View.VISIBLE);
                    adLoaded = true;
                    getSwipeBackHelper().setRangeView(adCoordinatorLayout);
                    adContainer.setVisibility(View.VISIBLE);
                    adBlurImage.setVisibility(View.VISIBLE);

                    adLoaded = true;

                    SimpleLockerActivity.this.nativeAd = nativeAdBean.nativeAd;

                    SimpleLockerActivity.this.adTitleText.setText(nativeAdBean.title);
                    // An empty or null action label hides the button; otherwise the label is set
                    // as given.
                    if (TextUtils.isEmpty(nativeAdBean.actionBtnText)) {
                        adActionText.setVisibility(View.GONE);
                    } else {
                        adActionText.setText(nativeAdBean.actionBtnText);
                    }
                    adSummaryText.setText(nativeAdBean.textForAdBody);

                    // Glide is given the application context, so these image loads follow the
                    // application's lifecycle rather than this activity's.
                    Glide.with(getApplicationContext())
                            .load(nativeAdBean.coverImgUrl)
                            .into(adCoverImage);
                    Glide.with(getApplicationContext())
                            .load(nativeAdBean.iconForAdUrl)
                            .into(adIconImage);

                    // Registration comes last, after every view inside adContainer has been
                    // filled, so the ad's clicks attach to the finished container.
                    nativeAdBean.nativeAd.registerViewForInteraction(adContainer);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNativeAdClick(com.facebook.ads.Ad nativeAdEvent) {

            }
        });
    }

    /**
     * The sample is taken on a new thread, and the result is posted through the handler because
     * views may only be touched on the main thread. The fraction is scaled and truncated: 0.237
     * becomes 23.
     */
    private void refreshCpuUsage() {
        new Thread() {
            public void run() {
                float cpuUsage = com.zenrinor.launcher.tools.cpucooler.monitor.CpuLoadProvider.getCpuUsage();
                final int cpuUsageInt = (int) (cpuUsage * 100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCpuProgress(cpuUsageInt);
                    }
                });
            }
        }.start();
    }

    /**
     * Posting defers the update to a later turn of the main loop, and the isFinishing check skips
     * it if the activity is already closing.
     */
    private void scheduleTemperatureUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    updateTemperature();
                }
            }
        });
    }

    /**
     * The raw reading is stored before any adjustment. Example: stored 40, current 42, cleanup 30
     * s ago gives min(42, 40) - 1 = 39, which is shown in red, while 42 is saved.
     */
    private void updateTemperature() {
        long clearTimeMillis = Prefs.getLong(getApplicationContext(), AppConstants.getPrefsName(), "clear_time", 0L);
        // The previous raw reading, stored below; 37 when none is saved yet.
        int lastTemperature = Prefs.getInt(getApplicationContext(), AppConstants.getPrefsName(), "last_temperature", 37);
        int temperature = (int) TemperatureManager.getInstance(getApplicationContext()).getCurrentTemperature();
        Prefs.putInt(getApplicationContext(), AppConstants.getPrefsName(), "last_temperature", temperature);

        // Shortly after a cleanup the displayed temperature is lowered
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - clearTimeMillis < DateUtils.MINUTE_IN_MILLIS) {
            temperature = Math.min(temperature, lastTemperature) - 1;
        }

        tempProgress.setCircularProgress(temperature);
        tempValueText.setText(temperature + "˚C");
        // The cut-off is strict: 38 stays white and 39 turns red.
        if (temperature > 38) {
            tempValueText.setTextColor(getResources().getColor(R.color.main_page_warning_red));
        } else {
            tempValueText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * The extra carries a fresh reading from TemperatureManager, not the possibly lowered value on
     * screen.
     */
    private void openCpuScan() {
        Intent intentToOpen = new Intent(this, CpuScanActivity.class);
        int temperature = (int) TemperatureManager.getInstance(getApplicationContext()).getCurrentTemperature();
        intentToOpen.putExtra("temperature", temperature);
        startActivity(intentToOpen);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_locker;
    }

    @Override
    public void onCpuUsageChanged(int cpuUsageInt) {
        updateCpuProgress(cpuUsageInt);
    }

    /**
     * Both extras default to 0 when absent. Every battery update also refreshes temperature and
     * CPU, so those gauges update at least as often as battery broadcasts arrive, besides their
     * own callbacks.
     */
    @Override
    public void onBatteryChanged(Intent batteryIntent) {
        Log.d("SimpleLockerActivity", "receiveBatteryData: ------------->");
        int level = batteryIntent.getIntExtra("level", 0);
        int scale = batteryIntent.getIntExtra("scale", 0);
        int percentage = com.zenrinor.launcher.battery.utils.BatteryUtils.getPercent(level, scale);
        batteryProgress.setCircularProgress(percentage);
        batteryValueText.setText(percentage + "%");

        scheduleTemperatureUpdate();
        refreshCpuUsage();
    }

    @Override
    public void onTimeChanged(String time) {
        Log.d("SimpleLockerActivity", "receiveTime: ---------------->");
        timeText.setText(time);
    }

    /**
     * Order matters here: bindViews must run before the LockScreenManager is created and before
     * setupAdSheet, since both use the bound views. The swipe direction is set to LEFT, and this
     * activity receives the right-swipe events.
     */
    @Override
    public void initViews() {
        setupWindow();

        getSwipeBackHelper().setEnablePullToBack(true);
        setSwipeDirection(SwipeBackHelper.SwipeDirection.LEFT);
        getSwipeBackHelper().setOnSwipeBackToRightListener(this);
        bindViews();

        lockScreenManager = new LockScreenManager(this, this);

        unlockTipsText.setText(unlockTips);
        // The shimmer runs across the unlock hint in 2800 ms cycles until onDestroy cancels it.
        shimmerAnimator = new Shimmer();
        shimmerAnimator.setDuration(2800L);
        shimmerAnimator.start(unlockTipsText);

        lockLayout = (PercentRelativeLayout) findViewById(R.id.lock_layout);

        setupAdSheet();
    }

    /**
     * The argument is ignored; updateTemperature reads TemperatureManager again and applies the
     * cleanup adjustment.
     */
    @Override
    public void onTemperatureChanged(int temperature) {
        updateTemperature();
    }

    @Override
    public void onDateChanged(String date) {
        Log.d("SimpleLockerActivity", "receiveDate: --------------->");
        dateText.setText(date);
    }

    /**
     * Completing the swipe-back gesture closes the locker.
     */
    @Override
    public void onSwipeBackFinish() {
        finish();
    }

    @Override
    public void onSwipeRight() {
        // The camera background shows while swiping right, and onSwipeLeft restores the
        // transparent one.
        getBackgroundView().setBackgroundResource(R.drawable.simple_locker_camera_bg);
    }

    @Override
    public void onSwipeRightFinish() {
    }

    @Override
    public void onSwipeLeft() {
        getBackgroundView().setBackgroundResource(R.drawable.transparent_bg);
    }

    @Override
    protected void onDestroy() {
        // Undoes what initViews and the ad callback set up: the manager registration, the shimmer
        // and the ad view registration. Failures from the ad are only printed.
        super.onDestroy();
        lockScreenManager.unregister(this);
        shimmerAnimator.cancel();
        try {
            if (nativeAd != null) {
                nativeAd.unregisterView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a screen view on every resume, not just the first time the locker is shown.
        Analytics.sendScreenView("SimpleLockerActivity");
    }
}
