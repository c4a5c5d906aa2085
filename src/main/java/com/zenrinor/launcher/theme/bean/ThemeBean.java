package com.zenrinor.launcher.theme.bean;

/**
 * a theme of the theme service: an icon pack's fields plus its cover, author, logo, image and tag
 */
public class ThemeBean extends IconPackBean {
    public String themeCover;
    public String author;
    public String logo;
    public String img;
    public String tag;
}
