/*
 * Shows one kaomoji category as a vertical grid in which items take different numbers of columns.
 * A Builder stores the data source, parent pager, category name, column count and size helper, and
 * initialize must then be called to create the layout manager, adapter and first item list. Items
 * are rebuilt from strings by buildItems, both at start and later through replaceItems. The grid
 * follows theme changes only while attached, and reload drops its parent and size helper and
 * cancels tap animations.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.keyboard.emoji.KaomojiDataSource;
import com.prilanor.fancykey.keyboard.emoji.vetical.adapter.KaomojiAdapter;
import com.prilanor.fancykey.keyboard.emoji.vetical.adapter.KaomojiItem;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CategoryGridView extends RecyclerView implements Reloadable, ThemeCallback {
    private KaomojiDataSource dataSource;
    private EmojiPagerView2 parent;
    private String categoryName;
    private int spanCount;
    private EmojiSizeHelper spanCalculator;
    private KaomojiAdapter itemBinder;
    private me.drakeet.multitype.MultiTypeAdapter adapter;
    /**
     * The adapter holds this exact list object, so it is only cleared and refilled in place, each
     * time followed by notifyDataSetChanged.
     */
    private List<KaomojiItem> items;
    /**
     * Handed out through getTapAnimators; reload cancels every animator in it but leaves the
     * entries in the map.
     */
    private HashMap<KaomojiItem, ValueAnimator> tapAnimators;
    private GridLayoutManager layoutManager;

    public CategoryGridView(@NonNull Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Precondition: the Builder has set the data source, category name, span count and size
     * helper, since all are read here. items exists only after this runs.
     */
    public void initialize(final Context context) {

        items = new ArrayList<>();
        tapAnimators = new HashMap<>();
        // spanCount is read only here, so the column count is fixed for the life of the grid.
        layoutManager = new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
        // Each item spans as many columns as its computed width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The item's width, truncated to int, is its column count out of spanCount: with
                // spanCount 3, a width of 2.0 takes two columns and 1.9 takes one. It must not
                // exceed spanCount.
                return (int) items.get(position).getWidth();
            }
        });
        this.setLayoutManager(layoutManager);
        adapter = new me.drakeet.multitype.MultiTypeAdapter(items);
        itemBinder = new KaomojiAdapter(parent, this);
        adapter.register(KaomojiItem.class, itemBinder);
        this.setAdapter(adapter);
        List<String> dataList;
        if (TextUtils.equals(dataSource.getHistoryKey(), categoryName)) {
            dataList = dataSource.getHistory();
        }
        else {
            dataList = dataSource.getKaomojis(categoryName);
        }
        items.addAll(buildItems(dataList));
        // Applies the theme's text color now that itemBinder exists; until then the theme callback
        // does nothing.
        onComplete();
    }

    /**
     * Goes through buildItems again, so ordering and sizing follow the same rules as initialize.
     */
    public void replaceItems(List<String> dataList) {
        items.clear();
        items.addAll(buildItems(dataList));
        adapter.notifyDataSetChanged();
    }

    public void setDataSource(KaomojiDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void scrollToTop() {
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    public HashMap<KaomojiItem, ValueAnimator> getTapAnimators() {
        return tapAnimators;
    }

    private List<KaomojiItem> buildItems(List<String> dataList) {
        List<KaomojiItem> items = new ArrayList<>();
        // History keeps its own order; other categories are sorted shortest first
        if (!TextUtils.equals(dataSource.getHistoryKey(), categoryName)) {
            // Sorts dataList in place, so the list that came from the data source is reordered
            // too. For lengths 5 and 3 the comparator returns 2 and the shorter text goes first;
            // the sort is stable, so equal lengths keep their source order.
            Collections.sort(dataList, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    return compareByLength((String) o, (String) t1);
                }

                public int compareByLength(String s1, String s2) {
                    return s1.length() - s2.length();
                }
            });
        }
        for (String data : dataList) {
            KaomojiItem item = new KaomojiItem();
            item.setText(data);
            items.add(item);
        }
        // The size helper sees the finished items before they are returned, so they reach the
        // adapter already scaled.
        spanCalculator.resetItemScale(items);
        return items;
    }

    public String getCategoryName() {
        return categoryName;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so the theme manager does not keep this grid
        // as a listener while it is off the window.
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size can change how items fit, so they are rescaled on each size change, including
        // the first layout.
        updateSpans();
    }

    public void updateSpans() {
        // Returns early once reload has cleared spanCalculator, and when there is nothing to
        // rescale.
        if (spanCalculator == null || items.isEmpty()) {
            return;
        }
        spanCalculator.resetItemScale(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onComplete() {
        // Theme callback: reads the emoji text color from the current theme and rebinds all items;
        // skipped until initialize has created itemBinder.
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        if (itemBinder != null) {
            itemBinder.setTextColor(theme.getColor("Emoji_Text_Color_Key"));
            adapter.notifyDataSetChanged();
        }
    }

    public void applyTextColor() {
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        if (itemBinder != null) {
            itemBinder.setTextColor(theme.getColor("Emoji_Text_Color_Key"));
            adapter.notifyDataSetChanged();
        }
    }

    private void setParent(EmojiPagerView2 parent) {
        this.parent = parent;
    }

    private void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    private void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    private void setSpanCaculator(EmojiSizeHelper spanCalculator) {
        this.spanCalculator = spanCalculator;
    }

    /**
     * Once spanCalculator is null, later updateSpans calls return without rescaling.
     */
    @Override
    public void reload() {
        this.parent = null;
        this.spanCalculator = null;
        if (tapAnimators != null && !tapAnimators.isEmpty()) {
            for (ValueAnimator anim : tapAnimators.values()) {
                anim.cancel();
            }
        }
    }

    /**
     * build only stores the values and does not call initialize. A span count left at 0 is below
     * the minimum of 1 that GridLayoutManager accepts.
     */
    public static class Builder {
        private KaomojiDataSource dataSource;
        private EmojiPagerView2 parent;
        private String categoryName;
        private int spanCount;
        private EmojiSizeHelper spanCalculator;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder withCategoryName(String categoryName) {
            this.categoryName = categoryName;
            return this;
        }

        public Builder withDataSource(KaomojiDataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder withParent(EmojiPagerView2 parent) {
            this.parent = parent;
            return this;
        }

        public Builder withSpanCalculator(EmojiSizeHelper spanCalculator) {
            this.spanCalculator = spanCalculator;
            return this;
        }

        public CategoryGridView build() {
            CategoryGridView gridView = new CategoryGridView(context);
            gridView.setSpanCount(spanCount);
            gridView.setDataSource(dataSource);
            gridView.setCategoryName(categoryName);
            gridView.setParent(parent);
            gridView.setSpanCaculator(spanCalculator);
            return gridView;
        }
    }
}
