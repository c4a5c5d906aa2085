/*
 * Shows a full-screen charging screen over the lock screen that follows battery, time and date
 * updates and may slide a native ad into view. initViews binds the views, sets the window flags,
 * builds the charging animator, may start an ad load, and last creates the LockScreenManager whose
 * listener callbacks (onBatteryChanged, onTimeChanged, onDateChanged) push fresh data into those
 * views. A timestamp stored under "SHOW_ADS_KEY" gates ads: shouldShowAd compares it with
 * adIntervalMillis, and a click on the ad writes the current time once the layouts have animated
 * back. Back presses and pauses close the settings fragment first, and a finished swipe-back ends
 * the activity.
 */
package com.zenrinor.launcher.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.battery.lock.LockSettingFragment;
import com.zenrinor.launcher.battery.utils.BatteryPrefs;
import com.zenrinor.launcher.battery.utils.BatteryUtils;
import com.zenrinor.launcher.battery.view.CircularProgress;
import com.zenrinor.launcher.battery.view.SwipeBackActivity;
import com.zenrinor.launcher.battery.view.SwipeBackHelper;
import com.zenrinor.launcher.simplelocker.manager.LockScreenListener;
import com.zenrinor.launcher.simplelocker.manager.LockScreenManager;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.loader.AdLoader;
import com.zenrinor.launcher.theme.loader.NativeAdListener;
import com.zenrinor.theme.clash_of_kings.R;
import com.facebook.ads.NativeAd;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class BatteryActivity extends SwipeBackActivity implements SwipeBackHelper.OnSwipeBackToRightListener, LockScreenListener {
    private CircularProgress circularProgress;
    private TextView timeText;
    private TextView dateText;
    private TextView speedText;
    private TextView continuousText;
    private TextView trickleText;
    private TextView chargingTimeText;
    private TextView chargingPercentText;
    private ImageView stateImage;
    private ImageView animImage;
    private ImageView bgImage;
    private LinearLayout centerPercentLayout;
    private TextView centerPercentText;
    private FrameLayout progressLayout;
    private LinearLayout stateMainLayout;
    private LinearLayout chargingStateLayout;
    private LinearLayout adMainLayout;
    private ImageView adImage;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adSummary;
    private TextView adActionText;
    private ShimmerTextView unlockTipsText;
    private LinearLayout swipeRangeLayout;
    private Resources resources;
    private LockScreenManager lockScreenManager;
    private Animator chargingAnimator;
    /**
     * Minimum gap between ads, one day. shouldShowAd needs strictly more than this many
     * milliseconds since the stored time, so a time stored at t allows the next ad only after t +
     * 86,400,000 ms.
     */
    private static long adIntervalMillis = DateUtils.DAY_IN_MILLIS;
    private NativeAd adNativeAd;
    private Shimmer shimmer;

    /**
     * Does nothing unless the lock setting is on. FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context, such as a receiver or service, start the activity.
     */
    public static void startIfNeeded(Context context) {
        if (BatteryPrefs.isLockEnabled(context)) {
            Intent intent = new Intent(context, BatteryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * Reads level, scale and status from a battery-changed intent, with 0 for any missing extra,
     * and redraws the ring, the stage icons and the charging or idle layout. A FULL status counts
     * as charging, so a full battery keeps the charging layout and animation.
     */
    private void updateBattery(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int percent = BatteryUtils.getPercent(level, scale);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        circularProgress.setCircularProgress(percent);
        circularProgress.setProgressColor(BatteryUtils.getLevelColor(resources, percent));
        applyLevelColors(percent);
        chargingPercentText.setText(String.valueOf(percent) + "%");
        if (isCharging) {
            // Starts the animation only when it is idle, so repeated battery broadcasts do not
            // restart it from the beginning.
            if (!chargingAnimator.isRunning()) {
                animImage.setVisibility(View.VISIBLE);
                chargingAnimator.start();
            }
            stateImage.setVisibility(View.VISIBLE);
            centerPercentLayout.setVisibility(View.INVISIBLE);
            chargingTimeText.setVisibility(View.VISIBLE);
            chargingPercentText.setVisibility(View.VISIBLE);
            // The charge-time text has three cases: empty hides the line, a value equal to the
            // battery_is_full string is shown plain, and anything else is coloured by
            // buildFullTimeText.
            String fullTime = BatteryUtils.getChargeTimeText(getApplicationContext(), intent, percent);
            if (TextUtils.isEmpty(fullTime)) {
                chargingTimeText.setVisibility(View.INVISIBLE);
            } else if (resources.getString(R.string.battery_is_full).equals(fullTime)) {
                chargingTimeText.setText(fullTime);
            } else {
                chargingTimeText.setText(buildFullTimeText(fullTime));
            }
        } else {
            // When unplugged, the animation is cancelled and hidden, and the plain number in the
            // centre takes the place of the charging widgets.
            if (chargingAnimator.isRunning()) {
                animImage.setVisibility(View.INVISIBLE);
                chargingAnimator.cancel();
            }
            stateImage.setVisibility(View.INVISIBLE);
            centerPercentLayout.setVisibility(View.VISIBLE);
            centerPercentText.setText(String.valueOf(percent));
            chargingTimeText.setVisibility(View.INVISIBLE);
            chargingPercentText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reverses showAdAnimation: hides the ad at once, then runs the three reset animators together
     * on the same layouts. With saveClick true, the current time is stored under "SHOW_ADS_KEY"
     * when the set ends, so shouldShowAd returns false for the next adIntervalMillis.
     */
    private void resetAnimations(final boolean saveClick) {
        adMainLayout.setVisibility(View.GONE);
        Animator scaleAnimator = AnimatorInflater.loadAnimator(this, R.animator.battery_pb_layout_scale_reset);
        scaleAnimator.setTarget(progressLayout);
        Animator translationUp = AnimatorInflater.loadAnimator(this, R.animator.battery_percent_layout_trans_y_reset);
        translationUp.setTarget(chargingStateLayout);
        Animator translationDown = AnimatorInflater.loadAnimator(this, R.animator.battery_pb_layout_trans_y_reset);
        translationDown.setTarget(stateMainLayout);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleAnimator, translationUp, translationDown);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (saveClick) {
                    BatteryPrefs.putLong(getApplicationContext(), "SHOW_ADS_KEY", System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * Expects the text to begin with the battery_full_time_start_text prefix. That prefix is white
     * and the rest gray; with a 5-character prefix in a 12-character text, 0–5 is white and 5–12
     * is gray. The prefix must be no longer than the text, or setSpan throws.
     */
    private SpannableStringBuilder buildFullTimeText(String time) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(time);
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
        ForegroundColorSpan graySpan = new ForegroundColorSpan(resources.getColor(R.color.settings_set_def_text_color));
        String textStart = resources.getString(R.string.battery_full_time_start_text);
        ssb.setSpan(whiteSpan, 0, textStart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(graySpan, textStart.length(), time.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Picks one of three bands by level. Below 80 only the speed icon and label take the level
     * colour. From 80 to 94 continuous joins them. From 95 up all three are tinted. stateImage
     * shows the icon of the highest band reached; for example, at 85 it shows the tinted
     * continuous icon while trickle stays normal with white text.
     */
    private void applyLevelColors(int level) {
        Drawable stateDrawable;
        Drawable continuousDrawable;
        Drawable trickleDrawable;
        if (level < 80) {
            stateDrawable = BatteryUtils.tintDrawable(resources, resources.getDrawable(R.drawable.battery_charging_speed), level);
            continuousDrawable = BatteryUtils.toNormalDrawable(resources.getDrawable(R.drawable.battery_continuous_normal));
            trickleDrawable = BatteryUtils.toNormalDrawable(resources.getDrawable(R.drawable.battery_trickle_normal));
            stateImage.setImageDrawable(stateDrawable);
            speedText.setTextColor(BatteryUtils.getLevelColor(resources, level));
            continuousText.setTextColor(Color.WHITE);
            trickleText.setTextColor(Color.WHITE);
        } else if (level < 95) {
            stateDrawable = BatteryUtils.tintDrawable(resources, resources.getDrawable(R.drawable.battery_charging_speed), level);
            continuousDrawable = BatteryUtils.tintDrawable(resources, resources.getDrawable(R.drawable.battery_continuous_normal), level);
            trickleDrawable = BatteryUtils.toNormalDrawable(resources.getDrawable(R.drawable.battery_trickle_normal));
            stateImage.setImageDrawable(continuousDrawable);
            speedText.setTextColor(BatteryUtils.getLevelColor(resources, level));
            continuousText.setTextColor(BatteryUtils.getLevelColor(resources, level));
            trickleText.setTextColor(Color.WHITE);
        } else {
            stateDrawable = BatteryUtils.tintDrawable(resources, resources.getDrawable(R.drawable.battery_charging_speed), level);
            continuousDrawable = BatteryUtils.tintDrawable(resources, resources.getDrawable(R.drawable.battery_continuous_normal), level);
            trickleDrawable = BatteryUtils.tintDrawable(resources, resources.getDrawable(R.drawable.battery_trickle_normal), level);
            stateImage.setImageDrawable(trickleDrawable);
            speedText.setTextColor(BatteryUtils.getLevelColor(resources, level));
            continuousText.setTextColor(BatteryUtils.getLevelColor(resources, level));
            trickleText.setTextColor(BatteryUtils.getLevelColor(resources, level));
        }
        // Each icon is set as the top compound drawable, so it sits above its label at its
        // intrinsic size.
        speedText.setCompoundDrawablesWithIntrinsicBounds(null, stateDrawable, null, null);
        continuousText.setCompoundDrawablesWithIntrinsicBounds(null, continuousDrawable, null, null);
        trickleText.setCompoundDrawablesWithIntrinsicBounds(null, trickleDrawable, null, null);
    }

    /**
     * The ad views, the shimmer on the unlock hint and the swipe range limit are set up only when
     * shouldShowAd allows an ad; otherwise these fields stay unbound. setRangeView limits
     * swipe-back to swipeRangeLayout, and the shimmer cycle lasts 2800 ms.
     */
    private void initAdViews() {
        if (shouldShowAd()) {
            adMainLayout = (LinearLayout) findViewById(R.id.battery_ad_main_ll);
            adImage = (ImageView) findViewById(R.id.battery_ad_iv);
            adIcon = (ImageView) findViewById(R.id.battery_ad_icon);
            adTitle = (TextView) findViewById(R.id.battery_ad_title);
            adSummary = (TextView) findViewById(R.id.battery_ad_summary);
            unlockTipsText = (ShimmerTextView) findViewById(R.id.unlock_tips_text);
            adActionText = (TextView) findViewById(R.id.battery_ad_action_tv);
            swipeRangeLayout = (LinearLayout) findViewById(R.id.battery_swipe_range_ll);
            shimmer = new Shimmer();
            shimmer.setDuration(2800);
            shimmer.start(unlockTipsText);
            getSwipeBackHelper().setRangeView(swipeRangeLayout);
            loadNativeAd();
        }
    }

    /**
     * On load, the callback fills title, body and call-to-action, loads the cover and icon images
     * with Glide, and registers adMainLayout for the ad's click handling. It then runs
     * showAdAnimation, which reveals the ad. Any exception while filling is printed and ends the
     * callback, so the ad layout stays hidden.
     */
    private void loadNativeAd() {
        AdLoader.loadNativeAd(BatteryActivity.this, AdLoader.BATTERY_AD_PLACEMENT, new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean bean) {
                try {
                    adNativeAd = bean.nativeAd;
                    adTitle.setText(bean.title);
                    adSummary.setText(bean.textForAdBody);
                    BatteryActivity.this.adActionText.setText(adNativeAd.getAdCallToAction());
                    Glide.with(getApplicationContext())
                            .load(bean.coverImgUrl)
                            .into(adImage);
                    Glide.with(getApplicationContext())
                            .load(bean.iconForAdUrl)
                            .into(BatteryActivity.this.adIcon);
                    bean.nativeAd.registerViewForInteraction(adMainLayout);
                    showAdAnimation();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNativeAdClick(com.facebook.ads.Ad ad) {
                ad.recordClick();
                // Puts the layouts back and records the time, so no ad is asked for until the
                // interval has passed.
                resetAnimations(true);
            }

            @Override
            public void onNativeAdLoadError() {

            }
        });
    }


    /**
     * With no stored time the default is 0, so on first use the difference is the whole current
     * epoch time and an ad is allowed.
     */
    private boolean shouldShowAd() {
        long lastShowTime = BatteryPrefs.getLong(getApplicationContext(), "SHOW_ADS_KEY", 0);
        return System.currentTimeMillis() - lastShowTime > adIntervalMillis;
    }


    /**
     * FLAG_SHOW_WHEN_LOCKED and FLAG_DISMISS_KEYGUARD let the activity appear over the lock
     * screen, and FLAG_FULLSCREEN hides the status bar. On Lollipop and later, content is laid out
     * behind both system bars, which are drawn transparent so the wallpaper background shows
     * through.
     */
    private void setTransparentSystemBars() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(
                    R.color.transparent));
            getWindow().setNavigationBarColor(getResources().getColor(
                    R.color.transparent));
        }
    }

    private void updateDateTime() {
        timeText.setText(BatteryUtils.getTimeText(this));
        dateText.setText(BatteryUtils.getDateText(this));
    }

    private void initLockScreenManager() {
        // Passes the activity both as context and as the listener for battery, time and date
        // callbacks; onDestroy unregisters it.
        lockScreenManager = new LockScreenManager(this, this);
    }

    /**
     * Must run before the first updateBattery, which reads chargingAnimator. The 1600 ms duration
     * overrides whatever the animator resource declares.
     */
    private void initChargingAnimator() {
        chargingAnimator = AnimatorInflater.loadAnimator(this, R.animator.battery_charging_anim);
        chargingAnimator.setTarget(animImage);
        chargingAnimator.setDuration(1600);
    }

    /**
     * Shrinks the progress ring and moves the charging-state and stage layouts to make room, then
     * shows the ad only after the animation set has ended, so the ad never overlaps layouts that
     * are still moving.
     */
    private void showAdAnimation() {
        Animator scaleAnimator = AnimatorInflater.loadAnimator(this, R.animator.battery_pb_layout_scale);
        scaleAnimator.setTarget(progressLayout);
        Animator translationUp = AnimatorInflater.loadAnimator(this, R.animator.battery_percent_layout_trans_y);
        translationUp.setTarget(chargingStateLayout);
        Animator translationDown = AnimatorInflater.loadAnimator(this, R.animator.battery_pb_layout_trans_y);
        translationDown.setTarget(stateMainLayout);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleAnimator, translationUp, translationDown);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                adMainLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Pops the settings entry if one is open and turns swipe-back on again, since the settings
     * fragment turned it off.
     */
    private void closeSettingsFragment() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            setPullToBackEnabled(true);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_battery_main;
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        updateBattery(intent);
    }

    @Override
    public void onTimeChanged(String time) {
        timeText.setText(time);
    }

    @Override
    public void onCpuUsageChanged(int cpuUsage) {
    }

    /**
     * Called by LockSettingFragment. The null check skips the call when no swipe helper is
     * present.
     */
    public void setPullToBackEnabled(boolean pullToBackEnabled) {
        if (getSwipeBackHelper() != null) {
            getSwipeBackHelper().setEnablePullToBack(pullToBackEnabled);
        }
    }

    /**
     * The order matters: resources and every view are bound before updateDateTime, the animator
     * and the ads use them, and the LockScreenManager comes last so its callbacks find everything
     * ready.
     */
    @Override
    public void initViews() {
        setTransparentSystemBars();
        getSwipeBackHelper().setEnablePullToBack(true);
        // Swipe-back is enabled for a LEFT swipe, and a finished swipe ends in onSwipeBackFinish.
        setSwipeDirection(SwipeBackHelper.SwipeDirection.LEFT);

        setSupportActionBar((Toolbar) findViewById(R.id.battery_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        resources = getResources();
        circularProgress = (CircularProgress) findViewById(R.id.battery_circular_pb);
        circularProgress.setProgressColor(getResources().getColor(R.color.colorAccent));
        timeText = (TextView) findViewById(R.id.battery_time);
        dateText = (TextView) findViewById(R.id.battery_date);
        speedText = (TextView) findViewById(R.id.battery_progress_speed);
        continuousText = (TextView) findViewById(R.id.battery_progress_continuous);
        trickleText = (TextView) findViewById(R.id.battery_progress_trickle);
        chargingTimeText = (TextView) findViewById(R.id.battery_charging_time);
        chargingPercentText = (TextView) findViewById(R.id.battery_charging_percent);
        stateImage = (ImageView) findViewById(R.id.battery_state_iv);
        animImage = (ImageView) findViewById(R.id.battery_anim_iv);
        bgImage = (ImageView) findViewById(R.id.battery_main_layout_bg);
        centerPercentLayout = (LinearLayout) findViewById(R.id.battery_center_percent_ll);
        centerPercentText = (TextView) findViewById(R.id.battery_center_percent_tv);
        progressLayout = (FrameLayout) findViewById(R.id.battery_pb_main_fl);
        stateMainLayout = (LinearLayout) findViewById(R.id.battery_state_main_ll);
        chargingStateLayout = (LinearLayout) findViewById(R.id.battery_charging_state_ll);


        // Uses the current wallpaper as the background image, matching the transparent system
        // bars.
        bgImage.setImageBitmap(BatteryUtils.getWallpaperBitmap(WallpaperManager.getInstance(getApplication())));

        updateDateTime();
        initChargingAnimator();
        initAdViews();
        initLockScreenManager();
    }

    @Override
    public void onTemperatureChanged(int temperature) {
    }

    @Override
    public void onDateChanged(String date) {
        dateText.setText(date);
    }

    @Override
    public void onSwipeBackFinish() {
        // A completed swipe-back closes the charging screen.
        finish();
    }

    @Override
    public void onSwipeRightFinish() {
        Log.d("BatteryActivity", "onSwipeRightFinish: -------->");
    }

    @Override
    public void onSwipeRight() {
        Log.d("BatteryActivity", "onSwipeRight: -------->");
    }

    @Override
    public void onSwipeLeft() {
        Log.d("BatteryActivity", "onSwipeLeft: --------->");
    }


    /**
     * Back first closes an open settings fragment and turns swipe-back on again; only with an
     * empty back stack does it fall through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            setPullToBackEnabled(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.battery_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adNativeAd is set only after an ad has loaded, hence the null check before destroying
        // it.
        lockScreenManager.unregister(this);
        if (adNativeAd != null) {
            adNativeAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.battery_action_settings) {
            // Puts the settings in the battery_charging_content container on the back stack, which
            // is what onBackPressed and onPause pop.
            LockSettingFragment.showSettings(getFragmentManager(), R.id.battery_charging_content);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the settings on pause means a return to the screen shows the main layout with
        // swipe-back enabled.
        closeSettingsFragment();
    }

    @Override
    protected void onResume() {
        // Records a screen view on every resume, not only on creation.
        Analytics.sendScreenView("battery_page");
        super.onResume();
    }
}
