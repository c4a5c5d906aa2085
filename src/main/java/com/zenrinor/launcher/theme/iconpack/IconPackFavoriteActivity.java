/*
 * Hosts IconPackFavoriteFragment under a toolbar titled with the favourites string.
 */
package com.zenrinor.launcher.theme.iconpack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zenrinor.launcher.theme.detail.IconPackFavoriteFragment;
import com.zenrinor.theme.clash_of_kings.R;

/**
 * the favourite icon packs
 */
public class IconPackFavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_categories_list_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.icon_pack_favorites_title);
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, IconPackFavoriteFragment.newInstance()).commit();
        }
    }
}
