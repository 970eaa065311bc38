/*
 * Shows every theme in a two-column grid, with hot-tagged themes first, and reveals them page by
 * page as the user scrolls. loadThemes collects each ThemeManager batch in loadedThemes.
 * sortAndShowThemes sorts them, copies the order into orderedThemes and shows the first four plus
 * an ad. The scroll listener then calls appendShownThemes to add eight more at a time, while
 * shownThemes records what is already on screen, and onAdFailed takes out an ad that failed to
 * load. The items list backs the adapter, and each edit is followed by a notify call.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The item adapters registered in setUpRecyclerView report theme taps and ad failures to this
 * fragment.
 */
public class HotThemeFragment extends Fragment implements OnThemeClickListener, OnAdFailedListener {

    @BindView(R.id.theme_flow) RecyclerView themeFlowView;
    @BindView(R.id.loading) AVLoadingIndicatorView loadingIndicatorView;
    @BindView(R.id.no_data) ViewGroup noDataView;
    private Unbinder unbinder;
    /**
     * Every theme received since the last loadThemes, sorted in place by sortAndShowThemes.
     * refreshData refetches only while this list is empty.
     */
    private List<ThemeMeta> loadedThemes = new ArrayList<>();
    /**
     * Sorted copy used for paging; loading more stops once shownThemes is as large as this list.
     */
    private List<ThemeMeta> orderedThemes = new ArrayList<>();
    /**
     * Themes already added as items. Membership depends on ThemeMeta's equals and hashCode.
     */
    private Set<ThemeMeta> shownThemes = new HashSet<>();
    /**
     * The adapter's backing list; an edit here only shows after a notify call.
     */
    private final Items items = new Items();
    NativeAdPlacement adPlacement;

