package com.zenrinor.launcher.theme;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.fragment.OnlineWallpaperFragment;
import com.zenrinor.launcher.theme.manager.FavoriteManager;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.launcher.util.WallpaperSetter;
import com.zenrinor.theme.clash_of_kings.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * one wallpaper of a list (extras "tag": the list's request, "wallpaperId"): shows it, sets it as
 * the system wallpaper and makes it a favourite or not
 */
public class WallpaperDetailActivity extends BackToolbarActivity {

    private static final String CACHE_PATH = "/wallpaperdetail";

    private ImageView imageView;

    private Button setButton;

    private Button favoriteButton;

    private WallpaperBean wallpaper;

    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.wallpaper_detail_activity);
        imageView = (ImageView) findViewById(R.id.wallpaper_image);
        setButton = (Button) findViewById(R.id.wallpaper_set);
        favoriteButton = (Button) findViewById(R.id.wallpaper_favorite);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper();
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        });
        loadWallpaper(getIntent().getStringExtra("tag"), getIntent().getStringExtra("wallpaperId"));
    }

    /**
     * finds the wallpaper in its list, then downloads its image
     */
    private void loadWallpaper(String listUrl, final String id) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, listUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        for (WallpaperBean bean : OnlineWallpaperFragment.parseWallpapers(WallpaperDetailActivity.this, response)) {
                            if (bean.id.equals(id)) {
                                wallpaper = bean;
                            }
                        }
                        if (wallpaper == null || wallpaper.maxImage == null) {
                            showError(R.string.other_error_download);
                            return;
                        }
                        getSupportActionBar().setTitle(wallpaper.title);
                        downloadImage(wallpaper.maxImage);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(R.string.no_internet_error);
            }
        });
        request.setTag(this);
        ImageLoaderHelper.getInstance(this).addToRequestQueue(request);
    }

    private void downloadImage(String url) {
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                imageFile = FileUtils.saveBitmap(bitmap, CACHE_PATH, "wallpaper.jpg");
                if (imageFile == null) {
                    showError(R.string.other_error_download);
                    return;
                }
                setButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                showFavorite();
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(R.string.no_internet_error);
            }
        });
        request.setTag(this);
        ImageLoaderHelper.getInstance(this).addToRequestQueue(request);
    }

    private void setWallpaper() {
        try {
            WallpaperSetter.setWallpaper(this, imageFile.getPath());
            Toast.makeText(this, R.string.wallpaper_set_done, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.d("WallpaperDetailActivity", "setWallpaper: " + e.getMessage());
            showError(R.string.other_error_download);
        }
    }

    private void toggleFavorite() {
        FavoriteManager manager = FavoriteManager.getInstance(this);
        if (manager.isFavorite(wallpaper.id)) {
            manager.removeWallpaper(wallpaper.id);
        } else {
            try {
                manager.saveWallpaper(new FileInputStream(imageFile), wallpaper);
            } catch (IOException e) {
                Log.d("WallpaperDetailActivity", "toggleFavorite: " + e.getMessage());
            }
        }
        showFavorite();
        setResult(RESULT_OK);
    }

    private void showFavorite() {
        favoriteButton.setText(FavoriteManager.getInstance(this).isFavorite(wallpaper.id)
                ? R.string.wallpaper_favorite_remove : R.string.wallpaper_favorite_add);
    }

    private void showError(int textId) {
        Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoaderHelper.cancelAll(this, null);
    }
}
