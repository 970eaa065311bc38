/*
 * A RecyclerView grid that lists one category's emojis, with an optional ad cell mixed in. Builder
 * sets the span count, data source, parent, listener and ad flag. init then creates a
 * MultiTypeAdapter that renders EmojiText items through EmojiRawAdapter and AdItem items through
 * AdAdapter, and fills the item list. updateItems and setAdRemoved rebuild that list in place, and
 * bindAd swaps the placeholder at adPosition so the adapter rebinds it with a new placement.
 * Scrolling closes the parent EmojiPagerView's modifier popup.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.keyboard.emoji.EmojiManager;
import com.prilanor.fancykey.keyboard.emoji.vetical.adapter.AdAdapter;
import com.prilanor.fancykey.keyboard.emoji.vetical.adapter.AdItem;
import com.prilanor.fancykey.keyboard.emoji.vetical.adapter.EmojiRawAdapter;
import com.prilanor.fancykey.keyboard.emoji.vetical.adapter.EmojiText;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.drakeet.multitype.MultiTypeAdapter;

@SuppressLint("ViewConstructor")
public class EmojiGridView extends RecyclerView implements Reloadable{
    /**
     * items is handed to this adapter in init and is later changed in place, with each change
     * followed by notifyDataSetChanged.
     */
    private MultiTypeAdapter adapter;
    private GridLayoutManager layoutManager;
    private EmojiManager dataSource;
    private List<Object> items;
    private EmojiPagerView parent;
    private int spanCount;
    private String emojiStyle;
    private String categoryName;
    private KeyboardListener keyboardActionListener;
    /**
     * Binds AdItem entries. It is created in init, so a bindAd call before init skips setting the
     * placement.
     */
    private AdAdapter adBinder;
    /**
     * When true, loadItems and updateItems insert no AdItem, and bindAd does nothing.
     */
    private boolean adRemoved = false;
    /**
     * -1 means the ad slot is not placed yet. Once set, the same index is reused on every reload
     * of items, lowered to the list size when the list is shorter.
     */
    private int adPosition = -1;

    private Random random = new Random();

    public EmojiGridView(Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setDataSource(EmojiManager dataSource) {
        this.dataSource = dataSource;
    }

    public void setKeyboardActionListener(KeyboardListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    public void setParent(EmojiPagerView parent) {
        this.parent = parent;
    }

    /**
     * Stores the style. Once init has created the adapter, it also triggers a rebind of every
     * item.
     */
    public void setEmojiStyle(String style) {
        this.emojiStyle = style;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setCategoryName(String category) {
        this.categoryName = category;
    }

    /**
     * Accessor to the current category name.
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Sets up the adapter and grid layout, then loads the items of the category.
     */
    public void init() {
        // Must run once, after the builder has set the span count, data source, parent and
        // listener, because they are read here. scrollToTop also depends on the layout manager
        // created here.
        items = new ArrayList<>();
        EmojiRawAdapter rawAdapter = new EmojiRawAdapter(parent);
        rawAdapter.setDataSource(dataSource);
        rawAdapter.setKeyboardActionListener(keyboardActionListener);
        adBinder = new AdAdapter();
        adapter = new MultiTypeAdapter(items);
        adapter.register(EmojiText.class, rawAdapter);
        adapter.register(AdItem.class, adBinder);
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        // Any scroll closes the parent's modifier popup. After reload has cleared parent,
        // scrolling no longer does this.
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(parent != null) {
                    parent.dismissModifierPopup();
                }
            }
        });

        loadItems();
        adapter.notifyDataSetChanged();
    }

    private void loadItems() {
        // The history category reads the history list, and any other category reads its own list.
        // Items are appended, so callers start from an empty list: init uses a new one, and
        // setAdRemoved clears it first.
        boolean recent = TextUtils.equals(dataSource.getHistoryCategoryName(), categoryName);
        List<String> emojis = recent ? dataSource.getEmojiHistory() : dataSource.getEmojisForCategory(categoryName);
        if (emojis != null ) {
            items.addAll(toItems(emojis));
        }
        if (!adRemoved) {
            addAdPlaceholder();
        }
    }

    public void bindAd(final NativeAdPlacement placement) {
        if (!adRemoved && adBinder != null) {
            adBinder.setPlacement(placement);
        }
        // The placeholder at adPosition is replaced by a new AdItem so the adapter rebinds that
        // cell with the new placement. This relies on adPosition still pointing at the
        // placeholder, which holds while adRemoved is false, because loadItems and updateItems
        // both insert one there.
        if(adapter != null && adPosition >= 0 && !adRemoved) {
            items.remove(adPosition);
            addAdPlaceholder();
            adapter.notifyDataSetChanged();
        }
    }

    public void updateItems(List<String> updateItems) {
        // A null or empty list leaves only the ad placeholder, or nothing at all when ads are
        // removed.
        items.clear();
        if (null != updateItems && !updateItems.isEmpty()) {
            items.addAll(toItems(updateItems));
        }
        if (!adRemoved) {
            addAdPlaceholder();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void addAdPlaceholder() {
        AdItem placeHolder = new AdItem();
        if (adPosition >= 0) {
            // List.add throws for an index past the end, so a shorter list lowers the index.
            adPosition = Math.min(adPosition, items.size());
            items.add(adPosition, placeHolder);
        } else {
            // On first placement the ad goes at spanCount - 1, the last cell of the first row, or
            // at the end of a shorter list. With 7 columns and 40 emojis it lands at index 6; with
            // 3 emojis, at index 3. A later shorter list lowers the stored index for good: 6
            // becomes 2 with 2 emojis and stays 2 after the list grows again.
            adPosition = Math.min(items.size(), spanCount - 1);
            items.add(adPosition, placeHolder);
        }
    }

    public void setAdRemoved(boolean removed) {
        // Before init, items and adapter are null, so only the flag is stored. After init, the
        // whole list is rebuilt from the data source, which replaces any list passed to
        // updateItems.
        adRemoved = removed;
        if (items != null && adapter != null) {
            items.clear();
            loadItems();
            adapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        // Moves position 0 to the top edge. Needs init first, because layoutManager is created
        // there.
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Wraps each string in an EmojiText, keeping the order; null or empty input gives an empty
     * list.
     */
    private List<EmojiText> toItems (List<String> data) {
        List<EmojiText> returnItems = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return returnItems;
        }
        for (String emoji : data) {
            returnItems.add(new EmojiText(emoji));
        }
        return returnItems;
    }

    /**
     * Free any resources that would prevent garbage collection.
     */
    @Override
    public void reload() {
        // Only drops the parent reference; the items, adapter and ad binder stay as they are.
        if (parent != null) {
            parent = null;
        }
    }

    /**
     * A Builder pattern implementation.
     */
    public static class Builder {
        private Context context;
        private int spanCount;
        private EmojiManager dataSource;
        private KeyboardListener keyboardListener;
        private String categoryName;
        private String emojiStyle;
        private EmojiPagerView parent;
        private boolean adRemoved = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder withCategoryName(String name) {
            this.categoryName = name;
            return this;
        }

        public Builder withDataSource(EmojiManager dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder withKeyboardActionListener(KeyboardListener keyboardListener) {
            this.keyboardListener = keyboardListener;
            return this;
        }

        public Builder withEmojiStyle(String style) {
            this.emojiStyle = style;
            return this;
        }

        public Builder withParent(EmojiPagerView parent) {
            this.parent = parent;
            return this;
        }

        public Builder withAdRemoved(boolean adIsRemoved) {
            this.adRemoved = adIsRemoved;
            return this;
        }

        /**
         * Build from the given parameters.
         * @return a configured EmojiGridView.
         */
        public EmojiGridView build() {
            // The setters run in this order. setAdRemoved comes before init, so it only stores the
            // flag, and the caller must still call init.
            EmojiGridView gridView = new EmojiGridView(context);
            gridView.setSpanCount(spanCount);
            gridView.setDataSource(dataSource);
            gridView.setKeyboardActionListener(keyboardListener);
            gridView.setParent(parent);
            gridView.setEmojiStyle(emojiStyle);
            gridView.setCategoryName(categoryName);
            gridView.setAdRemoved(adRemoved);
            return gridView;
        }
    }

}
