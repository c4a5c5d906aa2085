/*
 * Keeps per-kind lists of IconPackBean objects in memory and mirrors each one to a Java-serialized
 * file named kind_name in the app's files folder, so this themes instance writes themes_favorites
 * while the icon pack subclass writes iconpacks_favorites. The favourites and downloaded lists are
 * read once at construction and rewritten whole after every change. Tagged list files are only
 * written by saveThemes and are read fresh on every findBean. The methods that touch stored lists
 * are synchronized on the instance, so a list and its file change together.
 */
package com.zenrinor.launcher.theme.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.util.ImageLoaderHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * the online themes the user met: favourites (with their first thumbnail saved as a file),
 * downloaded ones and the lists fetched from the theme service by tag, each kept as a file in the
 * app's files folder; data.ThemeManager keeps icon packs the same way
 */
public class ThemeDataManager {

    /**
     * One shared instance for themes; ThemeManager keeps its own static field, so the two
     * singletons never replace each other.
     */
    private static ThemeDataManager instance;

    /**
     * Always the application context, so the long-lived singleton never holds an activity;
     * getInstance compares against it to decide whether to rebuild.
     */
    protected final Context context;

    /**
     * Prefix of every storage file name; for example "themes" with "downloaded" gives the file
     * themes_downloaded.
     */
    private final String kind;

    /**
     * Folder that holds one saved thumbnail PNG per package.
     */
    private final String thumbnailDir;

    /**
     * Newest first, because put inserts at index 0 and keeps at most one entry per pkgName.
     */
    private final ArrayList<IconPackBean> favorites;

    private final ArrayList<IconPackBean> downloaded;

    /**
     * Both lists are read before any caller can see the object; a missing or unreadable file gives
     * an empty list.
     */
    protected ThemeDataManager(Context context, String kind, String thumbnailDir) {
        this.context = context.getApplicationContext();
        this.kind = kind;
        this.thumbnailDir = thumbnailDir;
        favorites = read("favorites");
        downloaded = read("downloaded");
    }

