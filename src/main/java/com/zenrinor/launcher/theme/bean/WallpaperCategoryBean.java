/*
 * Plain field holder filled from one entry of the service's categories answer.
 */
package com.zenrinor.launcher.theme.bean;

/**
 * one category of the wallpaper service: its id, its name and its icon
 */
public class WallpaperCategoryBean {
    public String id;
    public String category;
    public String iconUrl;
}
