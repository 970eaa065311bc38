/*
 * Shows the theme store grouped by category in a two-column grid and adds more categories as the
 * user scrolls to the end. loadThemes asks ThemeManager for themes. Each callback batch is
 * appended to themeMetas, and buildCategorySections then rebuilds the list from scratch: one
 * shuffled category section, plus an ad section when the usage flag is off. The scroll listener
 * later calls appendExtraCategories to add unseen categories two at a time, and onAdFailed drops
 * an ad section that could not load. The shared items list backs the adapter, so every edit to it
 * is followed by a notify call.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.MainActivity;
import com.prilanor.fancykey.callback.DataCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The item adapters registered in setUpRecyclerView get this fragment as their listener, so theme
 * taps and ad failures come back here.
 */
public class CategoryThemeFragment extends Fragment implements OnThemeClickListener, OnAdFailedListener {

    @BindView(R.id.theme_flow) RecyclerView themeFlowView;
    @BindView(R.id.loading) AVLoadingIndicatorView loadingIndicatorView;
    @BindView(R.id.no_data) ViewGroup noDataView;
    /**
     * Set by onCreateView and cleared in onDestroy. The fetch and ad callbacks read null as "views
     * no longer bound" and then do nothing.
     */
    private Unbinder unbinder;
    /**
     * The adapter's only backing list: the adapter is built on it and setItems hands it over
     * again, so an edit here plus a notify call is what changes the screen.
     */
    private final Items items = new Items();
    /**
     * Every theme received since the last loadThemes, across all callback batches. refreshData
     * refetches only while this list is empty.
     */
    private List<ThemeMeta>  themeMetas = new ArrayList<>();
    /**
     * Maps each category name to its themes and is rebuilt by buildCategorySections. A category's
     * list is shuffled in place each time its section is drawn.
     */
    private Map<String, ArrayList<ThemeMeta>> categoryThemes = new HashMap<>();
    /**
     * Categories already drawn, in order. The scroll listener compares its size with the map's key
     * count to tell whether any categories remain.
     */
    private List<String> addedCategories = new ArrayList<>();
    /**
     * Fetched for "ThemeFlow", shared with AdAdapter and recycled in onDestroy.
     */
    NativeAdPlacement adPlacement;