    public static synchronized ThemeDataManager getInstance(Context context) {
        // A new instance is built only on first use or when a different application context
        // arrives, and building re-reads both lists from disk.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ThemeDataManager(context, "themes", LauncherConfig.ThemePaths.themePreviewDir);
        }
        return instance;
    }

    public synchronized boolean isFavorite(String pkgName) {
        return indexOf(favorites, pkgName) >= 0;
    }

    public synchronized List<IconPackBean> getFavorites() {
        // Copies the list but not the beans: callers can iterate without the lock, yet changing an
        // entry's fields still changes the stored object.
        return new ArrayList<IconPackBean>(favorites);
    }

    public synchronized void addFavorite(IconPackBean bean) {
        // An existing entry for the same package is replaced and moved to the front, then the
        // whole favourites file is rewritten.
        put(favorites, bean);
        write("favorites", favorites);
    }

    /**
     * takes the bean off the favourites, with deleteThumbnail also its saved thumbnail file
     */
    public synchronized void removeFavorite(IconPackBean bean, boolean deleteThumbnail) {
        // The entry is found by package name, so the bean passed in need not be the stored object.
        int index = indexOf(favorites, bean.pkgName);
        if (index >= 0) {
            favorites.remove(index);
            write("favorites", favorites);
        }
        // The thumbnail file is deleted even when the package was not a favourite; when no file
        // exists, delete returns false and nothing else happens.
        if (deleteThumbnail) {
            getThumbnailFile(bean.pkgName).delete();
            bean.thumbnailLocalPath = null;
        }
    }

    public synchronized void markDownloaded(IconPackBean bean) {
        put(downloaded, bean);
        write("downloaded", downloaded);
    }

    /**
     * writes the bitmap as the bean's thumbnail file and records its path on the bean and its
     * favourite entry
     */
    public synchronized void saveThumbnail(IconPackBean bean, Bitmap bitmap) throws IOException {
        File file = getThumbnailFile(bean.pkgName);
        // Creates the preview folder on the first save; an existing folder is left as it is.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // The path is recorded only after the stream was opened and closed without an exception,
        // so a failed write leaves the bean unchanged.
        bean.thumbnailLocalPath = file.getPath();
        // The caller's bean may be a separate object, so the stored favourite gets the path too;
        // the downloaded entry is not updated.
        int index = indexOf(favorites, bean.pkgName);
        if (index >= 0) {
            favorites.get(index).thumbnailLocalPath = file.getPath();
            write("favorites", favorites);
        }
    }

    /**
     * gives the package's favourite and downloaded entries these thumbnails
     */
    public synchronized void saveThumbnails(String pkgName, ArrayList<String> thumbnails) {
        // Both entries receive the same list object, so a later change to that list shows in each.
        for (ArrayList<IconPackBean> list : new ArrayList[]{favorites, downloaded}) {
            int index = indexOf(list, pkgName);
            if (index >= 0) {
                list.get(index).thumbnails = thumbnails;
            }
        }
        // Both files are rewritten even when neither list held the package.
        write("favorites", favorites);
        write("downloaded", downloaded);
    }

    public synchronized void saveThemes(String tag, ArrayList<? extends IconPackBean> themes) {
        // Copies into an ArrayList<IconPackBean> to match write's parameter type; the file
        // kind_list_<tag>, for example themes_list_hot, is replaced whole on each call.
        write("list_" + tag, new ArrayList<IconPackBean>(themes));
    }

    /**
     * the package's entry in the list saved under the tag, else among the favourites, else among
     * the downloaded; null when none has it
     */
    public synchronized IconPackBean findBean(String tag, String pkgName) {
        // The tag's list is deserialized afresh on every call, so its beans are new objects, while
        // favourites and downloaded are the live stored lists. The lookup order decides which copy
        // is returned when a package appears in several lists.
        for (ArrayList<IconPackBean> list : new ArrayList[]{read("list_" + tag), favorites, downloaded}) {
            int index = indexOf(list, pkgName);
            if (index >= 0) {
                IconPackBean bean = list.get(index);
                // isFavorite re-enters the lock this thread already holds, which Java monitors
                // allow; the flag is set on whichever copy is returned.
                bean.isFavorite = isFavorite(pkgName);
                return bean;
            }
        }
        return null;
    }

    /**
     * asks the theme service at url for themes (the params as the JSON body), tagged with
     * requestTag in the request queue
     */
    public void requestThemes(int method, String requestTag, String url, JSONObject params,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Not synchronized, because it touches no stored list. The tag lets the caller cancel this
        // request together with others carrying the same tag in the shared queue.
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, listener, errorListener);
        request.setTag(requestTag);
        ImageLoaderHelper.getInstance(context).addToRequestQueue(request);
    }

    private File getThumbnailFile(String pkgName) {
        // For example, package com.a.b gives <thumbnailDir>/com.a.b_thumbnail.png.
        return new File(thumbnailDir, pkgName + "_thumbnail.png");
    }

    /**
     * Linear search for an exact pkgName match; returns -1 when no entry has it.
     */
    private static int indexOf(List<IconPackBean> list, String pkgName) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).pkgName.equals(pkgName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: list [A, B, C] and a new bean B' for B's package give [B', A, C]; the old B object
     * is dropped together with any thumbnail path it held.
     */
    private static void put(ArrayList<IconPackBean> list, IconPackBean bean) {
        int index = indexOf(list, bean.pkgName);
        if (index >= 0) {
            list.remove(index);
        }
        list.add(0, bean);
    }

    /**
     * A missing file and an unreadable one both yield an empty list, and in the second case the
     * next write overwrites the bad file. The cast is unchecked, so element types are not verified
     * here.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<IconPackBean> read(String name) {
        File file = new File(context.getFilesDir(), kind + "_" + name);
        if (file.isFile()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    return (ArrayList<IconPackBean>) in.readObject();
                } finally {
                    in.close();
                }
            } catch (IOException | ClassNotFoundException e) {
                Log.d("ThemeDataManager", "cannot read " + file + ": " + e.getMessage());
            }
        }
        return new ArrayList<IconPackBean>();
    }

    private void write(String name, ArrayList<IconPackBean> list) {
        try {
            // The file is truncated and rewritten whole. writeObject needs the beans to be
            // Serializable, and any IOException is only logged, so the in-memory list stays
            // changed even when its file could not be updated.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), kind + "_" + name)));
            try {
                out.writeObject(list);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.d("ThemeDataManager", "cannot write " + name + ": " + e.getMessage());
        }
    }
}