    public HotThemeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_theme, container, false);
        // Views must be bound before setUpRecyclerView uses themeFlowView.
        unbinder = ButterKnife.bind(this, view);
        setUpRecyclerView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        if (adPlacement != null) {
            adPlacement.recycle();
        }
    }

    private void setUpRecyclerView() {
        final MultiTypeAdapter adapter = new MultiTypeAdapter(items);
        // The placement is fetched before AdAdapter is registered because AdAdapter receives it;
        // onDestroy recycles it.
        adPlacement = AdConfigManager.getInstance().getPlacement("ThemeFlow");
        adapter.register(ThemeItem.class, new ThemeItemAdapter(this));
        adapter.register(AdItem.class, new AdAdapter(this,adPlacement));
        adapter.register(LoadingItem.class, new LoadingAdapter());
        themeFlowView.setAdapter(adapter);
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
                    // Positions 0 and 1 form the first row of theme items, so they get a top gap.
                    if (pos == 0 || pos == 1) {
                        outRect.top = itemSpace;
                    }
                    int childViewType = adapter.getItemViewType(pos);
                    // Uses the same split as the category grid. With itemSpace 15, span 0 gets
                    // left 15 and right 7, and span 1 gets left 8 and right 15, leaving a 15-pixel
                    // gap between the columns.
                    if (childViewType == adapter.getTypePool().firstIndexOf(ThemeItem.class)) {
                        int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                        outRect.left = itemSpace - itemSpace * spanIndex / 2;
                        outRect.right = itemSpace * (spanIndex + 1) / 2;
                        outRect.bottom = itemSpace;
                    }
                    // Ads span both columns and get itemSpace on the left, right and bottom.
                    if (childViewType == adapter.getTypePool().firstIndexOf(AdItem.class)) {
                        outRect.left = itemSpace;
                        outRect.right = itemSpace;
                        outRect.bottom = itemSpace;
                    }
                }
            }
        });

        themeFlowView.setLayoutManager(manager);
        themeFlowView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Refreshed on every scroll so that the idle check knows whether the last item is
            // visible.
            private int lastVisiblePosition;
            // Blocks a second page load while the two-second delay is pending.
            private boolean loadingMore = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // Loads a page only when scrolling stops on the last item and some ordered
                    // themes are not yet shown.
                    if (shownThemes.size() != orderedThemes.size() && themeFlowView != null) {
                        loadingMore = true;
                        final MultiTypeAdapter loadingAdapter = (MultiTypeAdapter) themeFlowView.getAdapter();
                        items.add(new LoadingItem());
                        loadingAdapter.notifyDataSetChanged();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After the delay, the LoadingItem is dropped if it is still last,
                                // and then the next page is appended.
                                if (items.get(items.size() - 1) instanceof LoadingItem) {
                                    items.remove(items.size() - 1); // remove loading item
                                }
                                appendShownThemes();
                                loadingAdapter.notifyDataSetChanged();
                                loadingMore = false;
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


    @OnClick(R.id.refresh)
    public void refreshData() {
        // Bound to the refresh view; it refetches only when nothing has been loaded.
        if (loadedThemes.isEmpty()) {
            loadThemes();
        }
    }

    public void loadThemes() {
        // Drops old data and shows only the loading indicator until a callback chooses between the
        // list and the no-data view.
        loadedThemes.clear();
        items.clear();
        loadingIndicatorView.show();
        loadingIndicatorView.setVisibility(View.VISIBLE);
        themeFlowView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        ThemeManager.getInstance().fetchThemes(new DataCallback<ThemeMeta>() {
            @Override
            public void onUpdated(List<ThemeMeta> curData, List<ThemeMeta> newData) {
                // onUpdated and onLoaded both append their batch and re-sort everything, so all
                // batches merge into one ordering. The guard skips this once the fragment is being
                // removed or unbound.
                if (!isRemoving() && unbinder != null) {
                    for (ThemeMeta themeMeta : newData) {
                        loadedThemes.add(themeMeta);
                    }
                    sortAndShowThemes();
                }
            }

            @Override
            public void onLoaded(List<ThemeMeta> data) {
                if (!isRemoving() && unbinder != null) {
                    for (ThemeMeta themeMeta : data) {
                        loadedThemes.add(themeMeta);
                    }
                    sortAndShowThemes();
                }
            }

            @Override
            public void onCleared() {
                // Shows the no-data view only when no batch delivered any themes.
                if (!isRemoving() && unbinder != null && loadedThemes.isEmpty()) {
                    loadingIndicatorView.hide();
                    themeFlowView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Adds, in sorted order, up to eight themes that are not yet shown, and adds an ad only after
     * a full page of eight. With 21 themes, the first view shows 4, the next two pages add 8 each
     * (with ads) to reach 20, and the last page adds 1 without an ad.
     */
    private void appendShownThemes() {
        int appendNum = 0;
        for (ThemeMeta themeMeta : orderedThemes) {
            if (appendNum == 8) {
                break;
            }
            if (!shownThemes.contains(themeMeta)) {
                items.add(new ThemeItem(themeMeta));
                shownThemes.add(themeMeta);
                appendNum++;
            }
        }
        if (appendNum == 8 && !UsageDataStore.getInstance().isFkLogEnabled()) {
            items.add(new AdItem());
        }
    }

    /**
     * Does nothing while loadedThemes is empty. Otherwise it resets the paging state, sorts,
     * records the full order and shows the first four themes, followed by an ad when the usage
     * flag is off.
     */
    private void sortAndShowThemes() {
        if (!loadedThemes.isEmpty()) {
            items.clear();
            shownThemes.clear();
            orderedThemes.clear();
            // hot themes first, then by creation date
            Collections.sort(loadedThemes, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByHotAndDate((ThemeMeta) lhs, (ThemeMeta) rhs);
                }

                public int compareByHotAndDate(ThemeMeta leftMeta, ThemeMeta rightMeta) {
                    // Within one hot state the order is ascending by getCreatedAt's compareTo. The
                    // two mixed cases return -1 or 1 so that hot themes lead.
                    if (!leftMeta.hasHotTag() && !rightMeta.hasHotTag()) {
                        return leftMeta.getCreatedAt().compareTo(rightMeta.getCreatedAt());
                    } else if (leftMeta.hasHotTag() && rightMeta.hasHotTag()) {
                        return leftMeta.getCreatedAt().compareTo(rightMeta.getCreatedAt());
                    } else if (leftMeta.hasHotTag() && !rightMeta.hasHotTag()) {
                        return -1;
                    } else if (!leftMeta.hasHotTag() && rightMeta.hasHotTag()) {
                        return 1;
                    }
                    return 0;
                }
            });
            for (ThemeMeta themeMeta : loadedThemes) {
                orderedThemes.add(themeMeta);
                // Every sorted theme goes into orderedThemes, but only the first four become items
                // here.
                if (shownThemes.size() < 4) {
                    items.add(new ThemeItem(themeMeta));
                    shownThemes.add(themeMeta);
                }
            }
            if (!UsageDataStore.getInstance().isFkLogEnabled()) {
                items.add(new AdItem());
            }
            MultiTypeAdapter adapter = (MultiTypeAdapter) themeFlowView.getAdapter();
            adapter.setItems(items);
            loadingIndicatorView.hide();
            noDataView.setVisibility(View.GONE);
            themeFlowView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onThemeSelected(ThemeMeta themeMeta) {
        // Requires the host to be MainActivity and goes on only when isNetworkAvailableOrPrompt
        // returns true. A theme already among ThemeManager's theme names opens the local theme
        // dialog; any other theme is downloaded.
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
            // The ad must not be first; in the initial list it sits at index 4, after four themes.
            int adIndex = items.indexOf(adItem);
            if (adIndex > 0 && adIndex < items.size()) {
                items.remove(adItem);
                themeFlowView.getAdapter().notifyItemRemoved(adIndex);
                int rangeStart = adIndex;
                int itemCount = items.size() - adIndex;
                themeFlowView.getAdapter().notifyItemRangeChanged(rangeStart, itemCount);
                // If only the first four themes remain, the next page is appended at once instead
                // of waiting for a scroll. For example, when the ad at 4 fails, 4 items are left
                // and up to eight more themes are added.
                if (items.size() <= 4) {
                    appendShownThemes();
                    themeFlowView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }
}
