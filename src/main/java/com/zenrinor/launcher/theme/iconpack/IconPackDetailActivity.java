/*
 * Shows the detail screen of one icon pack, looked up first among the stored icon pack entries and
 * then in the installed package itself. When neither gives a bean, the activity logs and finishes
 * before touching the toolbar. The bean is handed to a ThemeDetailFragment together with the
 * detailFrom extra, which is 0 when absent.
 */
package com.zenrinor.launcher.theme.iconpack;

import android.os.Bundle;
import android.util.Log;

import com.zenrinor.launcher.theme.BackToolbarActivity;
import com.zenrinor.launcher.theme.IconPackThemeModel;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.data.ThemeManager;
import com.zenrinor.launcher.theme.detail.ThemeDetailFragment;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.ArrayList;

/**
 * one icon pack (extras "pkgName", "detailFrom"): a favourite or downloaded one, else read from
 * the pack on the device
 */
public class IconPackDetailActivity extends BackToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.wallpaper_categories_list_activity);
        String pkgName = getIntent().getStringExtra("pkgName");
        // Stored entries are tried before the package, so a saved entry's thumbnails and favourite
        // flag take precedence.
        IconPackBean iconPack = ThemeManager.getInstance(this).findBean(null, pkgName);
        if (iconPack == null) {
            iconPack = fromPackage(pkgName);
        }
        if (iconPack == null) {
            Log.d("IconPackDetailActivity", "no icon pack " + pkgName);
            finish();
            return;
        }
        getSupportActionBar().setTitle(iconPack.title);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    ThemeDetailFragment.newInstance(getIntent().getIntExtra("detailFrom", 0), iconPack)).commit();
        }
    }

    /**
     * a pack on the device, its preview file as its one thumbnail; null when it can't be read
     */
    private IconPackBean fromPackage(String pkgName) {
        try {
            IconPackThemeModel model = new IconPackThemeModel(this, pkgName, "theme_type_icon_pack", true);
            IconPackBean iconPack = model.getIconPackBean();
            // Without a preview path, the thumbnails stay as the model's bean has them.
            if (model.getPreviewPath() != null) {
                iconPack.thumbnails = new ArrayList<String>();
                iconPack.thumbnails.add(model.getPreviewPath());
            }
            // The flag comes from the stored favourites, because a bean built from the package has
            // no record of them.
            iconPack.isFavorite = ThemeManager.getInstance(this).isFavorite(pkgName);
            return iconPack;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
