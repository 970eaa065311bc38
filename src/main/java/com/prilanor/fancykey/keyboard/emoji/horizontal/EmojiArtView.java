/*
 * Shows emoji art in a RecyclerView, rebuilds the history rows at the top of the list when an art
 * is picked and recolors items when the theme changes. showArts swaps the leading history rows of
 * items for rows from buildRows, using categoryCounts to know how many items the previous history
 * took. EmojiArtAdapter draws each row as an ImageView with the art text at full or half width,
 * and its click handler sends the text to the keyboard listener, records the art in emojiHistory
 * and refreshes the history rows. Theme callbacks are registered only while the view is attached
 * to a window.
 */
package com.prilanor.fancykey.keyboard.emoji.horizontal;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.keyboard.emoji.EmojiArt;
import com.prilanor.fancykey.keyboard.emoji.EmojiArtCache;
import com.prilanor.fancykey.keyboard.panels.EmojiPanel;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ColorUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.util.ViewUtils;
import com.prilanor.fancykey.views.MultiLineTextDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.ItemViewBinder;

public class EmojiArtView extends FrameLayout implements ThemeCallback {
    @BindView(R.id.rv_art)
    RecyclerView artRecyclerView;
    private me.drakeet.multitype.MultiTypeAdapter adapter;
    private List<Object> items;
    private Map<String, Integer> categoryCounts;
    private KeyboardListener keyboardListener;
    private EmojiPanel.CategoryChangeListener categoryChangeListener;
    private EmojiArtCache emojiHistory;
    private EmojiArtAdapter artAdapter;

    public void setKeyboardActionListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void setOnCategoryChangeListener(EmojiPanel.CategoryChangeListener categoryChangeListener) {
        this.categoryChangeListener = categoryChangeListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    public void showArts(List<EmojiArt> artList) {
        // Expects categoryCounts to already hold an entry for the history category, since unboxing
        // a missing entry throws.
        int historySize = categoryCounts.get(emojiHistory.getHistoryCategory());
        for (int i = 0; i < historySize; i++) {
            items.remove(0);
        }

        List<EmojiArtItem> arts = buildRows(artList);
        // buildRows emits exactly one item per art, so artList.size() is the number of rows just
        // inserted and the count the next call removes.
        categoryCounts.put(emojiHistory.getHistoryCategory(), artList.size());
        items.addAll(0, arts);

        adapter.notifyDataSetChanged();
    }

    // tall arts take a full row, short ones are paired side by side
    private List<EmojiArtItem> buildRows(List<EmojiArt> artList) {
        List<EmojiArtItem> rows = new ArrayList<>();
        EmojiArt pivot = null;
        for (EmojiArt emojiArt : artList) {
            if (emojiArt.getHeight() > 8) {
                if (pivot != null) {
                    rows.add(new EmojiArtItem(pivot, true));
                    pivot = null;
                }
                rows.add(new EmojiArtItem(emojiArt, true));
            } else {
                if (pivot != null) {
                    rows.add(new EmojiArtItem(pivot, false));
                    rows.add(new EmojiArtItem(emojiArt, false));
                    pivot = null;
                }else {
                    pivot = emojiArt;
                }
            }
        }

        if (pivot != null) {
            rows.add(new EmojiArtItem(pivot, true));
        }

        return rows;
    }

    @Override
    public void onComplete() {
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        int backgroundColor = theme.getColor("EmojiArt_Background_Color_Key");
        int textColor = theme.getColor("EmojiArt_Text_Color_Key");

        if (artAdapter != null) {
            if (Color.alpha(backgroundColor) == 255) {
                backgroundColor = ColorUtils.withAlpha(backgroundColor, 0.4f);
            }

            artAdapter.backgroundColor = backgroundColor;
            artAdapter.textColor = textColor;
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Binds EmojiArtItem rows into image views and keeps the sizes and colors used for every bind.
     */
    private class EmojiArtAdapter extends ItemViewBinder {
        EmojiArtView owner = EmojiArtView.this;
        /**
         * Widths and the text-size basis read by bindArtItem; the colors are filled in by
         * onComplete.
         */
        private int halfWidth, fullWidth, fullSize;
        private int backgroundColor, textColor;

        @Override
        protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
            bindArtItem((SparseViewHolder) holder, (EmojiArtItem) item);
        }

        @NonNull
        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return createArtHolder(inflater, parent);
        }

        @NonNull
        protected SparseViewHolder createArtHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new SparseViewHolder(inflater.inflate(R.layout.item_emoji_art, parent, false));
        }

        /**
         * Large items take fullWidth with text at 0.92 of fullSize; small ones take halfWidth with
         * text at 0.8 of half fullSize, e.g. fullSize 200 gives 184 versus 80.
         */
        protected void bindArtItem(@NonNull SparseViewHolder vh, @NonNull final EmojiArtItem item) {
            int width;
            int size;
            float ratio;

            if (item.large) {
                width = fullWidth;
                size = fullSize;
                ratio = 0.92f;
            } else {
                width = halfWidth;
                size = fullSize / 2;
                ratio = 0.8f;
            }

            // A new rounded background is made on each bind so it picks up the current
            // backgroundColor.
            RoundedColorDrawable drawable = new RoundedColorDrawable(backgroundColor);
            drawable.setRadius((float) SystemUtils.dpToPx(2.0f));
            ViewUtils.setBackground(vh.itemView, drawable);

            ImageView imageView = (ImageView) vh.itemView;
            MultiLineTextDrawable textDrawable = new MultiLineTextDrawable(item.art.getText(), (int) (ratio * size));
            textDrawable.setColor(textColor);

            imageView.setImageDrawable(textDrawable);

            // The cast holds because createArtHolder inflates the item with the RecyclerView as
            // parent.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = width;
            imageView.setLayoutParams(layoutParams);


            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (owner.keyboardListener != null) {
                        // The art text is sent with a trailing newline; history is recorded and
                        // redrawn only when a keyboard listener is set.
                        owner.keyboardListener.onToggle(item.art.getText() + "\n", false);
                        owner.emojiHistory.addHistory(item.art);
                        // An empty history leaves the list unchanged.
                        if (owner.emojiHistory.getHistory().size() != 0) {
                            owner.showArts(owner.emojiHistory.getHistory());
                        }

                        if (owner.categoryChangeListener != null) {
                            // After a pick the category selection is reset through the listener.
                            owner.categoryChangeListener.onCategoryReset();
                        }

                    }
                }
            });
        }
    }

    protected EmojiArtView() {
        super(null);
    }

    /**
     * One cell: an art and whether it spans the full row; hashCode combines both fields.
     */
    class EmojiArtItem {
        final EmojiArt art;
        final boolean large;

        EmojiArtItem(EmojiArt art, boolean large) {
            this.art = art;
            this.large = large;
        }

        @Override
        public int hashCode() {
            int result = art != null ? art.hashCode() : 0;
            result = 31 * result + (large ? 1 : 0);
            return result;
        }
    }

}
