/*
 * RecyclerView adapter for the folded suggestion bar. setSuggestions replaces its list from an
 * array and refreshes every row. Each row is a SuggestionBarView styled from its item's type; taps
 * and long presses pass the row's Suggestion to the listener given to setListener. That listener
 * must be set before any row is tapped, because the handlers call it without a null check.
 */
package com.prilanor.fancykey.keyboard.views.suggestion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.input.SuggestionItem;
import com.prilanor.fancykey.keyboard.SuggestionListener;

import java.util.ArrayList;
import java.util.List;

public class FoldSuggestionAdapter extends RecyclerView.Adapter {
    private List<SuggestionItem> suggestions = new ArrayList<>();
    private SuggestionListener listener;
    private Context context;


    public FoldSuggestionAdapter(Context context) {
        this.context = context;
    }


    /**
     * Copies the array's references into the adapter's own list. An empty array clears the bar,
     * and a null array throws on its length.
     */
    public void setSuggestions(SuggestionItem[] suggestions) {
        this.suggestions.clear();

        if (suggestions.length != 0) {
            for (int i = 0; i < suggestions.length; i++) {
                this.suggestions.add(suggestions[i]);
            }
        }

        // Refreshes every row at once rather than reporting item-level changes.
        notifyDataSetChanged();
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final FoldViewHolder foldViewHolder = (FoldViewHolder) holder;

        final String text = suggestions.get(position).getText();


        // Type-based colour and typeface are set before the text.
        foldViewHolder.suggestionView.setSuggestion(suggestions.get(position));
        foldViewHolder.suggestionView.setText(text);

        foldViewHolder.suggestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at bind time,
                // because rows are reused and the list can be replaced. getAdapterPosition returns
                // -1 while the position is unknown, and the range check skips such clicks.
                int adapterPosition = foldViewHolder.getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < suggestions.size()) {
                    listener.onSuggestionSelected(suggestions.get(adapterPosition).getSuggestion());
                }
            }
        });

        foldViewHolder.suggestionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int adapterPosition = foldViewHolder.getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < suggestions.size()) {
                    listener.onSuggestionHighlighted(suggestions.get(adapterPosition).getSuggestion());
                }
                // Returning true consumes the long press, so no tap is reported for the same
                // touch.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent for layout parameters but not attached; RecyclerView
        // attaches it itself.
        return new FoldViewHolder(LayoutInflater.from(context).inflate(R.layout.item_suggestion_bar, parent, false));
    }

    public class FoldViewHolder extends RecyclerView.ViewHolder {
        public SuggestionBarView suggestionView;

        public FoldViewHolder(View itemView) {
            super(itemView);
            // The row layout's suggestion_tv view must be a SuggestionBarView, or this cast
            // throws.
            suggestionView = (SuggestionBarView) itemView.findViewById(R.id.suggestion_tv);
        }

    }

}
