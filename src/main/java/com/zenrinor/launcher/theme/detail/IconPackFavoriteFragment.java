/*
 * Shows the user's favorite icon packs in a two-column grid and opens the detail screen when a
 * pack's image is tapped. onCreate caches the display metrics and the ThemeManager, and
 * onCreateView builds the RecyclerView with a FavoriteAdapter. onResume reloads favorites from
 * ThemeManager every time the fragment resumes, then refreshes the adapter and the empty-state
 * view. The adapter reads the shared favoriteList field directly, so assigning that field and
 * calling notifyDataSetChanged is what changes the grid.
 */
package com.zenrinor.launcher.theme.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.data.ThemeManager;
import com.zenrinor.launcher.theme.iconpack.IconPackDetailActivity;
import com.zenrinor.launcher.theme.loader.IconPackLoader;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.ArrayList;
import java.util.List;

public class IconPackFavoriteFragment extends BaseFragment {

    private ThemeManager themeManager;
    /**
     * Starts as an empty list so getItemCount has something to count before onResume assigns the
     * real favorites.
     */
    private List<IconPackBean> favoriteList = new ArrayList<>();
    private FavoriteAdapter adapter;
    /**
     * Cached in onCreate; bindHolder uses it to convert dp sizes and to read the screen width for
     * generated previews.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Shown only when onResume finds no favorites, and hidden otherwise.
     */
    private View emptyView;

    public IconPackFavoriteFragment() {
    }

    public static IconPackFavoriteFragment newInstance() {
        return new IconPackFavoriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        displayMetrics = getResources().getDisplayMetrics();
        themeManager = ThemeManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.icon_pack_favorite_fragment, null);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        adapter = new FavoriteAdapter();
        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.empty_list);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The field is reassigned rather than filled, which works because the adapter reads
        // favoriteList on every call and so sees the new list after notifyDataSetChanged.
        favoriteList = themeManager.getFavorites();
        adapter.notifyDataSetChanged();
        if (favoriteList == null || favoriteList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // The screen view is sent only when the menu becomes visible, not when it is hidden.
        if (menuVisible) {
            Analytics.sendScreenView("theme_favorite_list_page");
        }
    }

    static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public FavoriteViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.niv_one);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    class FavoriteAdapter extends RecyclerView.Adapter<FavoriteViewHolder> {

        @Override
        public long getItemId(int position) {
            // The item id is simply the position, so it changes whenever the order of favorites
            // changes.
            return position;
        }

        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FavoriteViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return favoriteList.size();
        }

        public FavoriteViewHolder createHolder(ViewGroup parent, int viewType) {

            return new FavoriteViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.theme_favorite_item, parent, false));
        }

        /**
         * The image source is chosen in priority order: a non-empty local thumbnail path, then the
         * first remote thumbnail, and otherwise a bitmap rendered from the pack itself. For
         * example, a pack with an empty local path and thumbnails [a, b] loads a through Glide.
         */
        public void bindHolder(FavoriteViewHolder holder, int position) {
            final IconPackBean iconPack = favoriteList.get(position);
            if (!TextUtils.isEmpty(iconPack.thumbnailLocalPath)) {
                Glide.with(getContext())
                        .load(iconPack.thumbnailLocalPath)
                        .into(holder.iconView);

            } else if (iconPack.thumbnails != null && iconPack.thumbnails.size() > 0) {
                Glide.with(getContext())
                        .load(iconPack.thumbnails.get(0))
                        .into(holder.iconView);

            } else {
                // No thumbnail available, so render a preview from the icon pack itself
                Bitmap icon = IconPackLoader.createPreviewBitmap(getContext(), iconPack.pkgName, BitmapUtils.dpToPx(72, displayMetrics), displayMetrics.widthPixels / 2, BitmapUtils.dpToPx(320, displayMetrics));

                // The preview is built synchronously during binding, from 72 dp, half the screen
                // width and 320 dp, all converted to pixels with the cached metrics.
                holder.iconView.setImageBitmap(icon);
            }

            holder.titleView.setText(iconPack.title);

            // Only the image view is clickable, not the whole item. The listener captures the
            // final iconPack bound at this position.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), IconPackDetailActivity.class);
                    // The detail activity receives the package name and a detailFrom of 1, not the
                    // bean itself.
                    intent.putExtra("detailFrom", 1);
                    intent.putExtra("pkgName", iconPack.pkgName);
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
