/*
 * Ad screen opened with a "start_key" extra naming whether it came from themes or wallpapers.
 * onCreate reads the extra, binds the views, requests one native ad into the container and starts
 * a one-second countdown on a main-thread Handler. When the countdown ends, or the remaining-time
 * text is tapped, skipAd records the matching portal stat and finishes. mRunnable always holds the
 * latest pending tick, so removing it stops the countdown.
 */
package com.zenrinor.launcher.theme;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.loader.AdLoader;
import com.zenrinor.launcher.theme.loader.NativeAdListener;
import com.zenrinor.launcher.theme.loader.PortalStats;
import com.zenrinor.theme.clash_of_kings.R;

public class LoadAdActivity extends AppCompatActivity {

    /**
     * Ticks left: the label shows 6 at one second down to 1 at six seconds, and the tick at seven
     * seconds closes the screen.
     */
    private int mCount = 6;

    private TextView mRemainTimeTV;

    private String mSkipAdString;
    private ImageView mLockAdIV;
    private TextView mTitle;
    private ImageView mIcon;
    private TextView mSummary;
    private RelativeLayout mAdContainer;
    private TextView mThemeStoreIcon;
    private TextView mActionView;
    private TextView mAdTag;
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private String mAdType;

    private void initViews() {
        mRemainTimeTV = (TextView) findViewById(R.id.remain_time_tv);

        mRemainTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                skipAd(mAdType);
            }
        });

        mSkipAdString = getString(R.string.skip_ad_string);
        mLockAdIV = (ImageView) findViewById(R.id.lock_ad_iv);
        mTitle = (TextView) findViewById(R.id.battery_ad_title);
        mIcon = (ImageView) findViewById(R.id.battery_ad_icon);
        mSummary = (TextView) findViewById(R.id.lock_ad_summary);
        mAdContainer = (RelativeLayout) findViewById(R.id.battery_ad_main_rl);
        mThemeStoreIcon = (TextView) findViewById(R.id.theme_store_icon);
        mActionView = (TextView) findViewById(R.id.activity_ad_action_tv);
        mAdTag = (TextView) findViewById(R.id.ad_tag);
        // Only the wallPaper type swaps in the wallpaper icon. setCompoundDrawables needs explicit
        // bounds, so the drawable is sized to 48 dp first.
        if (!TextUtils.isEmpty(mAdType) && mAdType.equals("wallPaper")) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.wallpaper);
            int size = BitmapUtils.dpToPx(this, 48f);
            drawable.setBounds(0, 0, size, size);
            mThemeStoreIcon.setCompoundDrawables(drawable, null, null, null);
        }

        loadNativeAd();
    }

    private void skipAd(String adType) {
        // Types other than theme and wallPaper record nothing but still finish.
        switch (adType) {
            case "theme":
                //主题跳过广告统计
                PortalStats.recordPortal(this, "portal_theme");
                break;
            case "wallPaper":
                //壁纸跳过广告统计
                PortalStats.recordPortal(this, "portal_wallpaper");
                break;
        }

        finish();
        // Drops the pending tick so the countdown cannot call skipAd again after finishing.
        mHandler.removeCallbacks(mRunnable);
    }


    private void loadNativeAd() {
        // The container is shown before the ad arrives; on a load error the texts and images stay
        // empty and the countdown still closes the screen.
        mAdContainer.setVisibility(View.VISIBLE);
        AdLoader.loadNativeAd(this, AdLoader.PLACEMENT_LOAD_AD, new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(final FacebookNativeAdBean bean) {
                //显示图标
                mTitle.setText(bean.title);
                Glide.with(getApplicationContext())
                        .load(bean.coverImgUrl).into(mLockAdIV);
                Glide.with(getApplicationContext())
                        .load(bean.iconForAdUrl).into(mIcon);
                mSummary.setText(bean.textForAdBody);
                mActionView.setText(bean.nativeAd.getAdCallToAction());
                mActionView.setVisibility(View.VISIBLE);

                // Registers the whole container, so a tap anywhere in it counts as an interaction
                // with the ad.
                bean.nativeAd.registerViewForInteraction(mAdContainer);
                mAdTag.setVisibility(View.VISIBLE);

            }

            @Override
            public void onNativeAdLoadError() {

            }

            @Override
            public void onNativeAdClick(com.facebook.ads.Ad nativeAdEvent) {
                //更新点击数据
                nativeAdEvent.recordClick();

            }

        });
    }

    private void startCountdown() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // mCount is read before the decrement at the end of run, so the label shows the
                // value from before this tick.
                if (mCount > 0) {
                    mRemainTimeTV.setText(mCount + " " + mSkipAdString);
                    // Each tick stores a new Runnable in mRunnable and posts it, so
                    // removeCallbacks always targets the latest posted tick.
                    startCountdown();
                } else {
                    skipAd(mAdType);
                }
                mCount--;
            }
        };
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_ad_layout);
        if (getIntent() != null) {
            // A missing extra leaves mAdType null; the wallPaper check in initViews allows for
            // that through TextUtils.isEmpty.
            mAdType = getIntent().getStringExtra("start_key");
        }
        initViews();
        startCountdown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Back finishes through the superclass first; the pending tick is then removed so it
            // cannot call skipAd on a closed screen.
            mHandler.removeCallbacks(mRunnable);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // A screen closed any other way drops its pending tick too.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }
}
