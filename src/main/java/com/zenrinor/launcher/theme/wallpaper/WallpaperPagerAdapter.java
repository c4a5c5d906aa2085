package com.zenrinor.launcher.theme.wallpaper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zenrinor.launcher.theme.fragment.OnlineWallpaperFragment;
import com.zenrinor.launcher.theme.fragment.WallpaperCategoriesFragment;
import com.zenrinor.theme.clash_of_kings.R;

/**
 * Three-tab pager. The order of titleResIds must match getItem, with 0 and 1 as wallpaper lists
 * and 2 as categories.
 */
public class WallpaperPagerAdapter extends FragmentPagerAdapter {
    private int[] titleResIds = {
            R.string.theme_title_latest,
            R.string.theme_title_hottest,
            R.string.theme_title_categories
    };
    private final Context context;
    /**
     * Holds the pages' fragments, keyed by position: made by getItem, or found again by
     * instantiateItem when a page comes back. Entries are dropped in destroyItem, so getFragment
     * returns null for a page not currently held.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public WallpaperPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    public Fragment getFragment(int index) {
        return fragments.get(index);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        // An extra title would add a page, and getItem sends every position from 2 up to the
        // categories fragment.
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The first two pages list wallpapers, the last one lists categories.
        if (position < 2) {
            Fragment fragment = OnlineWallpaperFragment.newInstance(position);
            fragments.put(position, fragment);
            return fragment;
        } else {
            Fragment fragment = WallpaperCategoriesFragment.newInstance(position);
            fragments.put(position, fragment);
            return fragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(titleResIds[position]);
    }
}
