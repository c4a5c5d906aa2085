package com.zenrinor.launcher.theme;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * the view holder the theme and wallpaper lists' rows extend
 */
public class ThemeViewHolder extends RecyclerView.ViewHolder {

    public ThemeViewHolder(View itemView) {
        super(itemView);
    }
}
