/*
 * Takes app matches from SearchManager through its callback and lists them as app rows, followed
 * by a single web-search row for the same keyword, so the list always has at least one item.
 * Tapping an app hides the search page, records it in the recent apps stored through
 * IconLayoutManager, and launches it. Tapping the web row adds the keyword to the search page's
 * history and opens a browser search. The hot-word and history adapters also use startWebSearch.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.model.AppInfoModel;
import com.zenrinor.launcher.preference.IconLayoutManager;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.util.JsonUtils;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.ArrayList;
import java.util.List;

/**
 * the search results: the apps SearchManager found, then a row that searches the web for the
 * keyword
 */
public class ResultListAdapter extends RecyclerView.Adapter<ResultListAdapter.Holder> implements SearchManager.Callback {

    private static final int TYPE_APP = 0;

    private static final int TYPE_WEB = 1;

    /**
     * two rows of four in the search page's grid
     */
    private static final int MAX_RECORDS = 8;

    private final SearchPage searchPage;

    /**
     * Replaced as a whole on each result and never changed here. It starts empty, so before any
     * search only the web row shows.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>();

    /**
     * Keyword of the last result; the web row reads it when it is bound.
     */
    private String keyword = "";

    public ResultListAdapter(SearchPage searchPage) {
        this.searchPage = searchPage;
    }

    @Override
    public void onSearchResult(String keyword, List<AppInfo> apps) {
        this.keyword = keyword;
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the web row at the end. For example, with three matches, positions 0-2
        // are apps and position 3 is the web row, which is what getItemViewType decides.
        return apps.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < apps.size() ? TYPE_APP : TYPE_WEB;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == TYPE_APP ? R.layout.search_result_item : R.layout.search_text_item, parent, false);
        FontManager.applyFont(parent.getContext(), view);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (getItemViewType(position) == TYPE_APP) {
            final AppInfo info = apps.get(position);
            holder.icon.setImageBitmap(info.iconBitmap);
            holder.text.setText(info.title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchPage.hideImmediately();
                    recordApp(info);
                    AppConstants.getInstance().getLauncher().startActivitySafely(view, info.intent, info);
                    Analytics.sendEvent("search_category", "search_result");
                }
            });
        } else {
            // Copied into a final local so the click listener keeps the keyword this row was bound
            // with.
            final String word = keyword;
            holder.text.setText(holder.itemView.getContext().getString(R.string.search_web_row, word));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchPage.addSearchHistory(word);
                    startWebSearch(word);
                }
            });
        }
    }

    /**
     * puts the app first in the search page's recent apps, once, keeping the newest eight
     */
    static void recordApp(AppInfo info) {
        // Recent apps are stored as a JSON list of AppInfoModel. An empty string or a null parse
        // result both start a fresh list.
        String json = IconLayoutManager.getInstance().getRecordApps();
        ArrayList<AppInfoModel> records = TextUtils.isEmpty(json) ? null
                : JsonUtils.<ArrayList<AppInfoModel>>fromJson(json, new TypeToken<ArrayList<AppInfoModel>>() {
                }.getType());
        if (records == null) {
            records = new ArrayList<AppInfoModel>();
        }
        // Walks backwards so that a removal does not shift entries still to be checked. Every
        // earlier copy of the component is dropped, not only the first.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (info.componentName.equals(records.get(i).componentName)) {
                records.remove(i);
            }
        }
        AppInfoModel model = new AppInfoModel();
        model.componentName = info.componentName;
        // Newest first. For example, eight records plus a new app make nine, and the loop below
        // then drops the last, oldest one.
        records.add(0, model);
        while (records.size() > MAX_RECORDS) {
            records.remove(records.size() - 1);
        }
        // Only the component name is stored; the other AppInfoModel fields keep their defaults.
        IconLayoutManager.getInstance().setRecordApps(JsonUtils.toJson(records));
    }

    /**
     * opens the browser on the web search for the word
     */
    public static void startWebSearch(String word) {
        Context context = AppConstants.getInstance().getContext();
        // The word is URL-encoded before it goes into the URL format string, so spaces and symbols
        // do not break the query.
        Uri uri = Uri.parse(context.getString(R.string.search_web_url, Uri.encode(word)));
        // Started from the context AppConstants holds rather than from an activity.
        BitmapUtils.startActivitySafely(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.search_item_icon);
            text = (TextView) itemView.findViewById(R.id.search_item_text);
        }
    }
}
