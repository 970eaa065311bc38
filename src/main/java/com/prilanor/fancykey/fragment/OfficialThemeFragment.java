/*
 * Shows a two-column grid of theme metadata from ThemeManager, filling it in pages and mixing in
 * native ad rows while the fk log flag is off. loadThemes asks ThemeManager to sync metadata into
 * themeMetas, and each callback rebuilds the adapter's items through refreshItems, which resets
 * shownThemes with it. Scrolling to the last row while unshown themes remain adds a loading row,
 * then fillItems appends the next page two seconds later. Tapping a theme applies an installed
 * valid one and opens the photo input test, deletes an invalid one and shows an error, or offers a
 * download. Ad placements exist only if fk log was off at view setup and are recycled in
 * onDestroy.
 */
package com.prilanor.fancykey.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.PhotoInputTestActivity;
import com.prilanor.fancykey.base.BaseFragment;
import com.prilanor.fancykey.callback.DataCallback;
import com.prilanor.fancykey.fragments.themestore.AdItem;
import com.prilanor.fancykey.fragments.themestore.LoadingItem;
import com.prilanor.fancykey.fragments.themestore.OnAdFailedListener;
import com.prilanor.fancykey.fragments.themestore.OnThemeClickListener;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.view.DownloadOfficialThemeDialog;
import com.prilanor.fancykey.view.model.ThemeItem;
import com.prilanor.fancykey.view.themeitems.GridSpacingDecoration;
import com.prilanor.fancykey.view.themeitems.LoadingItemBinder;
import com.prilanor.fancykey.view.themeitems.OfficialThemeAdBinder;
import com.prilanor.fancykey.view.themeitems.ThemeExhibitionBinder;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class OfficialThemeFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, OnThemeClickListener, OnAdFailedListener {
    private Context context;

    @BindView(R.id.theme_flow)
    RecyclerView themeFlowView;

    @BindView(R.id.loading)
    AVLoadingIndicatorView loadingIndicatorView;

    @BindView(R.id.no_data)
    LinearLayout noDataLin;

    /**
     * Set when an ad row fails near the top; from then on refreshItems shows eight themes instead
     * of four and adds no ad row.
     */
    private boolean adRemoved = false;
    /**
     * All metadata received from the sync callbacks, in arrival order; loadThemes clears it before
     * each sync.
     */
    private List<ThemeMeta> themeMetas = new ArrayList<>();

    /**
     * Themes already placed in items; fillItems skips these, and paging stops once its size equals
     * that of themeMetas.
     */
    private Set<ThemeMeta> shownThemes = new HashSet<>();

    private NativeAdPlacement  themeFlowPlacement;
    private NativeAdPlacement  inputTestPlacement;
    private NativeAdPlacement  themeDownloadBannerPlacement;
    private NativeAdPlacement  interstitialPlacement;

    /**
     * The one list the adapter shows; rebuilds and page appends change it in place, so each change
     * needs a notify call on the adapter.
     */
    private final Items items = new Items();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_official_theme;
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        context = getContext();

        // watch fk log change
        UsageDataStore.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);

        // Placements are created only here, so if fk log is on now they stay null for the
        // fragment's life; fillItems and refreshItems check themeFlowPlacement for null for that
        // reason.
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            initPlacements();
            loadAds();
        }

        // Must follow initPlacements, because the ad binder is given themeFlowPlacement.
        setupThemeFlow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onViewReady, so preference changes stop reaching this
        // fragment after it is destroyed.
        UsageDataStore.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);

        releaseAds();
    }

    private void releaseAds() {
        // Placements are null when fk log was on in onViewReady, so each one is checked.
        if (themeFlowPlacement != null) {
            themeFlowPlacement.recycle();
        }
        if (inputTestPlacement != null) {
            inputTestPlacement.recycle();
        }
        if (themeDownloadBannerPlacement != null) {
            themeDownloadBannerPlacement.recycle();
        }
        if (interstitialPlacement != null) {
            interstitialPlacement.recycle();
        }
    }

    @Override
    public void onThemeSelected(final ThemeMeta theme) {
        // A name ThemeManager already knows means the theme is installed locally; any other theme
        // goes to the download dialog.
        if (ThemeManager.getInstance().getThemeNames().contains(theme.getName())) {
            if (ThemeManager.getInstance().validateTheme(theme.getName()))  {
                ThemeManager.getInstance().setDefaultTheme(theme.getName());
                startActivity(new Intent(context, PhotoInputTestActivity.class));
            } else {
                // A theme that fails validation is deleted before the error dialog is shown, so
                // the next tap offers a download instead.
                ThemeManager.getInstance().deleteTheme(theme.getName());
                SimpleDialog.Builder builder = new SimpleDialog.Builder();
                builder.message(getString(R.string.theme_error_message))
                        .positiveAction(getString(R.string.ok));
                // If the activity lookup or show call throws, the error is only logged and sent to
                // Crashlytics, and no dialog appears.
                try {
                    DialogFragment.newInstance(builder).show(getActivity().getSupportFragmentManager(), null);
                } catch (Exception e) {
                    Logger.e("e: " + e.getLocalizedMessage());
                    Crashlytics.logException(e);
                }
            }
        } else {
            showDownloadDialog(theme);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the fk log key matters, and only a switch to enabled rebuilds the list, which then
        // has eight themes and no ad row; switching it off does nothing here.
        if ("TAG_IS_FK_LOG".equals(key)) {
            if (UsageDataStore.getInstance().isFkLogEnabled()) {
                refreshItems();
            }
        }
    }

    private void initPlacements(){
        themeFlowPlacement = AdConfigManager.getInstance().getPlacement("ThemeFlow");
        inputTestPlacement = AdConfigManager.getInstance().getPlacement("InputTest");
        themeDownloadBannerPlacement = AdConfigManager.getInstance().getPlacement("ThemeDownloadBanner");
        interstitialPlacement = AdConfigManager.getInstance().getPlacement("InterstitialAd");
    }

    /**
     * Called only after initPlacements, since these placements are used without null checks;
     * themeFlowPlacement is not loaded here but handed to OfficialThemeAdBinder in setupThemeFlow.
     */
    private void loadAds(){
        inputTestPlacement.loadAds();
        themeDownloadBannerPlacement.loadAds();
        interstitialPlacement.loadAds();
    }

    private void setupThemeFlow() {
        final MultiTypeAdapter adapter = new MultiTypeAdapter(items);
        adapter.register(ThemeItem.class, new ThemeExhibitionBinder(this, context));
        // AdItems are added only when themeFlowPlacement is non-null, which holds only under this
        // same condition, so the list never holds an AdItem without its binder.
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            adapter.register(AdItem.class, new OfficialThemeAdBinder(this, themeFlowPlacement));
        }
        adapter.register(LoadingItem.class, new LoadingItemBinder());

        themeFlowView.setAdapter(adapter);

        final GridLayoutManager manager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Theme cards take one of the two columns; ad and loading rows take the full
                // width, e.g. four themes and an ad give two rows of pairs, then one wide ad row.
                if (adapter.getItemViewType(position) == adapter.getTypePool().firstIndexOf(ThemeItem.class)) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        themeFlowView.setHasFixedSize(true);

        // add decoration
        themeFlowView.addItemDecoration(new GridSpacingDecoration(context, adapter));

        themeFlowView.setLayoutManager(manager);
        themeFlowView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadingMore = false;
            private int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Blocks a second page request while the delayed fill below is still pending.
                if (loadingMore) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Pages only when the last visible row, tracked in onScrolled, is the final
                    // item and some themes are not yet shown; e.g. with four themes and an ad,
                    // position 4 plus one equals the count of 5.
                    if (lastVisiblePosition + 1 == adapter.getItemCount() && shownThemes.size() != themeMetas.size() && themeFlowView != null) {
                        loadingMore = true;
                        final MultiTypeAdapter flowAdapter = (MultiTypeAdapter) themeFlowView.getAdapter();

                        items.add(new LoadingItem());

                        flowAdapter.notifyDataSetChanged();

                        // The loading row stays visible for two seconds before the next page
                        // replaces it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Removes the loading row only if it is still the last item.
                                if (items.get(items.size() - 1) instanceof LoadingItem) {
                                    items.remove(items.size() - 1);
                                }

                                fillItems();

                                flowAdapter.notifyDataSetChanged();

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

        loadThemes();
    }

    /**
     * Appends up to eight themes from themeMetas that are not yet shown, in list order, marking
     * each as shown.
     */
    private void fillItems() {
        int count = 0;
        for (ThemeMeta theme : themeMetas) {
            if (count == 8) {
                break;
            }
            if (!shownThemes.contains(theme)) {
                items.add(new ThemeItem(theme));
                shownThemes.add(theme);
                count++;
            }
        }
        // An ad row follows only a full page of eight; e.g. with 13 themes and 4 shown, one call
        // adds eight themes and an ad, and the next adds the last one with no ad.
        if (count == 8 && !UsageDataStore.getInstance().isFkLogEnabled() && themeFlowPlacement != null) {
            items.add(new AdItem());
        }
    }

    private void showDownloadDialog(ThemeMeta themeMeta) {
        DownloadOfficialThemeDialog dialog = new DownloadOfficialThemeDialog(context);
        dialog.setTheme(themeMeta);
        dialog.show();
    }

    private void loadThemes() {

        noDataLin.setVisibility(View.GONE);
        // themeMetas is cleared but items are not, so the old rows stay in the adapter, behind the
        // hidden grid, until a callback rebuilds them.
        themeMetas.clear();
        themeFlowView.setVisibility(View.GONE);

        loadingIndicatorView.setVisibility(View.VISIBLE);
        loadingIndicatorView.show();

        ThemeManager.getInstance().syncThemeMetas(new DataCallback<ThemeMeta>() {
            @Override
            public void onUpdated(List<ThemeMeta> themeList, List<ThemeMeta> updatedList) {
                // A callback may arrive after the fragment is being removed or its views are
                // unbound, with unbinder null; returning here keeps it from touching views.
                if (isRemoving() || unbinder == null) {
                    return;
                }

                // Only the updated entries are appended, not the whole themeList, before the first
                // page is rebuilt.
                for (ThemeMeta themeMeta : updatedList) {
                    themeMetas.add(themeMeta);
                }

                refreshItems();
            }

            @Override
            public void onLoaded(List<ThemeMeta> themeList) {
                if (isRemoving() || unbinder == null) {
                    return;
                }

                for (ThemeMeta themeMeta : themeList) {
                    themeMetas.add(themeMeta);
                }

                refreshItems();
            }

            @Override
            public void onCleared() {
                if (isRemoving() || unbinder == null) {
                    return;
                }

                // Acts only if no metadata arrived, swapping the spinner for the empty view; the
                // grid stays hidden.
                if (themeMetas.isEmpty()) {
                    loadingIndicatorView.hide();
                    noDataLin.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick(R.id.refresh)
    void refreshClick() {
        loadThemes();
    }

    /**
     * Rebuilds from the first page: four themes plus an ad row with ads on, or eight themes when
     * fk log is on or an ad has failed; e.g. ten themes with ads on give four themes and an ad.
     */
    private void refreshItems() {
        items.clear();
        shownThemes.clear();

        int count;
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            count = adRemoved ? 8 : 4;
        } else {
             count = 8;
        }
        for (int i = 0; i < Math.min(count, themeMetas.size()); i++) {
            items.add(new ThemeItem(themeMetas.get(i)));
            shownThemes.add(themeMetas.get(i));
        }

        if (!UsageDataStore.getInstance().isFkLogEnabled() && !adRemoved && themeFlowPlacement != null) {
            items.add(new AdItem());
        }

        // setItems reattaches the same items list.
        final MultiTypeAdapter adapter = (MultiTypeAdapter) themeFlowView.getAdapter();
        adapter.setItems(items);
        loadingIndicatorView.hide();
        themeFlowView.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAdFailed(AdItem item) {
        if (isRemoving() || unbinder == null) {
            return;
        }

        int index = items.indexOf(item);
        // An index above zero skips both an ad not in the list (-1) and one at the very top.
        if (index > 0 && index < items.size()) {
            items.remove(item);
            themeFlowView.getAdapter().notifyItemRemoved(index);
            // Notifies the range after the removed row too, since those rows have shifted up one
            // position.
            themeFlowView.getAdapter().notifyItemRangeChanged(index, items.size() - index);
        }

        // An ad that failed within the first page, while the list now has at most eight rows,
        // turns ads off for later rebuilds; e.g. four themes and an ad at index 4 leave four rows
        // after removal, so the list is rebuilt with eight themes; an index of -1 also passes this
        // check.
        if (index <= 8 && items.size() <= 8) {
            // hide ad item
            adRemoved = true;
            refreshItems();
        }
    }
}
