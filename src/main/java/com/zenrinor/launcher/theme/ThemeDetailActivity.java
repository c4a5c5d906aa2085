package com.zenrinor.launcher.theme;

import android.os.Bundle;
import android.util.Log;

import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.data.ThemeDataManager;
import com.zenrinor.launcher.theme.detail.ThemeDetailFragment2;
import com.zenrinor.theme.clash_of_kings.R;

/**
 * one theme (extras "pkgName", "tag": the list it was picked from, "detailFrom"): found in that
 * list, the favourites or the downloaded themes, else read from the theme on the device
 */
public class ThemeDetailActivity extends BackToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.wallpaper_categories_list_activity);
        String pkgName = getIntent().getStringExtra("pkgName");
        String tag = getIntent().getStringExtra("tag");
        ThemeBean theme = (ThemeBean) ThemeDataManager.getInstance(this).findBean(tag, pkgName);
        if (theme == null) {
            theme = fromPackage(pkgName, tag);
        }
        if (theme == null) {
            Log.d("ThemeDetailActivity", "no theme " + pkgName);
            finish();
            return;
        }
        getSupportActionBar().setTitle(theme.title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    ThemeDetailFragment2.newInstance(getIntent().getIntExtra("detailFrom", 0), theme)).commit();
        }
    }

    /**
     * a theme on the device: its title, its preview file as cover, no thumbnails (the detail shows
     * its wallpapers); null when it can't be read or has no preview
     */
    private ThemeBean fromPackage(String pkgName, String tag) {
        BaseThemeModel model = AppConstants.getInstance(this).getThemeManager().loadTheme(pkgName);
        if (!(model instanceof ThemeResources) || model.getPreviewPath() == null) {
            return null;
        }
        ThemeBean theme = new ThemeBean();
        theme.pkgName = pkgName;
        theme.tag = tag;
        theme.title = model.getTitle();
        theme.themeCover = model.getPreviewPath();
        theme.isFavorite = ThemeDataManager.getInstance(this).isFavorite(pkgName);
        return theme;
    }
}
