/*
 * Shows store themes as a paged two-column feed mixed with native ad cells. loadThemes asks
 * ThemeManager to sync metadata, and each callback appends to allThemes. sortAndShow then sorts
 * them, copies them into sortedThemes and shows the first four. More themes appear eight at a time
 * through addNextPage when the user scrolls to the end, with shownThemes recording which are
 * already in items. Taps are passed to MainActivity to open or download a theme, and failed ads
 * are removed from the feed.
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

public class NewThemeFragment extends Fragment implements OnThemeClickListener, OnAdFailedListener {
    @BindView(R.id.theme_flow)
    RecyclerView themeFlowView;

    @BindView(R.id.loading)
    AVLoadingIndicatorView loadingIndicatorView;

    @BindView(R.id.no_data)
    ViewGroup noDataView;

    private Unbinder unbinder;

    private List<ThemeMeta> allThemes = new ArrayList<>();//需要在列表中展示的全部主题
    private List<ThemeMeta> sortedThemes = new ArrayList<ThemeMeta>();//所有排好序的主题
    /**
     * Lets addNextPage skip themes already placed, and tells the scroll listener when every sorted
     * theme is shown.
     */
    private Set<ThemeMeta> shownThemes = new HashSet<>();//已显示过的主题
    private final Items items = new Items();
    /**
     * Ad placement named "ThemeFlow", fetched in setupRecyclerView and recycled in onDestroy.
     */
    NativeAdPlacement nativeAdPlacement;

    public NewThemeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_theme, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Binding must come first because setupRecyclerView and loadThemes both touch the bound
        // views.
        setupRecyclerView();
        loadThemes();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            // Nulling unbinder marks the views as gone; the sync callbacks and onAdFailed check it
            // before touching any view.
            unbinder = null;
        }
        if (nativeAdPlacement != null) {
            nativeAdPlacement.recycle();
        }

    }

    private void setupRecyclerView() {
        final MultiTypeAdapter adapter = new MultiTypeAdapter(items);
        // The placement is fetched before AdAdapter is registered, because AdAdapter receives it.
        nativeAdPlacement = AdConfigManager.getInstance().getPlacement("ThemeFlow");
        adapter.register(ThemeItem.class, new ThemeItemAdapter(this));
        adapter.register(AdItem.class, new AdAdapter(this, nativeAdPlacement));
        adapter.register(LoadingItem.class, new LoadingAdapter());
        themeFlowView.setAdapter(adapter);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Theme cells take one span; ad and loading rows take both.
                return adapter.getItemViewType(position) == adapter.getTypePool().firstIndexOf(ThemeItem.class) ? 1 : 2;
            }
        });
        themeFlowView.setHasFixedSize(true);
        final int itemSpace = getContext().getResources().getDimensionPixelSize(R.dimen.item_space);
        themeFlowView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position >= 0) {
                    // Positions 0 and 1 form the first grid row and get the top gap.
                    if (position == 0 || position == 1) {
                        outRect.top = itemSpace;
                    }
                    int itemViewType = adapter.getItemViewType(position);
                    if (itemViewType == adapter.getTypePool().firstIndexOf(ThemeItem.class)) {
                        int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                        // Same split as a two-column grid: with itemSpace 16, column 0 gets 16
                        // left and 8 right, and column 1 gets 8 left and 16 right.
                        outRect.left = itemSpace - itemSpace * column / 2;
                        outRect.right = (column + 1) * itemSpace / 2;
                        outRect.bottom = itemSpace;
                    }
                    // Ad cells span both columns and are inset by itemSpace on both sides and
                    // below.
                    if (itemViewType == adapter.getTypePool().firstIndexOf(AdItem.class)) {
                        outRect.left = itemSpace;
                        outRect.right = itemSpace;
                        outRect.bottom = itemSpace;
                    }
                }
            }
        });
        themeFlowView.setLayoutManager(gridLayoutManager);
        themeFlowView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Blocks a second page load while one is pending; the delayed task resets it.
            private boolean loadingMore = false;
            private int lastVisiblePosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored here because onScrollStateChanged receives no position.
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped, the last item is visible, some
                // sorted themes are still unshown and the view still exists.
                if (!loadingMore &&
                        newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()
                        && shownThemes.size() != sortedThemes.size() && themeFlowView != null) {
                    loadingMore = true;
                    final MultiTypeAdapter adapter = (MultiTypeAdapter) themeFlowView.getAdapter();
                    // A LoadingItem row is appended at once. After 2000 ms it is removed if it is
                    // still last, and the next page takes its place.
                    items.add(new LoadingItem());
                    adapter.notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (items.get(items.size() - 1) instanceof LoadingItem) {
                                items.remove(items.size() - 1);
                            }
                            addNextPage();
                            adapter.notifyDataSetChanged();
                            loadingMore = false;
                        }
                    }, 2000);
                }
            }
        });
    }


    /**
     * Resets the feed and shows the spinner, then starts a sync whose callbacks may deliver themes
     * more than once.
     */
    public void loadThemes() {
        allThemes.clear();
        items.clear();
        loadingIndicatorView.show();
        loadingIndicatorView.setVisibility(View.VISIBLE);
        themeFlowView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        ThemeManager.getInstance().syncThemeMetas(new DataCallback<ThemeMeta>() {
            @Override
            public void onLoaded(List<ThemeMeta> metas) {
                // Callbacks arriving while the fragment is being removed, or after onDestroy, are
                // dropped.
                if (!isRemoving() && unbinder != null) {
                    for (ThemeMeta meta : metas) {
                        allThemes.add(meta);
                    }
                    sortAndShow();
                }
            }

            @Override
            public void onUpdated(List<ThemeMeta> newMetas, List<ThemeMeta> updatedMetas) {
                if (!isRemoving() && unbinder != null) {
                    // Updated entries are appended, and the whole list is re-sorted and
                    // redisplayed from its first four.
                    for (ThemeMeta meta : updatedMetas) {
                        allThemes.add(meta);
                    }
                    sortAndShow();
                }
            }

            @Override
            public void onCleared() {
                if (!isRemoving() && unbinder != null) {
                    // Shows the no-data view only if no callback has delivered any theme;
                    // otherwise the loaded feed stays.
                    if (allThemes.isEmpty()) {
                        loadingIndicatorView.hide();
                        themeFlowView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @OnClick(R.id.refresh)
    public void refreshData() {
        // Reloads only when nothing is loaded, as when the no-data view is showing.
        if (allThemes.isEmpty()) {
            loadThemes();
        }
    }

    /**
     * Appends up to eight unshown themes in sorted order. An ad follows only when a full eight
     * were added and the log flag is off, so a short last page ends without one. For example, with
     * 14 themes and 4 shown, one call adds 8 plus an ad and the next adds 2 with no ad.
     */
    private void addNextPage() {
        int count = 0;
        for (ThemeMeta meta : sortedThemes) {
            if (count == 8) {
                break;
            }
            if (!shownThemes.contains(meta)) {
                items.add(new ThemeItem(meta));
                shownThemes.add(meta);
                count++;
            }
        }
        if (count == 8 && !UsageDataStore.getInstance().isFkLogEnabled()) {
            items.add(new AdItem());
        }
    }

    private void sortAndShow() {
        // An empty list leaves the current view untouched.
        if (!allThemes.isEmpty()) {
            items.clear();
            shownThemes.clear();
            sortedThemes.clear();
            //排序Theme
            Collections.sort(allThemes, new Comparator<ThemeMeta>() {
                @Override
                public int compare(ThemeMeta lhs, ThemeMeta rhs) {
                    // Themes with a new tag sort before those without, and within each group the
                    // earlier createdAt comes first. For example, A (new, later), B (not new) and
                    // C (new, earlier) sort to C, A, B.
                    int order = 0;
                    if (!lhs.hasNewTag() && !rhs.hasNewTag()) {
                        order = lhs.getCreatedAt().compareTo(rhs.getCreatedAt());
                    } else if (lhs.hasNewTag() && rhs.hasNewTag()) {
                        order = lhs.getCreatedAt().compareTo(rhs.getCreatedAt());
                    } else if (lhs.hasNewTag() && !rhs.hasNewTag()) {
                        order = -1;
                    } else if (!lhs.hasNewTag() && rhs.hasNewTag()) {
                        order = 1;
                    }
                    return order;
                }
            });
            //展示前4个
            for (ThemeMeta meta : allThemes) {
                // Every theme goes into sortedThemes, but only the first four are placed in items
                // now.
                sortedThemes.add(meta);
                if (shownThemes.size() < 4) {
                    items.add(new ThemeItem(meta));
                    shownThemes.add(meta);
                }
            }
            // One ad follows the first batch when any theme is shown and the log flag is off.
            if (!shownThemes.isEmpty() && !UsageDataStore.getInstance().isFkLogEnabled()) {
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
    public void onThemeSelected(ThemeMeta meta) {
        // The host is cast to MainActivity. Nothing happens without an activity, or when
        // isNetworkAvailableOrPrompt returns false.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.isNetworkAvailableOrPrompt()) {
            List<String> localThemes = ThemeManager.getInstance().getThemeNames();
            // Themes already installed open the local theme dialog; any other theme is downloaded.
            if (localThemes.contains(meta.getName())) {
                if (activity != null) activity.showLocalThemeDialog(meta);
            } else {
                if (activity != null) activity.downloadTheme(meta);
            }
        }
    }

    @Override
    public void onAdFailed(AdItem adItem) {
        if (!isRemoving() && unbinder != null) {
            int index = items.indexOf(adItem);
            // Only ads after position 0 are removed. The index is taken before removal so the
            // adapter is told which row went.
            if (index > 0 && index < items.size()) {
                items.remove(adItem);
                themeFlowView.getAdapter().notifyItemRemoved(index);
                themeFlowView.getAdapter().notifyItemRangeChanged(index, items.size() - index);
                // When four or fewer items remain, as when the first four themes lose their ad,
                // the next page is added so the list can still grow by scrolling.
                if (items.size() <= 4) {
                    addNextPage();
                    themeFlowView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }
}
