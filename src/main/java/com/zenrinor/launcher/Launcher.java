/*
 * Runs the home screen activity. onCreate registers the activity with AppConstants, builds a
 * DeviceProfile, applies any theme named in the intent and loads the apps. It then fills a pager
 * with a left page and a home page: the dock takes the first four apps, the grid takes the rest,
 * and a search page lies over both. Receivers show the charging or lock screen and reload the apps
 * when a package is removed; onDestroy releases them. App launches go through startActivitySafely,
 * which may hold a launch until an interstitial ad closes or fails, when the ad callbacks start
 * the recorded intent.
 */
package com.zenrinor.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.facebook.ads.InterstitialAdListener;
import com.zenrinor.launcher.battery.activity.BatteryActivity;
import com.zenrinor.launcher.leftscreen.LeftScreenCallback;
import com.zenrinor.launcher.leftscreen.LeftScreenLayout;
import com.zenrinor.launcher.leftscreen.info.ScreenStateNotifier;
import com.zenrinor.launcher.simplelocker.SimpleLockerActivity;
import com.zenrinor.launcher.search.SearchPage;
import com.zenrinor.launcher.search.SearchSlideListener;
import com.zenrinor.launcher.util.AdManager;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.List;

/**
 * the home screen: a two-page pager with the left screen at 0 and the home page with the dock
 * and the apps at 1, and a frame above it for the search page
 */
public class Launcher extends Activity implements InterstitialAdListener {

    /**
     * what the left page is told as it scrolls into view
     */
    public interface LeftScreenListener {
        void onStart();

        /**
         * progress runs from 0, with the home page in full view, to 1, with the left page in full
         * view.
         */
        void onScrollProgressChanged(float progress);

        boolean isLeftScreenEnabled();

        void onShow(boolean animate);
    }

    /**
     * these indices hold only while the left screen is enabled; with it off, the pager has one
     * page and index 0 is home.
     */
    public static final int PAGE_LEFT = 0;
    public static final int PAGE_HOME = 1;

    /**
     * the apps in the dock: the model's first ones
     */
    private static final int HOTSEAT_COUNT = 4;

    private DeviceProfile deviceProfile;

    private LauncherModel model;

    /**
     * created with the field, so it exists before onCreate gives it the left page as listener.
     */
    private LeftScreenCallback leftScreenCallback = new LeftScreenCallback();

    private ViewPager pager;

    private View leftPage;

    private View homePage;

    /**
     * null until the left page's first post runs, which is why onDestroy checks it.
     */
    private ScreenStateNotifier screenStateNotifier;

