package com.zenrinor.launcher.theme.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * an icon pack: as the theme service describes it (title, links, thumbnails), and what
 * IconPackLoader reads from the pack itself (name, preview ids, icon map, icon scale)
 */
public class IconPackBean implements Serializable {
    public String pkgName;
    public String title;
    public String summary;
    public String gpUrl;
    public String zipUrl;
    public String downloadNum;
    public ArrayList<String> thumbnails;
    public boolean isFavorite;
    /** the first thumbnail saved on the device, once favourited */
    public String thumbnailLocalPath;

    public String themeName;
    public ArrayList<Integer> themePreviews;
    /** drawable ids by ComponentName.flattenToString() */
    public HashMap<String, Integer> customIconResourceMap = new HashMap<String, Integer>();
    /** the appfilter's scale factor as written, or null */
    public String factorStr;
}
