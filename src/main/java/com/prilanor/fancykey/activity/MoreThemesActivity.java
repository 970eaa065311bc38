/*
 * Lists the themes of one category, passed as the "category" intent extra, in a two-column grid
 * with ads between rows. onCreate sets up a multi-type adapter for theme, loading and ad items, a
 * span lookup and item spacing, then asks ThemeManager for themes. Each load or update appends to
 * the full list, and updateItems rebuilds the shown items from it. Picking a theme requires the
 * keyboard to be the default input method first. It then opens a local-theme dialog for names
 * ThemeManager already lists, or a download dialog otherwise. A failed ad's item is removed from
 * the grid.
 */
package com.prilanor.fancykey.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.customization.CustomThemeActivity;
import com.prilanor.fancykey.callback.DataCallback;
import com.prilanor.fancykey.dialog.EnableDialog;
import com.prilanor.fancykey.dialog.LocalThemeDialog;
import com.prilanor.fancykey.dialog.ThemeDownloadDialog;
import com.prilanor.fancykey.fragments.themestore.AdAdapter;
import com.prilanor.fancykey.fragments.themestore.AdItem;
import com.prilanor.fancykey.fragments.themestore.LoadingAdapter;
import com.prilanor.fancykey.fragments.themestore.LoadingItem;
import com.prilanor.fancykey.fragments.themestore.MineThemeFragment;
import com.prilanor.fancykey.fragments.themestore.OnAdFailedListener;
import com.prilanor.fancykey.fragments.themestore.OnThemeClickListener;
import com.prilanor.fancykey.fragments.themestore.ThemeItem;
import com.prilanor.fancykey.fragments.themestore.ThemeItemAdapter;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.views.RobotoTextView;
import com.rey.material.app.SimpleDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class MoreThemesActivity extends BaseActivity implements OnThemeClickListener, OnAdFailedListener {
    @BindView(R.id.title_tv)
    RobotoTextView titleTv;
    @BindView(R.id.theme_flow)
    RecyclerView themeFlowView;
    @BindView(R.id.loading)
    AVLoadingIndicatorView loadingIndicatorView;

    private Unbinder unbinder;

    private ThemeDownloadDialog themeDownloadDialog;
    private LocalThemeDialog localThemeDialog;

    /**
     * Backing list shared with the adapter. updateItems refills it and onAdFailed removes from it,
     * each followed by adapter notifications.
     */
    private final Items items = new Items();

    /**
     * Only themes whose category equals this value are shown, so with no extra, no theme matches.
     */
    private String category;

    /**
     * Every theme received from ThemeManager, across the first load and later updates.
     */
    private List<ThemeMeta> themes = new ArrayList<>();

    /**
     * The themes of the current category, rebuilt on each updateItems call.
     */
    private List<ThemeMeta> filteredThemes = new ArrayList<>();
    NativeAdPlacement adPlacement;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_themes);
        unbinder = ButterKnife.bind(this);

        // The same placement is handed to the ad items' adapter and is recycled in onDestroy.
        adPlacement = AdConfigManager.getInstance().getPlacement("ThemeFlow");
        final MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter(items);
        //itemtypes
        multiTypeAdapter.register(ThemeItem.class, new ThemeItemAdapter(this));
        multiTypeAdapter.register(LoadingItem.class, new LoadingAdapter());
        multiTypeAdapter.register(AdItem.class, new AdAdapter(this, adPlacement));
        themeFlowView.setAdapter(multiTypeAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        // Theme items take one of the two columns, while loading and ad items take both, so an ad
        // fills a whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                int viewType = multiTypeAdapter.getItemViewType(position);
                if (viewType == multiTypeAdapter.getTypePool().firstIndexOf(ThemeItem.class)) {
                    spanSize = 1;
                } else {
                    spanSize = 2;
                }
                return spanSize;
            }
        });
        themeFlowView.setHasFixedSize(true);
        final int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        themeFlowView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // A view that is being removed has no adapter position (-1), so it gets no
                // offsets.
                if (position >= 0) {
                    // Positions 0 and 1 make up the first row and get a top gap, since no row
                    // above them supplies one.
                    if (position == 0 || position == 1) {
                        outRect.top = itemSpace;
                    }
                    int viewType = multiTypeAdapter.getItemViewType(position);

                    if (viewType == multiTypeAdapter.getTypePool().firstIndexOf(ThemeItem.class)) {
                        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                        int column = lp.getSpanIndex();
                        // Splits the spacing so that the outer edges get a full itemSpace and the
                        // gap between columns also totals itemSpace. For example, with itemSpace
                        // 16, column 0 gets left 16 and right 8, and column 1 gets left 8 and
                        // right 16.
                        outRect.left = itemSpace - column * itemSpace / 2;
                        outRect.right = itemSpace * (column + 1) / 2;
                        outRect.bottom = itemSpace;
                    }
                    // Ads span both columns, so they get the full gap on both sides.
                    if (viewType == multiTypeAdapter.getTypePool().firstIndexOf(AdItem.class)) {
                        outRect.left = itemSpace;
                        outRect.right = itemSpace;
                        outRect.bottom = itemSpace;
                    }
                }
            }
        });
        themeFlowView.setLayoutManager(layoutManager);

        //load data
        themes.clear();
        items.clear();
        // The grid stays hidden behind the loading indicator until updateItems first runs.
        themeFlowView.setVisibility(View.GONE);
        loadingIndicatorView.show();


        if (getIntent() != null) {
            category = getIntent().getStringExtra("category");
            titleTv.setText(category);
            ThemeManager.getInstance().loadThemes(new DataCallback<ThemeMeta>() {
                @Override
                public void onLoaded(List<ThemeMeta> data) {
                    // Ignored once finishing or destroyed, since the views may already be unbound.
                    if (!isFinishing() && themeFlowView != null) {
                        for (ThemeMeta theme : data) {
                            themes.add(theme);
                        }
                        updateItems();
                    }
                }

                @Override
                public void onUpdated(List<ThemeMeta> data, List<ThemeMeta> update) {
                    if (!isFinishing() && themeFlowView != null) {
                        // Only the themes in update are appended; data is not read in this
                        // callback.
                        for (ThemeMeta theme : update) {
                            themes.add(theme);
                        }
                        updateItems();
                    }
                }

                @Override
                public void onCleared() {

                }
            });
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the view fields, so callbacks that arrive later check themeFlowView
        // before they touch them.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (themeDownloadDialog != null) {
            themeDownloadDialog.dismiss();
        }
        if (adPlacement != null) {
            adPlacement.recycle();
        }
        if (localThemeDialog != null) {
            localThemeDialog.dismiss();
        }

    }

    /**
     * Rebuilds the item list from scratch, inserting an AdItem after every fourth matching theme
     * while FkLog is off. themeCount resets to zero after each ad. For example, ten matching
     * themes give four themes, an ad, four themes, an ad and two themes: twelve items in all.
     */
    private void updateItems() {
        if (!isFinishing()) {
            items.clear();
            filteredThemes.clear();
            int themeCount = 0;
            for (ThemeMeta theme : themes) {
                if (!TextUtils.isEmpty(theme.getCategory()) && TextUtils.equals(theme.getCategory(), category)) {
                    filteredThemes.add(theme);
                    items.add(new ThemeItem(theme));
                    themeCount++;
                    if ((filteredThemes.size() == 4 || themeCount == 4) && !UsageDataStore.getInstance().isFkLogEnabled()) {
                        items.add(new AdItem());
                        themeCount = 0;
                    }
                }
            }
            // This is the adapter set in onCreate; it gets the same list instance back before a
            // full refresh.
            MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) themeFlowView.getAdapter();
            multiTypeAdapter.setItems(items);
            loadingIndicatorView.hide();
            themeFlowView.setVisibility(View.VISIBLE);
            multiTypeAdapter.notifyDataSetChanged();
        }

    }

    @OnClick(R.id.return_iv)
    void goBack() {
        onBackPressed();
    }

    @Override
    public void onThemeSelected(final ThemeMeta meta) {
        // Only the default-input-method check applies here; if it fails, the enable dialog opens
        // and nothing else happens.
        if (!ensureEnabled()) {
            return;
        }
        List<String> defaultNames = ThemeManager.getInstance().getThemeNames();

        // Names that ThemeManager already lists are treated as local themes; any other theme goes
        // to the download dialog.
        if (defaultNames.contains(meta.getName())) {
            showLocalThemeDialog(meta);
        } else {
            showDownloadDialog(meta);
        }
    }

    public boolean ensureEnabled() {
        if (!SystemUtils.isImeDefault()) {
            showEnableDialog();
            return false;
        }
        return true;
    }

    private void showEnableDialog() {
        new EnableDialog(this).show();
    }

    public void showDownloadDialog(ThemeMeta meta) {
        // Created once and reused; each call points it at the new theme before showing it.
        if (themeDownloadDialog == null) {
            themeDownloadDialog = new ThemeDownloadDialog(this);
        }
        themeDownloadDialog.setTheme(meta);
        themeDownloadDialog.show();
    }

    public void showLocalThemeDialog(final ThemeMeta m) {
        final ThemeMeta meta = m;
        if (localThemeDialog == null) {
            localThemeDialog = new LocalThemeDialog(this);
        }
        // The share button's state depends on whether this is the theme in use, and the delete
        // button's on whether it is a default theme.
        String currThemeName = UserSettings.getInstance().getCurrentTheme();
        boolean curTheme = TextUtils.equals(currThemeName, meta.getName());
        localThemeDialog.updateShareButton(curTheme);
        localThemeDialog.updateDeleteButton(m.isDefault());

        // The listeners are set again on every call and capture this meta, so the reused dialog
        // acts on the theme just picked.
        localThemeDialog.showWithPreview(m.getPreviewURL());
        //action

        localThemeDialog.bindShareAction(this, m, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localThemeDialog.dismiss();
                // The theme becomes the default only if it still validates; a theme that fails is
                // deleted and reported by showErrorDialog.
                if (ThemeManager.getInstance().validateTheme(meta.getName())) {
                    ThemeManager.getInstance().setDefaultTheme(meta.getName());
                } else {
                    showErrorDialog(meta);
                }
            }
        });

        localThemeDialog.setDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localThemeDialog.dismiss();
                ThemeManager.getInstance().deleteTheme(meta.getName());
            }
        });

        localThemeDialog.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localThemeDialog.dismiss();
                if (ThemeManager.getInstance().validateTheme(meta.getName())) {
                    // Names that start with custom_ open the editor as type 1 and all others as
                    // type 2; for example, custom_blue gives 1.
                    int themeType = meta.getName().startsWith("custom_") ? 1 : 2;
                    Intent intent = new Intent(MoreThemesActivity.this, CustomThemeActivity.class);
                    intent.putExtra("themeType", themeType);
                    intent.putExtra(MineThemeFragment.editThemeNameExtra, meta.getName());
                    startActivity(intent);
                } else {
                    showErrorDialog(meta);
                }
            }
        });
    }

    public void showErrorDialog(final ThemeMeta meta) {
        if (meta != null) {
            // The theme is deleted before the message is shown, so it is removed even if the
            // dialog cannot be shown.
            ThemeManager.getInstance().deleteTheme(meta.getName());
            SimpleDialog.Builder alertBuilder = new SimpleDialog.Builder();
            alertBuilder.message(getString(R.string.theme_error_message)).positiveAction(getString(R.string.ok));
            // Showing a dialog fragment can throw, for example after the activity's state has been
            // saved; the error is logged and reported to Crashlytics instead of being rethrown.
            try {
                com.rey.material.app.DialogFragment.newInstance(alertBuilder).show(getSupportFragmentManager(), null);
            } catch (Exception e) {
                Logger.e("e: " + e.getLocalizedMessage());
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onAdFailed(AdItem adItem) {
        if (!isFinishing()) {
            // indexOf returns -1 for an item that is no longer in the list, and the range check
            // rejects it.
            int index = items.indexOf(adItem);
            if (index > 0 && index < items.size()) {
                items.remove(adItem);
                // After the removal, the items that follow shift up by one, so their whole range
                // is also marked as changed.
                themeFlowView.getAdapter().notifyItemRemoved(index);
                //update remaining
                themeFlowView.getAdapter().notifyItemRangeChanged(index, (items.size() - index));
            }
        }
    }
}
