/*
 * Shows WebSearchHistory's list as text rows, reading it again for the count and for each bind, so
 * no copy can fall behind. Tapping a row moves its word to the front of the history, redraws the
 * list, and opens the web search. HotWordAdapter reuses its Holder.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.theme.clash_of_kings.R;

/**
 * the web search history, newest first; a row searches the web for its word again
 */
public class WebHistoryAdapter extends RecyclerView.Adapter<WebHistoryAdapter.Holder> {

    private final Context context;

    public WebHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The adapter keeps no copy, so it must be notified after any change made elsewhere, such
        // as clear.
        return WebSearchHistory.getInstance(context).getHistory().size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_history_item, parent, false);
        FontManager.applyFont(context, view);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String word = WebSearchHistory.getInstance(context).getHistory().get(position);
        holder.text.setText(word);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add moves the word to the front, which can reorder every row; that is why the
                // whole data set is redrawn rather than one item.
                WebSearchHistory.getInstance(context).add(word);
                notifyDataSetChanged();
                ResultListAdapter.startWebSearch(word);
            }
        });
    }

    /**
     * a one-text row, also the hot words' row
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView text;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.search_item_text);
        }
    }
}
