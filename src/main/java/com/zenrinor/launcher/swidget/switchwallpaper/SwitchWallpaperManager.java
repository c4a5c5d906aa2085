/*
 * Fetches a random wallpaper description from a remote service with Volley, downloads its large
 * image and applies it as the device wallpaper on a background thread, reporting results to one
 * registered RandomWallpaperCallback. loadWallPaperInfo or updateWallpaper starts the chain: the
 * JSON reply is parsed into a WallpaperBean, its maxImage URL is fetched as an RGB_565 bitmap, and
 * switchWallpaperByThread saves and applies it. When the listener is a SwitchWallPaperLayout, the
 * outgoing wallpaper is backed up first so changeBack can restore it. The singleton keeps the
 * latest bean and the two cache files, which saveWallpaperToLocal reads to store the current image
 * as a favorite.
 */
package com.zenrinor.launcher.swidget.switchwallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.manager.FavoriteManager;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.launcher.util.WallpaperSetter;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.theme.clash_of_kings.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SwitchWallpaperManager {

    public static final String URL = "http://images.example/media/images/image/Nonex1280/5/13405.jpg";
    /**
     * Endpoint that returns one random wallpaper as JSON; loadWallPaperInfo appends a timestamp
     * query to it.
     */
    private static final String RANDOM_WALLPAPER_URL = "http://wallpaper-service.example/v1/wallpapers/random";

    /**
     * Folder name handed to FileUtils.saveBitmap for both cached images; the two file names below
     * keep the backup of the old wallpaper and the newly applied image in separate files.
     */
    public static final String CACHE_PATH = "/switchwallpaper";
    private static final String LAST_WALLPAPER = "last_wallpaper.jpg";
    private static final String CURRENT_BITMAP = "current_bitmap.jpg";
    /**
     * Serves as both the Volley tag on the JSON and image requests, which is what
     * cancelLastRequest passes on, and the log tag.
     */
    private static final String DOWNLOAD_TAG = "loadWallPaper";

    /**
     * Shared by both requests: a 2500 ms first timeout, one retry and a backoff multiplier of 2,
     * so the retry gets 2500 + 2500 × 2 = 7500 ms.
     */
    private static RetryPolicy mLoadRetryPolicy = new DefaultRetryPolicy(2500, 1, 2f);
    /**
     * Created on the first getInstance call and kept afterwards; all the state below lives on this
     * one instance.
     */
    private static SwitchWallpaperManager sInstance;
    /**
     * Bean from the latest random-wallpaper reply, read by saveWallpaperToLocal together with
     * mCurWallpaperPath.
     */
    private WallpaperBean mWallpaperBean;

    /**
     * Backup of the wallpaper replaced by a switch; written only for a SwitchWallPaperLayout
     * listener and read by changeBack.
     */
    private File mLastWallpaperPath;
    /**
     * File the latest downloaded image was written to and applied from; saveWallpaperToLocal reads
     * it.
     */
    private File mCurWallpaperPath;
    /**
     * Single listener; setting a new one replaces the old, and every callback is skipped while it
     * is null. Callbacks come from the Volley listeners or from the background switching thread.
     */
    private RandomWallpaperCallback mSwitchWallpaperListener;
    /**
     * True while a worker thread saves or applies a wallpaper; the network steps before a switch
     * do not set it.
     */
    private boolean isWallpaperSwitching = false;

    public static SwitchWallpaperManager getInstance() {
        if (null == sInstance) {
            sInstance = new SwitchWallpaperManager();
        }
        return sInstance;
    }

    /**
     * 拉起随机壁纸的回调
     * update wallpaper callback
     */
    public interface RandomWallpaperCallback {
        /**
         * The only call here passes true, and the bitmap is recycled right after that call
         * returns.
         */
        void onChangeSuccess(boolean isRecycle);

        void onChangeFailed(String error);
    }

    /**
     * 取消此前的请求
     * cancel last request
     */
    public void cancelLastRequest() {
        // Passes DOWNLOAD_TAG, the tag set on both requests built here, to the helper's cancelAll.
        ImageLoaderHelper.cancelAll(DOWNLOAD_TAG, null);
    }

    /**
     * 判断存储权限
     * check whether the storage write permission is granted.
     */
    public boolean cachePermissionCheck() {
        // Only reports whether the storage write permission is granted for the app context;
        // callers decide whether to go on.
        return PackageManager.PERMISSION_GRANTED
                == ContextCompat.checkSelfPermission(AppConstants.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 随机获取一个从线上获取的壁纸get random wallpaper Bean from remote
     */
    public void loadWallPaperInfo() {

        // Cleared first, so until a new reply parses, saveWallpaperToLocal finds no bean and saves
        // nothing.
        mWallpaperBean = null;
        // Appending the current time in milliseconds makes every request URL different, so a
        // cached reply stored under an earlier URL is not reused.
        String requestUrl = RANDOM_WALLPAPER_URL + "?a=" + System.currentTimeMillis();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A null response ends the chain with neither a success nor a failure
                        // callback; JSON without a bean throws and is reported as a failure.
                        if (null != jsonObject) {
                            Log.d(DOWNLOAD_TAG, "onResponse  :" + jsonObject);
                            try {
                                mWallpaperBean = FavoriteManager.parseWallpaperBean(AppConstants.getInstance().getContext(), jsonObject);
                                // A null result from the parser ends the chain here with no
                                // download and no callback.
                                if (null != mWallpaperBean) { //成功解析
                                    // Chains straight into the image download with the bean's
                                    // maxImage URL; a null URL is reported as a failure there.
                                    downloadImageWithSetWallpaper(mWallpaperBean.maxImage);
                                }
                            } catch (JSONException e) {
                                // Parse errors use the generic download error text, while network
                                // errors below use the no-internet text.
                                String errorStr = AppConstants.getInstance().getContext().getResources().getString(R.string.other_error_download);
                                if (null != mSwitchWallpaperListener) {
                                    mSwitchWallpaperListener.onChangeFailed(errorStr);
                                }
                                e.printStackTrace();
                            }

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley error on the lookup, including a timeout after the single retry, is
                // reported as no internet.
                String errorStr = AppConstants.getInstance().getContext().getResources().getString(R.string.no_internet_error);
                if (null != mSwitchWallpaperListener) {
                    mSwitchWallpaperListener.onChangeFailed(errorStr);
                }
                volleyError.printStackTrace();
            }
        });
        jsonRequest.setRetryPolicy(mLoadRetryPolicy);
        jsonRequest.setTag(DOWNLOAD_TAG);
        ImageLoaderHelper.getInstance(AppConstants.getInstance().getContext().getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * 下载图片并且设置壁纸, download image By volley
     * @param url
     */
    private void downloadImageWithSetWallpaper(final String url) {

        if (null == url) {
            String errorStr = AppConstants.getInstance().getContext().getResources().getString(R.string.other_error_download);
            if (null != mSwitchWallpaperListener) {
                mSwitchWallpaperListener.onChangeFailed(errorStr);
            }
        } else {
            // maxWidth and maxHeight of 0 ask Volley for the full-size image, and RGB_565 takes 2
            // bytes per pixel instead of 4, so a 1280 × 720 image needs about 1.8 MB rather than
            // 3.7 MB.
            ImageRequest imageRequest = new ImageRequest(url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            // A null bitmap reaches switchWallpaperByThread either way, which then
                            // starts nothing and fires no callback.
                            if (mSwitchWallpaperListener instanceof SwitchWallPaperLayout
                                    && null != response && ((SwitchWallPaperLayout) mSwitchWallpaperListener).isAnimating()) {
                                switchWallpaperByThread(response, url);
                            } else {
                                switchWallpaperByThread(response, url);
                            }
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errorStr = AppConstants.getInstance().getContext().getResources().getString(R.string.no_internet_error);
                    if (null != mSwitchWallpaperListener) {
                        mSwitchWallpaperListener.onChangeFailed(errorStr);
                    }
                    error.printStackTrace();
                }
            });
            imageRequest.setRetryPolicy(mLoadRetryPolicy);
            imageRequest.setTag(DOWNLOAD_TAG);
            ImageLoaderHelper.getInstance(AppConstants.getInstance().getContext().getApplicationContext()).addToRequestQueue(imageRequest);
        }
    }

    /**
     * 随机拉起壁纸的监听器, wallpaper callback that to update UI
     * @param listener
     */
    public void setWallpaperListener(RandomWallpaperCallback listener) {
        this.mSwitchWallpaperListener = listener;
    }

    /**
     * 保存当前的壁纸 save the current wallpaper
     */
    private void saveCurrentBitmap() {
        // Runs on the switching thread and sets mLastWallpaperPath only after the file is written.
        // updateDownLoadImage calls it before the new wallpaper is applied, so the backup is the
        // wallpaper being replaced.
        try {
            // The drawable is cast to BitmapDrawable; any exception from the cast, the drawable or
            // the write is caught, and mLastWallpaperPath then keeps its earlier value.
            BitmapDrawable drawable = (BitmapDrawable) WallpaperManager.getInstance(AppConstants.getInstance().getContext()).getDrawable();
            Bitmap lastBitmap = drawable.getBitmap();
            mLastWallpaperPath = FileUtils.saveBitmap(lastBitmap, CACHE_PATH, LAST_WALLPAPER);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在线程中切换壁纸
     */
    private void switchWallpaperByThread(final Bitmap bitmap, final String url) {
        if (null != bitmap) {
            // Saving files and setting the wallpaper run on a new plain thread, one per downloaded
            // bitmap.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The reset sits after the try/catch, so the flag is cleared on both the
                        // success and the failure path.
                        isWallpaperSwitching = true;
                        updateDownLoadImage(bitmap);
                        if (null != mSwitchWallpaperListener) {
                            // Reached only when the wallpaper was saved and applied;
                            // updateDownLoadImage throws otherwise.
                            mSwitchWallpaperListener.onChangeSuccess(true);
                        }
                        //取消原来缓存
                        //cancel the cache
                        ImageLoaderHelper.getInstance(AppConstants.getInstance().getContext()).getCache().remove(url);
                        // Recycled only after the wallpaper is applied and the cached copy
                        // removed; the failure path leaves the bitmap alone.
                        bitmap.recycle();
                    } catch (Exception e) {
                        // Any exception, including the IllegalStateException from
                        // updateDownLoadImage, becomes onChangeFailed with the generic error text.
                        if (null != mSwitchWallpaperListener) {
                            String errorStr = AppConstants.getInstance().getContext().getResources().getString(R.string.other_error_download);
                            mSwitchWallpaperListener.onChangeFailed(errorStr);
                        }
                        e.printStackTrace();
                    }
                    isWallpaperSwitching = false;
                }
            }).start();
        }
    }

    /**
     * 更新壁纸
     * update the current wallpaper
     * @param bitmap
     */
    private void updateDownLoadImage(Bitmap bitmap) {

        // Only a SwitchWallPaperLayout listener gets a backup; for other listeners
        // mLastWallpaperPath keeps whatever an earlier switch left.
        if (mSwitchWallpaperListener instanceof SwitchWallPaperLayout) {

            saveCurrentBitmap();
        }
        // The image goes to the cache file first and the wallpaper is set from that path, which
        // also leaves the file for saveWallpaperToLocal; every switch reuses the same file name.
        mCurWallpaperPath = FileUtils.saveBitmap(bitmap, CACHE_PATH, CURRENT_BITMAP);
        try {
            // If saveBitmap returned null, getPath throws here and is wrapped like any other
            // error.
            WallpaperSetter.setWallpaper(AppConstants.getInstance().getLauncher(), mCurWallpaperPath.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            // the caller reports the failure
            throw new IllegalStateException(e);
        }
    }

    /**
     * 恢复上一张壁纸 reverse the last change
     */
    public void changeBack() {
        // Does nothing until a backup exists; the existence check runs on the new thread, and a
        // missing file is skipped silently.
        if (null != mLastWallpaperPath) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLastWallpaperPath.exists()) {
                            // Unlike a switch, a restore fires no listener callback, so callers
                            // learn nothing of its result.
                            isWallpaperSwitching = true;
                            WallpaperSetter.setWallpaper(AppConstants.getInstance().getLauncher(), mLastWallpaperPath.getPath());
                            isWallpaperSwitching = false;
                        }

                    } catch (Exception e) {
                        isWallpaperSwitching = false;
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 刷新壁纸 refresh the wallpaper
     */
    public void updateWallpaper() {
        // Same as loadWallPaperInfo: the previous bean is cleared and a new random one is fetched.
        loadWallPaperInfo();
    }

    /**
     * 存储壁纸,把当前壁纸本地化
     */
    public void saveWallpaperToLocal() {
        // Saves only when a switch has written the current image file, it opens and a bean from
        // the latest request exists. A missing file is logged and ignored.
        FavoriteManager manager = FavoriteManager.getInstance(AppConstants.getInstance().getContext());
        try {
            if (null != mCurWallpaperPath && null != mWallpaperBean) {
                // saveWallpaper closes the stream
                manager.saveWallpaper(new FileInputStream(mCurWallpaperPath), mWallpaperBean);
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }
    }

    /**
     * 判断是否正在切换壁纸 check whether a wallpaper switch is in progress
     */
    public boolean isWallpaperSwitching() {
        // Covers only the worker threads of switchWallpaperByThread and changeBack.
        return isWallpaperSwitching;
    }
}
