package com.zenrinor.launcher.theme.bean;

/**
 * one wallpaper of the wallpaper service, or a theme's own wallpaper kept as a favourite
 */
public class WallpaperBean {
    public String id;
    public String title;
    public String thumbnailImage;
    public String maxImage;
    public int downloadCount;
    public boolean isThemeWallpaper;
}
