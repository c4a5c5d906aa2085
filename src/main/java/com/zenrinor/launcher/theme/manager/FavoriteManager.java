/*
 * Keeps favourite wallpapers as image files named after their ids in a private folder, with their
 * list stored as a JSON array beside them. The single instance loads that array once in its
 * constructor; after that the in-memory list is what isFavorite, saveWallpaper and removeWallpaper
 * work on, and every change rewrites the whole file through saveList. The public methods are
 * synchronized on the instance, so the list and the file change together one caller at a time.
 */
package com.zenrinor.launcher.theme.manager;

import android.content.Context;
import android.util.Log;

import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * the favourite wallpapers: each one's image file in the app's favorites folder, and their list,
 * newest first, kept as JSON beside them
 */
public class FavoriteManager {

    private static final String LIST_FILE = "favorites.json";

    private static FavoriteManager instance;

    private final Context context;

    private final File folder;

    /**
     * Newest first: saveWallpaper always inserts at index 0, and saveList writes the file in the
     * same order.
     */
    private final List<WallpaperBean> wallpapers = new ArrayList<>();

    private FavoriteManager(Context context) {
        this.context = context.getApplicationContext();
        folder = new File(this.context.getFilesDir(), "favorite_wallpapers");
        File list = new File(folder, LIST_FILE);
        if (list.isFile()) {
            try {
                // A read or parse error stops the loop, so the list keeps the entries parsed
                // before the bad one and the error is only logged.
                JSONArray array = new JSONArray(read(list));
                for (int i = 0; i < array.length(); i++) {
                    wallpapers.add(parseWallpaperBean(this.context, array.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                Log.d("FavoriteManager", "cannot read " + list + ": " + e.getMessage());
            }
        }
    }

    /**
     * the instance of the context's application, made on first use
     */
    public static synchronized FavoriteManager getInstance(Context context) {
        // An instance made for another application context is replaced, which reloads the list
        // from disk.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FavoriteManager(context);
        }
        return instance;
    }

    /**
     * a wallpaper as the wallpaper service describes it; its id is required, an image it lacks is
     * null
     */
    public static WallpaperBean parseWallpaperBean(Context context, JSONObject json) throws JSONException {
        WallpaperBean bean = new WallpaperBean();
        bean.id = json.getString("id");
        bean.title = json.optString("title");
        // isNull is true for a missing key as well as an explicit null, and saveList's put drops
        // keys whose value is null, so an absent image comes back as null after a save and reload.
        bean.thumbnailImage = json.isNull("thumbnailImage") ? null : json.getString("thumbnailImage");
        bean.maxImage = json.isNull("maxImage") ? null : json.getString("maxImage");
        bean.downloadCount = json.optInt("downloadCount");
        bean.isThemeWallpaper = json.optBoolean("isThemeWallpaper");
        return bean;
    }

    public synchronized boolean isFavorite(String id) {
        return indexOf(id) >= 0;
    }

    /**
     * writes the image to the wallpaper's file and puts the wallpaper first in the list; the
     * stream is closed
     */
    public synchronized void saveWallpaper(InputStream image, WallpaperBean wallpaper) {
        // If the image can't be written the list is left as it was, so no entry is added without
        // its image file being written.
        if (FileUtils.writeToFile(image, folder.getPath(), wallpaper.id + ".jpg") == null) {
            return;
        }
        // Saving an id that is already listed moves it to the front instead of adding a duplicate;
        // for [a, b, c], saving b gives [b, a, c].
        int index = indexOf(wallpaper.id);
        if (index >= 0) {
            wallpapers.remove(index);
        }
        wallpapers.add(0, wallpaper);
        saveList();
    }

    /**
     * deletes the wallpaper's file and takes it off the list
     */
    public synchronized void removeWallpaper(String id) {
        // The file is deleted whether or not the id is listed, and the JSON is rewritten only when
        // an entry was actually removed.
        new File(folder, id + ".jpg").delete();
        int index = indexOf(id);
        if (index >= 0) {
            wallpapers.remove(index);
            saveList();
        }
    }

    private int indexOf(String id) {
        for (int i = 0; i < wallpapers.size(); i++) {
            if (wallpapers.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void saveList() {
        JSONArray array = new JSONArray();
        try {
            for (WallpaperBean bean : wallpapers) {
                array.put(new JSONObject().put("id", bean.id).put("title", bean.title)
                        .put("thumbnailImage", bean.thumbnailImage).put("maxImage", bean.maxImage)
                        .put("downloadCount", bean.downloadCount).put("isThemeWallpaper", bean.isThemeWallpaper));
            }
        } catch (JSONException e) {
            Log.d("FavoriteManager", "saveList: " + e.getMessage());
            return;
        }
        // Written through FileUtils, which makes the folder when missing; a failed write is only
        // logged there and the result is not checked here.
        FileUtils.writeToFile(new ByteArrayInputStream(array.toString().getBytes(StandardCharsets.UTF_8)),
                folder.getPath(), LIST_FILE);
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Sized from the file's length; the loop covers reads that return fewer bytes, and if
            // the stream ends early at -1 only the bytes read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
