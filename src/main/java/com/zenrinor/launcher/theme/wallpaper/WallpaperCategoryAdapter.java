/*
 * Shows wallpaper categories in a RecyclerView, two to a row. getItemCount turns the category
 * count into a row count, and onBindViewHolder hands each row to bindCategoryViewHolder, which
 * maps the row and column to an index in the shared list. Each filled cell loads its icon with
 * Glide, shows the category name and, when tapped, opens WallpaperCategoriesListActivity for that
 * category. The list is held by reference, so changes to it show only after the RecyclerView
 * rebinds its rows.
 */
package com.zenrinor.launcher.theme.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.WallpaperCategoriesListActivity;
import com.zenrinor.launcher.theme.bean.WallpaperCategoryBean;
import com.zenrinor.launcher.theme.manager.FavoriteManager;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperCategoryAdapter extends RecyclerView.Adapter<WallpaperCategoryAdapter.CategoryViewHolder> {

    private final Context context;
    private Fragment fragment;
    private List<WallpaperCategoryBean> categories;
    private String tag;
    private FavoriteManager favoriteManager;
    /**
     * Cells per row. CategoryViewHolder finds exactly two icons and two titles, and the bind loop
     * indexes those lists by column, so this must not exceed two.
     */
    private int columnCount = 2;
    /**
     * Row height in dp, turned into pixels with the screen's display metrics each time a row
     * holder is made.
     */
    private final float itemHeightDp = 92f;

    public WallpaperCategoryAdapter(Fragment fragment, String tag, List<WallpaperCategoryBean> categories) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.categories = categories;
        this.tag = tag;
        favoriteManager = FavoriteManager.getInstance(context);
    }

    @Override public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.wallpaper_category_recycler_item, parent, false));
    }

    public void bindCategoryViewHolder(CategoryViewHolder holder, int position) {
        // Each row shows columnCount categories side by side.
        for (int i = 0 ; i < columnCount ; i++) {
            // Flattens row and column into a list index: row 2, column 1 gives 2 * 2 + 1 = 5.
            final int realPosition = position * columnCount + i;
            // A cell with no category (the last row's second, for an odd count) is hidden and
            // opens nothing, or a recycled row would show and open an earlier category there.
            ((View) holder.icons.get(i).getParent()).setVisibility(realPosition < categories.size() ? View.VISIBLE : View.INVISIBLE);
            if (realPosition >= categories.size()) {
                holder.icons.get(i).setOnClickListener(null);
                // Once one index is past the end, every later index in the row is too, so the loop
                // stops here.
                break;
            }

            // Final so the click listener below keeps this row's category even after the loop
            // moves on.
            final WallpaperCategoryBean item = categories.get(realPosition);

            ImageView imageView = holder.icons.get(i);
            // An empty or null URL skips the load and clears the image and any load a recycled
            // view still holds.
            if (!TextUtils.isEmpty(item.iconUrl)) {
                Glide.with(context).load(item.iconUrl).into(imageView);
            } else {
                Glide.clear(imageView);
                imageView.setImageDrawable(null);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {

                    Intent intent = new Intent(context, WallpaperCategoriesListActivity.class);
                    // The activity gets detailFrom 0, the category name and the category id. Each
                    // bind sets a fresh listener, so a recycled cell opens its new category, not
                    // the old one.
                    intent.putExtra("detailFrom", 0);
                    intent.putExtra("categories", item.category);
                    intent.putExtra("id", item.id);

                    // The fragment's activity is read at click time, not at bind time.
                    BitmapUtils.startActivitySafely(fragment.getActivity(), intent);
                }
            });
            // The category name serves both as the cell's title and as the "categories" extra
            // above.
            holder.titles.get(i).setText(item.category);
        }
    }

    @Override public int getItemCount() {
        // Counts rows, not categories, rounding up: 6 categories give 3 rows, and 5 give 3 too,
        // the last row showing one. A null list gives no rows.
        return categories != null ? (categories.size() + columnCount - 1) / columnCount : 0;
    }

    @Override public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindCategoryViewHolder(holder, position);
    }

    /**
     * Not static, so it can read the adapter's context and itemHeightDp.
     */
    class CategoryViewHolder extends ThemeViewHolder {

        public ArrayList<ImageView> icons = new ArrayList<>();
        public ArrayList<TextView> titles = new ArrayList<>();

        public CategoryViewHolder(View itemView) {
            super(itemView);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Each row spans the full screen width, and its height is itemHeightDp in pixels.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, BitmapUtils.dpToPx(itemHeightDp, metrics)));
            // Index 0 is the left cell and index 1 the right, matching column i in the bind loop.
            icons.add((ImageView) itemView.findViewById(R.id.niv_one));
            icons.add((ImageView) itemView.findViewById(R.id.niv_two));
            titles.add((TextView) itemView.findViewById(R.id.wallpaper_category_one));
            titles.add((TextView) itemView.findViewById(R.id.wallpaper_category_two));
        }
    }
}
