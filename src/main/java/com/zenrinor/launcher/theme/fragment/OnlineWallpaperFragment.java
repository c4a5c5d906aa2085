/*
 * Shows one page of wallpapers from the wallpaper service in a vertical RecyclerView. onCreateView
 * builds the adapter over the fragment's own list and sends a request only while that list is
 * empty; the response replaces the list's contents and notifies the adapter. The request is tagged
 * with the fragment so onDestroy can cancel it. parseWallpapers is static and public, so other
 * screens can read an answer of the same shape.
 */
package com.zenrinor.launcher.theme.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.manager.FavoriteManager;
import com.zenrinor.launcher.theme.wallpaper.WallpaperOnlineAdapter;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.theme.clash_of_kings.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * a list of the wallpaper service's wallpapers, the latest (position 0) or the hottest (1) first,
 * of one category when the arguments name one
 */
public class OnlineWallpaperFragment extends Fragment {

    /**
     * Bundle key for an optional category name, read in listUrl; when it is absent the request
     * carries no category parameter.
     */
    public static final String ARG_CATEGORY = "category";

    private static final String WALLPAPERS_URL = "http://wallpaper-service.example/v1/wallpapers";

    /**
     * Only page 1 is ever requested, with this page size.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Kept across view recreation because the fragment outlives its view, which is why
     * onCreateView loads only when the list is empty.
     */
    private final List<WallpaperBean> wallpapers = new ArrayList<>();

    private WallpaperOnlineAdapter adapter;

    public static OnlineWallpaperFragment newInstance(int position) {
        OnlineWallpaperFragment fragment = new OnlineWallpaperFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * the list's request, also the tag that tells the detail screen where its wallpaper is listed
     */
    private String listUrl() {
        // Any position other than 1 sorts by latest. Example: position 1 with category "Cars &
        // Bikes" gives ...?sort=hottest&page=1&size=30&category=Cars%20%26%20Bikes.
        String url = WALLPAPERS_URL + "?sort=" + (getArguments().getInt("position") == 1 ? "hottest" : "latest")
                + "&page=1&size=" + PAGE_SIZE;
        String category = getArguments().getString(ARG_CATEGORY);
        return category == null ? url : url + "&category=" + Uri.encode(category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.wallpaper_list_fragment, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the same list object, so filling wallpapers in place is what updates
        // the screen.
        adapter = new WallpaperOnlineAdapter(this, listUrl(), wallpapers);
        recyclerView.setAdapter(adapter);
        if (wallpapers.isEmpty()) {
            load();
        }
        return recyclerView;
    }

    private void load() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, listUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Clearing first keeps a repeated load from doubling the entries.
                        wallpapers.clear();
                        wallpapers.addAll(parseWallpapers(getContext(), response));
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("OnlineWallpaperFragment", "load: " + error);
                // After detach getContext returns null, so the toast is shown only while the
                // fragment is attached.
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tagging with the fragment lets onDestroy cancel only this fragment's requests.
        request.setTag(this);
        ImageLoaderHelper.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * the wallpapers of a list answer; an entry that does not parse is left out
     */
    public static List<WallpaperBean> parseWallpapers(Context context, JSONObject response) {
        List<WallpaperBean> list = new ArrayList<>();
        // When the answer has no "wallpapers" array, the result is an empty list rather than an
        // error.
        JSONArray array = response.optJSONArray("wallpapers");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Example: three entries where the second throws JSONException give a list of two
            // beans.
            try {
                list.add(FavoriteManager.parseWallpaperBean(context, array.getJSONObject(i)));
            } catch (JSONException e) {
                Log.d("OnlineWallpaperFragment", "parseWallpapers: " + e.getMessage());
            }
        }
        return list;
    }

    /**
     * shows the favourite marks again, after the detail screen may have changed them
     */
    public void refresh() {
        // Before onCreateView there is no adapter yet, and the list is drawn fresh once the view
        // exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this fragment, so no response is handled after the
        // fragment is gone.
        ImageLoaderHelper.cancelAll(this, null);
    }
}
