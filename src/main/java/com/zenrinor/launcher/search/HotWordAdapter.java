/*
 * Feeds a RecyclerView a fixed list of hot words, four at a time, using WebHistoryAdapter's
 * one-text holder. loadHotWords must run first to read the words from resources; until then the
 * list is empty and changeHotWords returns at once. Each page is rebuilt in shown from the offset
 * start, with indices wrapping around the end of words.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.ArrayList;
import java.util.List;

/**
 * four of the hot words (the string array search_hot_words) at a time; changeHotWords shows the
 * next four, going round; a word searches the web
 */
public class HotWordAdapter extends RecyclerView.Adapter<WebHistoryAdapter.Holder> {

    private static final int PAGE_SIZE = 4;

    private final Context context;

    private String[] words = new String[0];

    /**
     * Index in words of the first word shown. It only ever grows, and fill wraps it with the
     * modulo.
     */
    private int start;

    private final List<String> shown = new ArrayList<String>();

    public HotWordAdapter(Context context) {
        this.context = context;
    }

    public void loadHotWords() {
        words = context.getResources().getStringArray(R.array.search_hot_words);
        fill();
        notifyDataSetChanged();
    }

    public void changeHotWords() {
        if (words.length == 0) {
            return;
        }
        // For example, with six words start goes 0, 4, 8, which shows words 0-3, then 4, 5, 0, 1,
        // then 2, 3, 4, 5.
        start += PAGE_SIZE;
        fill();
        // A range change rather than a data set change, so the item animator can cross-fade the
        // same rows. The count never changes here, because fill always gives min(4, words.length)
        // words.
        notifyItemRangeChanged(0, shown.size());
    }

    private void fill() {
        shown.clear();
        // With fewer than four words each word is shown once, so a page never repeats a word.
        for (int i = 0; i < Math.min(PAGE_SIZE, words.length); i++) {
            shown.add(words[(start + i) % words.length]);
        }
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public WebHistoryAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_text_item, parent, false);
        FontManager.applyFont(context, view);
        return new WebHistoryAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(WebHistoryAdapter.Holder holder, int position) {
        final String word = shown.get(position);
        holder.text.setText(word);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResultListAdapter.startWebSearch(word);
            }
        });
    }
}
