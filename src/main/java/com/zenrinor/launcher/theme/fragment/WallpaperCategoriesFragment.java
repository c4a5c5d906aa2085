/*
 * Lists the wallpaper service's categories in a vertical RecyclerView. The first onCreateView with
 * an empty list sends one GET request, and its response rebuilds the list in place and notifies
 * the adapter, which shares the same list object. Requests are tagged with the fragment and
 * cancelled in onDestroy. A failure only logs and, while the fragment is attached, shows a
 * no-internet toast.
 */
package com.zenrinor.launcher.theme.fragment;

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
import com.zenrinor.launcher.theme.bean.WallpaperCategoryBean;
import com.zenrinor.launcher.theme.wallpaper.WallpaperCategoryAdapter;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.theme.clash_of_kings.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * the wallpaper service's categories
 */
public class WallpaperCategoriesFragment extends Fragment {

    private static final String CATEGORIES_URL = "http://wallpaper-service.example/v1/wallpapers/categories";

    /**
     * Survives view recreation, so returning to the fragment reuses the loaded categories instead
     * of requesting them again.
     */
    private final List<WallpaperCategoryBean> categories = new ArrayList<>();

    private WallpaperCategoryAdapter adapter;

    public static WallpaperCategoriesFragment newInstance(int position) {
        WallpaperCategoriesFragment fragment = new WallpaperCategoriesFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.wallpaper_list_fragment, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fixed tag "categories" is handed to the adapter together with the shared list.
        adapter = new WallpaperCategoryAdapter(this, "categories", categories);
        recyclerView.setAdapter(adapter);
        if (categories.isEmpty()) {
            load();
        }
        return recyclerView;
    }

    private void load() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, CATEGORIES_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The list is rebuilt from scratch, so a second response replaces the
                        // entries instead of adding to them.
                        categories.clear();
                        // A missing "categories" array leaves the list empty, and the adapter is
                        // still notified.
                        JSONArray array = response.optJSONArray("categories");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            WallpaperCategoryBean bean = new WallpaperCategoryBean();
                            // optString yields an empty string for a missing key, so these fields
                            // are never null.
                            bean.id = json.optString("id");
                            bean.category = json.optString("category");
                            bean.iconUrl = json.optString("iconUrl");
                            categories.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("WallpaperCategoriesFragment", "load: " + error);
                // getContext returns null after detach, so the toast is shown only while the
                // fragment is attached.
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The fragment tag lets onDestroy cancel exactly this request.
        request.setTag(this);
        ImageLoaderHelper.getInstance(getContext()).addToRequestQueue(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending requests tagged with this fragment, so no response is handled after the
        // fragment is gone.
        ImageLoaderHelper.cancelAll(this, null);
    }
}