    public CategoryThemeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_theme, container, false);
        // Binding has to come before setUpRecyclerView, which uses themeFlowView.
        unbinder = ButterKnife.bind(this, view);
        setUpRecyclerView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbinder is set to null so that late fetch or ad callbacks see the fragment as unbound
        // and skip their view work.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        if (adPlacement != null) {
            adPlacement.recycle();
        }
    }

    private void setUpRecyclerView() {
        // The adapter is built on items so that later edits reach it. The placement is fetched
        // before AdAdapter is registered because AdAdapter receives it.
        final MultiTypeAdapter adapter = new MultiTypeAdapter(items);
        adPlacement = AdConfigManager.getInstance().getPlacement("ThemeFlow");
        adapter.register(CategoryItem2.class, new CategoryLabelAdapter(getActivity()));
        adapter.register(ThemeItem.class, new ThemeCategoryAdapter(this));
        adapter.register(AdItem.class, new AdAdapter(this,adPlacement));
        adapter.register(LoadingItem.class, new LoadingAdapter());
        adapter.register(CategoryLineItem.class, new CategoryLineAdapter());
        themeFlowView.setAdapter(adapter);
        // Two spans per row: with the lookup below, a row holds either two ThemeItems or one
        // full-width label, line, ad or loading item.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // theme items share a row, every other item takes the full width
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == adapter.getTypePool().firstIndexOf(ThemeItem.class) ? 1 : 2;
            }
        });
        themeFlowView.setHasFixedSize(true);
        final int itemSpace = getContext().getResources().getDimensionPixelSize(R.dimen.item_space);
        themeFlowView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                if (pos >= 0) {
                    int itemType = adapter.getItemViewType(pos);
                    // Only theme cells get spacing. The offsets split the gap so both outer edges
                    // and the middle gap are itemSpace wide. With itemSpace 15, span 0 gets left
                    // 15 and right 7, and span 1 gets left 15 - 7 = 8 and right 15, so the middle
                    // gap is 7 + 8 = 15.
                    if (itemType == adapter.getTypePool().firstIndexOf(ThemeItem.class)) {
                        int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                        outRect.left = itemSpace - itemSpace * spanIndex / 2;
                        outRect.right = itemSpace * (spanIndex + 1) / 2;
                        outRect.bottom = itemSpace;
                    }
                }
            }
        });

        themeFlowView.setLayoutManager(manager);
        themeFlowView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll so that the idle check can tell whether the final item is on
            // screen.
            private int lastVisiblePosition;
            // Blocks a second load while the two-second delay is pending.
            private boolean loadingMore = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops with the last item visible; for example, with 12
                // items the last visible position must be 11.
                if (!loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (addedCategories.size() != categoryThemes.keySet().size() && themeFlowView != null) { // more categories
                        loadingMore = true;
                        final MultiTypeAdapter loadingAdapter = (MultiTypeAdapter) themeFlowView.getAdapter();
                        // A LoadingItem sits at the end during the delay and is taken out before
                        // the next sections are appended.
                        items.add(new LoadingItem());
                        loadingAdapter.notifyDataSetChanged();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed task may run after the fragment is detached, in
                                // which case it does nothing.
                                if (isAdded()) {
                                    // Removes the last item only if it is still the LoadingItem,
                                    // since the list may have been rebuilt during the delay.
                                    if (items.get(items.size() - 1) instanceof LoadingItem) {
                                        items.remove(items.size() - 1); // remove loading item
                                    }
                                    appendExtraCategories();
                                    loadingAdapter.notifyDataSetChanged();
                                    loadingMore = false;
                                }
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = manager.findLastVisibleItemPosition();
            }
        });
    }


    /**
     * Bound to the refresh view. It refetches only when nothing has been loaded, so a filled list
     * is left as it is.
     */
    @OnClick(R.id.refresh)
    public void refreshData() {
        if (themeMetas.isEmpty()) {
            loadThemes();
        }
    }

    public void loadThemes() {
        // Drops old data and shows only the loading indicator until a callback decides between the
        // list and the no-data view.
        themeMetas.clear();
        items.clear();
        loadingIndicatorView.show();
        loadingIndicatorView.setVisibility(View.VISIBLE);
        themeFlowView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        ThemeManager.getInstance().fetchThemes(new DataCallback<ThemeMeta>() {
            @Override
            public void onUpdated(List<ThemeMeta> curData, List<ThemeMeta> newData) {
                // onUpdated and onLoaded both add their themes to the accumulated list and rebuild
                // everything, so several batches end up merged in one view. The guard skips all of
                // this once the fragment is being removed or its views are unbound.
                if (!isRemoving() && unbinder != null) {
                    for (ThemeMeta themeMeta : newData) {
                        themeMetas.add(themeMeta);
                    }
                    buildCategorySections();
                }
            }

            @Override
            public void onLoaded(List<ThemeMeta> data) {
                if (!isRemoving() && unbinder != null) {
                    for (ThemeMeta themeMeta : data) {
                        themeMetas.add(themeMeta);
                    }
                    buildCategorySections();
                }
            }

            @Override
            public void onCleared() {
                // Shows the no-data view only when no batch delivered any themes; sections that
                // were already built stay on screen.
                if (!isRemoving() && unbinder != null && themeMetas.isEmpty()) {
                    loadingIndicatorView.hide();
                    themeFlowView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing while themeMetas is empty, so the loading state stays until onCleared.
     * Otherwise it regroups every theme by category, skips themes that have none, and draws the
     * category of the first categorized theme as the opening section.
     */
    private void buildCategorySections() {
        if (!themeMetas.isEmpty()) {
            items.clear();
            addedCategories.clear();
            categoryThemes.clear();
            String firstCategory = "";
            for (ThemeMeta themeMeta : themeMetas) {
                if (!TextUtils.isEmpty(themeMeta.getCategory())) {
                    if (TextUtils.isEmpty(firstCategory)) {
                        firstCategory = themeMeta.getCategory();
                    }
                    if (categoryThemes.containsKey(themeMeta.getCategory())) {
                        categoryThemes.get(themeMeta.getCategory()).add(themeMeta);
                    } else {
                        ArrayList<ThemeMeta> themeMetaTemp = new ArrayList<>();
                        themeMetaTemp.add(themeMeta);
                        categoryThemes.put(themeMeta.getCategory(), themeMetaTemp);
                    }
                }
            }
            // When no theme has a category, no key was ever added, so this lookup returns null and
            // the no-data view replaces the list.
            List<ThemeMeta> firstCategoryThemeMetas = categoryThemes.get(firstCategory);
            if (firstCategoryThemeMetas == null) {
                loadingIndicatorView.hide();
                themeFlowView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                themeFlowView.getAdapter().notifyDataSetChanged();
                return;
            }
            // A section is a label, up to four ThemeItems and a CategoryLineItem. The label's flag
            // is true when the category holds more than four themes.
            items.add(new CategoryItem2(firstCategory, firstCategoryThemeMetas.size() > 4));
            // shuffle the themes of the category
            Collections.shuffle(firstCategoryThemeMetas);
            int itemNum = 0;
            // Only the first four after the shuffle are added, so a category with 9 themes shows a
            // different four on each rebuild.
            for (ThemeMeta themeMeta : firstCategoryThemeMetas) {
                if (itemNum < 4) {
                    items.add(new ThemeItem(themeMeta));
                    itemNum++;
                }
            }
            items.add(new CategoryLineItem());
            addedCategories.add(firstCategory);

            // The ad section (an ad followed by a line) is added only when the usage flag is off.
            // onAdFailed relies on this line coming right after the ad.
            if (!UsageDataStore.getInstance().isFkLogEnabled()) {
                items.add(new AdItem());
                items.add(new CategoryLineItem());
            }
            MultiTypeAdapter adapter = (MultiTypeAdapter) themeFlowView.getAdapter();
            adapter.setItems(items);
            loadingIndicatorView.hide();
            noDataView.setVisibility(View.GONE);
            themeFlowView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds up to two categories not yet drawn, in HashMap key order, so which categories come next
     * is not fixed. An ad section follows only when exactly two were added. With 4 categories, the
     * first call after the opening section adds 2 plus an ad, and the next call adds the last 1
     * without an ad.
     */
    private void appendExtraCategories() {
        int appendCategoryNum = 0;
        for (String category : categoryThemes.keySet()) {
            if (appendCategoryNum == 2) break;
            if (!addedCategories.contains(category)) {
                List<ThemeMeta> categoryThemeMetas = categoryThemes.get(category);
                items.add(new CategoryItem2(category, categoryThemeMetas.size() > 4));
                // shuffle the themes of the category
                Collections.shuffle(categoryThemeMetas);
                int itemNum = 0;
                for (ThemeMeta themeMeta : categoryThemeMetas) {
                    if (itemNum < 4) {
                        items.add(new ThemeItem(themeMeta));
                        itemNum++;
                    }
                }
                items.add(new CategoryLineItem());
                addedCategories.add(category);
                appendCategoryNum++;
            }
        }
        if (appendCategoryNum == 2 && !UsageDataStore.getInstance().isFkLogEnabled()) {
            items.add(new AdItem());
            items.add(new CategoryLineItem());
        }
    }

    @Override
    public void onThemeSelected(ThemeMeta themeMeta) {
        // Requires the host to be MainActivity and goes on only when isNetworkAvailableOrPrompt
        // returns true. A theme whose name is among ThemeManager's theme names opens the local
        // theme dialog; any other theme is downloaded.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.isNetworkAvailableOrPrompt()) {
            if (ThemeManager.getInstance().getThemeNames().contains(themeMeta.getName())) {
                if (activity != null) {
                    activity.showLocalThemeDialog(themeMeta);
                }
            } else {
                if (activity != null) {
                    activity.downloadTheme(themeMeta);
                }
            }
        }
    }

    @Override
    public void onAdFailed(AdItem adItem) {
        if (!isRemoving() && unbinder != null) {
            // The ad must not be first and must have an item after it, which is the line added
            // with it. After an opening section with four themes, for example, the ad is at 6 and
            // its line at 7.
            int adIndex = items.indexOf(adItem);
            if (adIndex > 0 && adIndex < items.size() - 1) {
                // remove the ad together with the line item after it
                items.remove(adIndex + 1);
                items.remove(adItem);
                // Both removals are reported at adIndex, because after the first notification the
                // second removed item occupies that position.
                themeFlowView.getAdapter().notifyItemRemoved(adIndex);
                themeFlowView.getAdapter().notifyItemRemoved(adIndex);
                int rangeStart = adIndex;
                int itemCount = items.size() - adIndex - 1;
                themeFlowView.getAdapter().notifyItemRangeChanged(rangeStart, itemCount);
                // When only the opening section is drawn, the next categories are appended at once
                // instead of waiting for a scroll to the end.
                if (addedCategories.size() <= 1) {
                    appendExtraCategories();
                    themeFlowView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }
}
