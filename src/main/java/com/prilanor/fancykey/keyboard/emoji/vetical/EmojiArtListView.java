/*
 * Vertical staggered grid showing the emoji art of one category. It is created through
 * EmojiArtListViewBuilder, and initView must then be called, because initView reads spanCount and
 * dataSource to build the layout and load either the history list or the category's arts. Tapping
 * an art sends its text plus a newline to the keyboard listener, adds it to history and asks the
 * parent to ensure the recent category. Theme colors and the view width are pushed into the shared
 * artBinder, followed by a full refresh.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.keyboard.emoji.EmojiArt;
import com.prilanor.fancykey.keyboard.emoji.EmojiArtCache;
import com.prilanor.fancykey.keyboard.emoji.KeyboardActionNoBindException;
import com.prilanor.fancykey.keyboard.emoji.vetical.adapter.EmojiArtAdapter;
import com.prilanor.fancykey.keyboard.emoji.vetical.adapter.EmojiArtItem;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiArtListView extends RecyclerView implements Reloadable, ThemeCallback {

    private EmojiArtCache dataSource;
    private KeyboardListener keyboardListener;
    private CategoryPagerView parent;
    /**
     * Read only by initView when the layout manager is built, so later changes have no effect.
     */
    private int spanCount;
    private String categoryName;

    private me.drakeet.multitype.MultiTypeAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Backing list shared with the MultiTypeAdapter; updateArts changes it in place and then
     * notifies.
     */
    private List<Object> items;
    private EmojiArtAdapter artBinder;

    public EmojiArtListView(Context context) {
        super(context);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    /**
     * Requires dataSource to be set. It ends with onComplete, so theme colors are applied before
     * the first bind.
     */
    public void initView(Context context) {
        items = new ArrayList<>();
        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager
                .VERTICAL);
        setLayoutManager(layoutManager);
        adapter = new me.drakeet.multitype.MultiTypeAdapter(items);
        artBinder = new EmojiArtAdapter();
        artBinder.setClickListener(new OnEmojiArtClickListener() {
            @Override public void onArtSelected(EmojiArt data) {
                if (keyboardListener != null) {
                    // A newline is appended to each art's text. A missing listener is logged to
                    // Crashlytics instead of throwing, and history is still recorded.
                    keyboardListener.onToggle(data.getText() + "\n", false);
                } else {
                    Crashlytics.logException(new KeyboardActionNoBindException());
                }
                if (dataSource != null) {
                    dataSource.addHistory(data);
                }
                if (parent != null) {
                    parent.ensureRecentCategory();
                }
            }
        });
        adapter.register(EmojiArtItem.class, artBinder);
        setAdapter(adapter);
        final List<EmojiArt> emojiArts;
        // TextUtils.equals also treats two null names as equal, so that case shows the history
        // list.
        if (TextUtils.equals(dataSource.getHistoryCategory(), categoryName)) {
            emojiArts = dataSource.getHistory();
        } else {
            emojiArts = dataSource.getEmojis(categoryName);
        }
        items.addAll(wrapArts(emojiArts));
        onComplete();
    }

    /**
     * Replaces all items with a new art list and rebinds every cell.
     */
    public void updateArts(List<EmojiArt> emojiArts) {
        items.clear();
        items.addAll(wrapArts(emojiArts));
        adapter.notifyDataSetChanged();
    }

    public void setKeyboardActionListener(KeyboardListener keyboardActionListener) {
        this.keyboardListener = keyboardActionListener;
    }

    public void setParent(CategoryPagerView parent) {
        this.parent = parent;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setDataSource(EmojiArtCache dataSource) {
        this.dataSource = dataSource;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void scrollToTop() {
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateWidth();
    }

    /**
     * Item size follows the view's width. Before initView, artBinder is null and this does
     * nothing.
     */
    public void updateWidth() {
        if (artBinder != null) {
            artBinder.setItemSize(getWidth());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ThemeManager.getInstance().addListener(this, this.getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    private List<EmojiArtItem> wrapArts(List<EmojiArt> emojiArts) {
        final List<EmojiArtItem> artItems = new ArrayList<>();
        for (EmojiArt emojiArt : emojiArts) {
            artItems.add(new EmojiArtItem(emojiArt));
        }
        return artItems;
    }

    @Override
    public void onComplete() {
        final Theme theme = ThemeManager.getInstance().getTheme(getContext());

        // bodyColor is the same value as artBackgroundColor.
        final int artBackgroundColor = theme.getColor("EmojiArt_Background_Color_Key");
        final int bodyColor = artBackgroundColor;
        final int textColor = theme.getColor("EmojiArt_Text_Color_Key");
        if (artBinder != null) {
            // A fully opaque background (alpha 255) is drawn at 40% alpha, while a translucent one
            // is used as is. The null check covers theme callbacks that arrive before initView.
            artBinder.setBackgroundColor(Color.alpha(bodyColor) == 255 ?
                    ColorUtils.withAlpha(bodyColor, 0.4f) : bodyColor);
            artBinder.setEmojiColor(textColor);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Dropping parent stops later taps from calling ensureRecentCategory.
     */
    @Override
    public void reload() {
        parent = null;
    }

    public static class EmojiArtListViewBuilder {
        private int spanCount;
        private String categoryName;
        private EmojiArtCache dataSource;
        private CategoryPagerView parent;
        private KeyboardListener keyboardListener;
        private Context context;

        public EmojiArtListViewBuilder(Context context) {
            this.context = context;
        }

        public EmojiArtListViewBuilder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public EmojiArtListViewBuilder setCategoryName(String categoryName) {
            this.categoryName = categoryName;
            return this;
        }

        public EmojiArtListViewBuilder setDataSource(EmojiArtCache dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public EmojiArtListViewBuilder setParent(CategoryPagerView parent) {
            this.parent = parent;
            return this;
        }

        public EmojiArtListViewBuilder setKeyboardActionListener(KeyboardListener keyboardListener) {
            this.keyboardListener = keyboardListener;
            return this;
        }

        /**
         * Copies the collected settings into a new view but does not call initView; the caller
         * must do that.
         */
        public EmojiArtListView build() {
            final EmojiArtListView listView = new EmojiArtListView(context);
            listView.setSpanCount(spanCount);
            listView.setDataSource(dataSource);
            listView.setKeyboardActionListener(keyboardListener);
            listView.setCategoryName(categoryName);
            listView.setParent(parent);
            return listView;
        }
    }

    public interface OnEmojiArtClickListener {
        void onArtSelected(EmojiArt data);
    }
}
