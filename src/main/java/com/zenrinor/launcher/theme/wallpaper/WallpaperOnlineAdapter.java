/*
 * Shows online wallpaper thumbnails in a RecyclerView, two to a row, and also builds native ad
 * rows through NativeAdAdapterCallback. getItemCount turns the wallpaper count into a row count,
 * onCreateViewHolder and onBindViewHolder build and bind only wallpaper rows, and
 * bindWallpaperViewHolder maps each row and column to a list index. Each filled cell loads its
 * thumbnail through Volley's NetworkImageView, shows a favorite mark taken from FavoriteManager
 * and, when tapped, starts WallpaperDetailActivity for a result. createAdViewHolder and
 * bindAdViewHolder make and fill an ad row from a FacebookNativeAdBean; they are reached through
 * the callback interface, not from this class's own row methods.
 */
package com.zenrinor.launcher.theme.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.WallpaperDetailActivity;
import com.zenrinor.launcher.theme.ad.NativeAdAdapterCallback;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.manager.FavoriteManager;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.theme.clash_of_kings.R;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class WallpaperOnlineAdapter extends RecyclerView.Adapter
        implements NativeAdAdapterCallback{

    private final Context context;
    private Fragment fragment;
    private List<WallpaperBean> wallpapers;
    private String tag;
    private FavoriteManager favoriteManager;
    private int columnCount = 2;

    public WallpaperOnlineAdapter(Fragment fragment, String tag, List<WallpaperBean> wallpapers) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.wallpapers = wallpapers;
        this.tag = tag;
        favoriteManager = FavoriteManager.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent) {
        // Ad rows use their own layout, separate from the two-cell wallpaper row.
        return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.wallpaper_online_recycler_ad_item, parent, false));
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, FacebookNativeAdBean facebookNativeAdBean) {
        AdViewHolder adHolder = (AdViewHolder) holder;
        ImageView coverImage = adHolder.coverImage;
        adHolder.titleView.setText(facebookNativeAdBean.title);
        adHolder.ctaView.setText(facebookNativeAdBean.actionBtnText);
        // Registers the cover image's parent, not just the image, so the native ad handles taps on
        // that whole container.
        facebookNativeAdBean.nativeAd.registerViewForInteraction((View) coverImage.getParent());
        // The cover is loaded after registration; the title and button text are set first, from
        // the same bean.
        Glide.with(context).load(facebookNativeAdBean.coverImgUrl).into(coverImage);
    }

    /**
     * viewType is ignored, so every row made here is a wallpaper row.
     */
    public WallpaperViewHolder createWallpaperViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(LayoutInflater.from(context).inflate(R.layout.wallpaper_online_recycler_item, parent, false));
    }

    public void bindWallpaperViewHolder(WallpaperViewHolder holder, int position) {
        // Each row shows columnCount wallpapers side by side.
        for (int i = 0 ; i < columnCount ; i++) {
            // Flattens row and column into a list index: row 3, column 0 gives 3 * 2 + 0 = 6.
            final int realPosition = position * columnCount + i;
            // A cell with no wallpaper (the last row's second, for an odd count) is hidden and
            // opens nothing, or a recycled row would show and open an earlier wallpaper there.
            ((View) holder.thumbnails.get(i).getParent()).setVisibility(realPosition < wallpapers.size() ? View.VISIBLE : View.INVISIBLE);
            if (realPosition >= wallpapers.size()) {
                holder.thumbnails.get(i).setOnClickListener(null);
                // Once one index is past the end, every later index in the row is too, so the loop
                // stops.
                break;
            }

            // Final so the click listener keeps this row's wallpaper after the loop moves on.
            final WallpaperBean wallpaper = wallpapers.get(realPosition);

            NetworkImageView imageView = holder.thumbnails.get(i);

            // Each bind sets the URL again, so a recycled view switches to its new wallpaper's
            // thumbnail.
            imageView.setImageUrl(wallpaper.thumbnailImage, ImageLoaderHelper.getImageLoader());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Intent intent = new Intent(context, WallpaperDetailActivity.class);
                    intent.putExtra("detailFrom", 0);
                    intent.putExtra("tag", tag);
                    // The detail screen gets detailFrom 0, this adapter's tag and the wallpaper
                    // id.
                    intent.putExtra("wallpaperId", wallpaper.id);

                    // Started for a result with request code 4, so the code handling that result
                    // must match on 4.
                    BitmapUtils.startActivityForResultSafely(fragment.getActivity(), intent, 4);
                }
            });

            ImageView favoriteIcon = holder.favoriteIcons.get(i);
            // Favorite state is read on every bind, so a change in FavoriteManager shows once the
            // row is rebound.
            if (favoriteManager.isFavorite(wallpaper.id)) {
                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                favoriteIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override public int getItemCount() {
        // Counts rows, not wallpapers, rounding up: 8 wallpapers give 4 rows, and 7 give 4 too,
        // the last row showing one. A null list gives no rows.
        return wallpapers != null ? (wallpapers.size() + columnCount - 1) / columnCount : 0;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder from onCreateViewHolder is a WallpaperViewHolder, so this cast holds; an
        // AdViewHolder passed here would throw ClassCastException.
        bindWallpaperViewHolder((WallpaperViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWallpaperViewHolder(parent, viewType);
    }

    /**
     * Holds the cover, title and call-to-action views that bindAdViewHolder fills.
     */
    class AdViewHolder extends ThemeViewHolder {

        public ImageView coverImage;
        public TextView titleView;
        public TextView ctaView;
        public AdViewHolder(View itemView) {
            super(itemView);
            this.coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
            this.titleView = (TextView) itemView.findViewById(R.id.title_for_ad);
            this.ctaView = (TextView) itemView.findViewById(R.id.native_ad_call_to_action);
        }
    }

    class WallpaperViewHolder extends ThemeViewHolder {


        /**
         * Index 0 is the left cell and index 1 the right, matching column i in the bind loop;
         * favoriteIcons follows the same order.
         */
        public ArrayList<NetworkImageView> thumbnails = new ArrayList<>();
        public ArrayList<ImageView> favoriteIcons = new ArrayList<>();

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            thumbnails.add((NetworkImageView) itemView.findViewById(R.id.niv_one));
            thumbnails.add((NetworkImageView) itemView.findViewById(R.id.niv_two));
            favoriteIcons.add((ImageView) itemView.findViewById(R.id.ic_favorite_one));
            favoriteIcons.add((ImageView) itemView.findViewById(R.id.ic_favorite_two));
        }
    }
}
