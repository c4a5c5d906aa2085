/*
 * Lists the live wallpaper services installed on the device in a RecyclerView. loadData must be
 * called to fill it: it asks the package manager for services answering WallpaperService's
 * interface and refreshes the view. Each bound row shows the service's icon and label and, when
 * tapped, asks the system to open its live wallpaper chooser set to that service.
 */
package com.zenrinor.launcher.theme.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.ArrayList;
import java.util.List;

/**
 * the live wallpapers installed on the device; a tap opens the system's live wallpaper chooser
 * for one
 */
public class LiveWallpaperAdapter extends RecyclerView.Adapter<LiveWallpaperAdapter.LiveWallpaperViewHolder> {

    private final Activity activity;

    /**
     * Empty until loadData runs, so a new adapter shows no rows.
     */
    private final List<ResolveInfo> wallpapers = new ArrayList<>();

    public LiveWallpaperAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * the services that answer WallpaperService's intent
     */
    public void loadData() {
        // Cleared first so a second loadData replaces the rows instead of appending duplicates.
        wallpapers.clear();
        wallpapers.addAll(activity.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public LiveWallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LiveWallpaperViewHolder(LayoutInflater.from(activity).inflate(R.layout.wallpaper_live_wallpaper_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LiveWallpaperViewHolder holder, int position) {
        // Final so the click listener below captures this row's service.
        final ResolveInfo info = wallpapers.get(position);
        PackageManager pm = activity.getPackageManager();
        // Icon and label are loaded from the package manager on every bind, not kept in the list.
        holder.icon.setImageDrawable(info.loadIcon(pm));
        holder.title.setText(info.loadLabel(pm));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                // The component is built from the resolved service's package and class name, which
                // the chooser reads from EXTRA_LIVE_WALLPAPER_COMPONENT to select it.
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
                BitmapUtils.startActivitySafely(activity, intent);
            }
        });
    }

    class LiveWallpaperViewHolder extends ThemeViewHolder {

        ImageView icon;
        TextView title;

        LiveWallpaperViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.live_wallpaper_icon);
            title = (TextView) itemView.findViewById(R.id.live_wallpaper_title);
        }
    }
}