    /**
     * while the launcher runs: the charging screen when a charger is connected, the simple locker
     * when the screen goes off
     */
    private final BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // screen off is the only other action in this receiver's filter, so every other
            // broadcast leads to the locker.
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                BatteryActivity.startIfNeeded(context);
            } else {
                SimpleLockerActivity.launchIfNeeded(context);
            }
        }
    };

    /**
     * an app removed: the apps are loaded again, and the left screen's app-manage card shows the
     * storage again on its next show
     */
    private final BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the removed package is not read from the intent; the whole app list is loaded again
            // and the home page rebound, on the main thread where such receivers run.
            leftScreenCallback.setAppItemChanged(true);
            model.loadApps(deviceProfile.iconSizePx);
            bindHomePage();
        }
    };

    private SearchPage searchPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registration comes before any view binding, because BubbleTextView reads the launcher's
        // profile through AppConstants.
        AppConstants appConstants = AppConstants.getInstance(this);
        appConstants.setLauncher(this);
        // the profile is built before loadApps, so the icons are made at the current icon size.
        deviceProfile = new DeviceProfile(this);
        model = appConstants.getModel();
        // the theme is applied before loading, so the icons come from the new theme.
        applyTheme(getIntent());
        model.loadApps(deviceProfile.iconSizePx);

        setContentView(R.layout.launcher);
        LayoutInflater inflater = getLayoutInflater();
        pager = (ViewPager) findViewById(R.id.launcher_pager);
        leftPage = inflater.inflate(R.layout.launcher_left_page, pager, false);
        // the left page's layout is the listener for the callback's start, scroll and show events.
        leftScreenCallback.setListener((LeftScreenLayout) leftPage);
        leftPage.post(new Runnable() {
            @Override
            public void run() {
                // once the cards are laid out, so the head card takes the battery state at once
                screenStateNotifier = new ScreenStateNotifier(Launcher.this, (LeftScreenLayout) leftPage);
            }
        });
        // pages are inflated without attaching; the adapter adds them when the pager asks.
        homePage = inflater.inflate(R.layout.launcher_home_page, pager, false);
        bindHomePage();
        searchPage = (SearchPage) findViewById(R.id.search_page);
        homePage.findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPage.showByClick();
            }
        });
        // touches on the app grid are watched for a slide that opens the search page.
        homePage.findViewById(R.id.apps_grid).setOnTouchListener(new SearchSlideListener(searchPage));

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // two pages with the left screen enabled, only the home page without it.
                return leftScreenCallback.isLeftScreenEnabled() ? 2 : 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // with one page, position 0 is home; with two, 0 is the left page and 1 is home.
                View page = getCount() == 2 && position == PAGE_LEFT ? leftPage : homePage;
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // while sliding between the two pages the pager reports position 0 with a rising
                // offset; example: halfway gives offset 0.5, so progress 0.5.
                if (position == PAGE_LEFT) {
                    // 1 with the left page whole in view, 0 with the home page
                    leftScreenCallback.onScrollProgressChanged(1f - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position == PAGE_LEFT && leftScreenCallback.isLeftScreenEnabled()) {
                    leftScreenCallback.onShow(true);
                }
            }
        });
        // the last page is home whatever the count, so the launcher opens on home without
        // animation.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);

        IntentFilter lockScreenFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        lockScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(lockScreenReceiver, lockScreenFilter);
        IntentFilter packageRemovedFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // package broadcasts carry a package: data URI, so the filter matches nothing without this
        // scheme.
        packageRemovedFilter.addDataScheme("package");
        registerReceiver(packageRemovedReceiver, packageRemovedFilter);
        AdManager.getInstance(this).fetchRemoteConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // recreate runs onDestroy and then onCreate again, so the receivers are released and
        // registered again.
        if (applyTheme(intent)) {
            // the apps' icons and the pages' font are taken again from the new theme
            recreate();
        }
    }

    /**
     * a detail screen's "theme_apply" extra: that package becomes the current theme; true when
     * it did
     */
    private boolean applyTheme(Intent intent) {
        String packageName = intent.getStringExtra("theme_apply");
        if (packageName != null) {
            // the extra is removed once read, so the same intent read again does not apply the
            // theme a second time.
            intent.removeExtra("theme_apply");
            return AppConstants.getInstance(this).getThemeManager().applyTheme(packageName);
        }
        return false;
    }

    private void bindHomePage() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // the padding reserves the search bar at the top and the hotseat band, which bindHotseat
        // fills by using negative margins.
        Rect padding = deviceProfile.getWorkspacePadding(landscape);
        homePage.setPadding(padding.left, padding.top, padding.right, padding.bottom);

        List<AppInfo> apps = model.getAppInfoList().apps;
        // min covers lists shorter than the dock: with 3 apps all 3 dock and the grid is empty;
        // with 10 apps, 4 dock and 6 go to the grid.
        int docked = Math.min(HOTSEAT_COUNT, apps.size());
        bindHotseat(landscape, padding, apps.subList(0, docked));
        GridView grid = (GridView) homePage.findViewById(R.id.apps_grid);
        // the subList views the model's current list; a later loadApps swaps in a new list, so the
        // grid keeps the old one until bindHomePage runs again.
        grid.setAdapter(new ArrayAdapter<AppInfo>(this, R.layout.launcher_app_item, apps.subList(docked, apps.size())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter inflates or reuses the item layout, whose root must be a
                // BubbleTextView, and sets its text with toString; the styled icon and title then
                // replace that.
                BubbleTextView view = (BubbleTextView) super.getView(position, convertView, parent);
                AppInfo info = getItem(position);
                view.applyFromIconLayoutSetting(info.iconBitmap, info.title.toString());
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the item comes from the adapter, so positions count from the first app after the
                // dock.
                AppInfo info = (AppInfo) parent.getItemAtPosition(position);
                startActivitySafely(view, info.intent, info);
            }
        });
    }

    /**
     * the dock, in the space the page's padding leaves for it (below the grid, at its right in
     * landscape): the apps drawn as the grid's are, with no labels when the icon layout hides them
     */
    private void bindHotseat(boolean landscape, Rect padding, List<AppInfo> apps) {
        LinearLayout hotseat = (LinearLayout) homePage.findViewById(R.id.hotseat);
        // in landscape the dock is as wide as the right padding and full height at the right; in
        // portrait it is full width and as tall as the bottom padding.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(landscape ? padding.right : ViewGroup.LayoutParams.MATCH_PARENT,
                landscape ? ViewGroup.LayoutParams.MATCH_PARENT : padding.bottom, landscape ? Gravity.RIGHT : Gravity.BOTTOM);
        // a negative margin equal to the padding moves the dock out of the padded content area
        // into the reserved band; example: a bottom padding of 160px gives a height of 160 and a
        // bottom margin of -160.
        params.setMargins(0, 0, landscape ? -padding.right : 0, landscape ? 0 : -padding.bottom);
        hotseat.setLayoutParams(params);
        hotseat.setOrientation(landscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // cleared first because bindHomePage runs again after a package is removed.
        hotseat.removeAllViews();
        for (final AppInfo info : apps) {
            BubbleTextView view = (BubbleTextView) getLayoutInflater().inflate(R.layout.launcher_app_item, hotseat, false);
            view.applyFromIconLayoutSetting(info.iconBitmap, info.title.toString(),
                    deviceProfile.iconLabelVisible && !deviceProfile.hideHotseatText);
            view.setTag(info);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivitySafely(v, info.intent, info);
                }
            });
            // weight 1 with a zero main size spreads the icons evenly along the dock.
            hotseat.addView(view, landscape ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * the launcher's own app launch, for every app it shows
     */
    public boolean startActivitySafely(View view, Intent intent, Object tag) {
        Log.d("Launcher", "startActivitySafely: " + intent.getComponent());
        AdManager adManager = AdManager.getInstance(this);
        // the ad path needs the ad status on, an explicit component whose package is a hot app,
        // and isSampled true; any other launch starts at once.
        if (adManager.isStatusOn() && intent.getComponent() != null
                && adManager.isHotApp(intent.getComponent().getPackageName()) && adManager.isSampled()) {
            // the app starts when the interstitial closes, or at once when none fills
            adManager.setClickRecord(view, intent, tag);
            adManager.getOrLoadAd(this);
            // true here means the launch is held for the ad, not that the app has started.
            return true;
        }
        return BitmapUtils.startActivitySafely(this, intent);
    }

    private void startClickRecord() {
        AdManager.ClickRecord record = AdManager.getInstance(this).getClickRecord();
        if (record != null) {
            // a null record starts nothing; the recorded intent is started from this activity.
            BitmapUtils.startActivitySafely(this, record.intent);
        }
    }

    @Override
    public void onAdLoaded(com.facebook.ads.InterstitialAd ad) {
        AdManager.getInstance(this).onAdLoaded(ad);
    }

    @Override
    public void onInterstitialDisplayed(com.facebook.ads.InterstitialAd ad) {
        AdManager.getInstance(this).onAdShown(ad);
    }

    @Override
    public void onInterstitialDismissed(com.facebook.ads.InterstitialAd ad) {
        // closing the ad starts the held app.
        startClickRecord();
    }

    @Override
    public void onError(com.facebook.ads.InterstitialAd ad, String error) {
        Log.d("Launcher", "onError: " + error);
        // an ad error starts the held app as closing does, so the launch is not lost when no ad
        // shows.
        startClickRecord();
    }

    @Override
    protected void onStart() {
        super.onStart();
        leftScreenCallback.onStart();
        // onStart also runs on return from other activities, so the left page gets onShow again as
        // if it had just been scrolled in.
        if (pager.getCurrentItem() == PAGE_LEFT && leftScreenCallback.isLeftScreenEnabled()) {
            // back from a screen the left page opened: it comes into view again
            leftScreenCallback.onShow(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (searchPage.isShown()) {
            searchPage.dismiss();
            return;
        }
        // home stays; back only returns from the left page
        if (pager.getCurrentItem() != pager.getAdapter().getCount() - 1) {
            // the scroll back to home is animated; on home, back does nothing, so back never
            // finishes the launcher.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // both receivers were registered in onCreate, so each onDestroy unregisters them once.
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiver(packageRemovedReceiver);
        if (screenStateNotifier != null) {
            screenStateNotifier.unregister(this);
        }
        AppConstants appConstants = AppConstants.getInstance();
        // cleared only while AppConstants still points at this activity, so a launcher registered
        // later keeps its place.
        if (appConstants.getLauncher() == this) {
            appConstants.setLauncher(null);
        }
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    public void resetDeviceProfile() {
        // only views bound after this call pick up the new sizes; views already bound keep theirs.
        deviceProfile = new DeviceProfile(this);
    }

    public LauncherModel getModel() {
        return model;
    }

    public LeftScreenCallback getLeftScreenCallback() {
        return leftScreenCallback;
    }

    /**
     * the system wallpaper drawn at 1/scale of the screen, in a new mutable bitmap; the launcher
     * background stands in where no wallpaper can be read
     */
    public Bitmap getWallpaperBitmap(int scale) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // example: a 1080x1920 screen at scale 4 gives 270x480; max keeps each side at least 1
        // when scale is larger than the screen.
        int width = Math.max(1, dm.widthPixels / scale);
        int height = Math.max(1, dm.heightPixels / scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable wallpaper = null;
        try {
            // a runtime error while reading the wallpaper, such as a refused permission, is logged
            // and treated as no wallpaper.
            wallpaper = WallpaperManager.getInstance(this).getDrawable();
        } catch (RuntimeException e) {
            Log.d("Launcher", "getWallpaperBitmap: " + e.getMessage());
        }
        if (wallpaper == null) {
            wallpaper = new ColorDrawable(getResources().getColor(R.color.launcher_background));
        }
        // the drawable is stretched to the small bitmap rather than cropped, so the result follows
        // the screen's aspect.
        wallpaper.setBounds(0, 0, width, height);
        wallpaper.draw(new Canvas(bitmap));
        return bitmap;
    }
}
