package com.zenrinor.launcher.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenrinor.launcher.theme.fragment.OnlineWallpaperFragment;
import com.zenrinor.theme.clash_of_kings.R;

/**
 * the wallpapers of one category (extras "categories": its name, "id": its id), latest first
 */
public class WallpaperCategoriesListActivity extends BackToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.wallpaper_categories_list_activity);
        getSupportActionBar().setTitle(getIntent().getStringExtra("categories"));
        if (savedInstanceState == null) {
            Fragment fragment = OnlineWallpaperFragment.newInstance(0);
            fragment.getArguments().putString(OnlineWallpaperFragment.ARG_CATEGORY, getIntent().getStringExtra("id"));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4: back from the wallpaper detail, where the wallpaper's favourite mark may have changed
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (requestCode == 4 && fragment instanceof OnlineWallpaperFragment) {
            ((OnlineWallpaperFragment) fragment).refresh();
        }
    }
}
