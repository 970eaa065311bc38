/*
 * Shows the user's keyboard themes in a two-column grid and lets the user apply or delete them.
 * loadThemes builds recentThemes from the custom theme folders plus the stored ThemeMeta rows
 * whose folders still exist. updateItems turns that list into the adapter's rows, placing an
 * optional ad row, a placeholder row and a label ahead of the themes. setupRecycler binds a
 * MultiTypeAdapter over that same Items object, so onViewReady must run updateItems first; later
 * refreshes clear and refill the same object. Ads are set up only while isFkLogEnabled is false,
 * and a preference listener drops the ad row once it turns true.
 */
package com.prilanor.fancykey.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;

import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.PhotoInputTestActivity;
import com.prilanor.fancykey.base.BaseFragment;
import com.prilanor.fancykey.fragments.themestore.AdItem;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.view.EditMyThemeDialog;
import com.prilanor.fancykey.view.ThemeMetaCallback;
import com.prilanor.fancykey.view.ThemeMetaListener;
import com.prilanor.fancykey.view.theme.ThemeSelectListener;
import com.prilanor.fancykey.view.theme.adapter.CustomizedThemeAdapter;
import com.prilanor.fancykey.view.theme.adapter.GridSpacingDecoration;
import com.prilanor.fancykey.view.theme.adapter.KeyboardThemeAdapter;
import com.prilanor.fancykey.view.theme.adapter.MyThemeAdAdapter;
import com.prilanor.fancykey.view.theme.adapter.PlaceholderBinder;
import com.prilanor.fancykey.view.theme.adapter.RecentLabelAdapter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 展示用户主题页面
 */
public class MyThemeFragment extends BaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        ThemeSelectListener {
    /**
     * Filled by the generated MyThemeFragment_ViewBinding from the layout's recently_used_recycler
     * view.
     */
    @BindView(R.id.recently_used_recycler)
    RecyclerView recentlyUsedRecycler;
    /**
     * Rows shown by the adapter. updateItems clears and refills this same instance, so the adapter
     * built over it in setupRecycler sees each refresh.
     */
    private Items adapterItems;
    private MultiTypeAdapter adapter;
    /**
     * Themes for the grid in display order, rebuilt by loadThemes and reordered by
     * moveCurrentThemeToTop.
     */
    private List<ThemeMeta> recentThemes = new ArrayList<>();
    /**
     * These placements stay null when isFkLogEnabled was true at view setup, hence the null checks
     * in recycleAds.
     */
    private NativeAdPlacement firstPageAd; //第一页顶部广告位
    private NativeAdPlacement themePreviewAd;
    private NativeAdPlacement themeFlowAd;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_photo_theme;
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        loadThemes();
        updateItems(true);

        // register preference listener
        UsageDataStore.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);

        // Placements are created before setupRecycler runs because the ad binder registered there
        // takes firstPageAd.
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            initAds();
            loadAds();

        }
        setupRecycler();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleAds();
        // Removes the listener registered in onViewReady so preference changes no longer reach a
        // destroyed fragment.
        UsageDataStore.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, themes are reloaded without forcing a full rebind; if
        // the row count is unchanged, only the label and theme rows are redrawn.
        if (!hidden)
            refresh(false);
    }

    /**
     * Each placement is null-checked because initAds runs only when isFkLogEnabled was false.
     */
    private void recycleAds() {
        if (firstPageAd != null) {
            firstPageAd.recycle();
        }
        if (themePreviewAd != null) {
            themePreviewAd.recycle();
        }
        if (themeFlowAd != null) {
            themeFlowAd.recycle();
        }
    }

    @Override
    public void onThemeSelected(ThemeMeta meta) {
        // The dialog's first callback asks to confirm deleting the theme, and its second applies
        // the theme.
        EditMyThemeDialog dialog = new EditMyThemeDialog(getContext());
        dialog.setThemeData(meta, new ThemeMetaCallback() {
            @Override
            public void accept(ThemeMeta meta) {
                confirmDelete(meta);
                dialog.dismiss();
            }
        }, new ThemeMetaListener() {
            @Override
            public void onThemeMeta(ThemeMeta meta) {
                // The theme is applied only if ThemeManager accepts its name; otherwise the dialog
                // stays open and nothing changes. On success the grid is fully rebound and the
                // test activity is opened.
                if (ThemeManager.getInstance().validateTheme(meta.getName())) {
                    ThemeManager.getInstance().setDefaultTheme(meta.getName());
                    dialog.dismiss();
                    updateItems(true);
                    startActivity(new Intent(getContext(), PhotoInputTestActivity.class));
                }
            }
        });
        dialog.show();
    }

    private void initAds() {
        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        firstPageAd = adConfigManager.getPlacement("firstPageTopAd");

        themePreviewAd = adConfigManager.getPlacement("theme_preview");

        themeFlowAd = adConfigManager.getPlacement("ThemeFlow");

    }


    private void loadAds() {
        themePreviewAd.loadAds();
        themeFlowAd.loadAds();
    }

    private void loadThemes() {
        recentThemes.clear();
        // An empty property array selects all columns of every stored ThemeMeta row.
        List<ThemeMeta> savedThemes = SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(ThemeMeta.class).queryList();

        List<String> themeFolders = ThemeManager.getInstance().getThemeNames();
        for (String v : themeFolders) {
            if (v.startsWith("custom")) {
                ThemeMeta tm = new ThemeMeta();
                tm.setName(v);
                tm.setPreviewURL("file://" + ThemeManager.getInstance().getThemesDirectory() + File.separator + v + File.separator + "preview.jpg");
                recentThemes.add(tm);
            }
        }

        for (ThemeMeta tm : savedThemes) {
            if (themeFolders.contains(tm.getName())) {
                recentThemes.add(tm);
            }
        }

        // With more than one theme, the first entry flagged as default is dropped and the method
        // returns at once, so at most one entry is removed. A lone theme is kept even if it is the
        // default.
        if (recentThemes.size() > 1) {
            Iterator<ThemeMeta> iterator = recentThemes.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isDefault()) {
                    iterator.remove();
                    return;
                }
            }

        }
    }

    /**
     * Move current theme to top
     */
    private void moveCurrentThemeToTop() {
        if (UserSettings.getInstance().getCurrentTheme() != null) {
            // Removal inside the for-each is followed by break, so the iterator is not advanced
            // after the list has changed. The current theme ends up first among the themes, right
            // after the header rows.
            for (ThemeMeta meta : recentThemes) {
                if (meta.getName().equals(UserSettings.getInstance().getCurrentTheme())) {
                    recentThemes.remove(meta);
                    recentThemes.add(0, meta);
                    break;
                }
            }
        }
    }

    private void setupRecycler() {
        adapter = new MultiTypeAdapter(adapterItems);
        // The AdItem binder exists only if ads were on at setup. updateItems checks this
        // registration before adding an AdItem, so every row has a binder.
        if (!UsageDataStore.getInstance().isFkLogEnabled())
            adapter.register(AdItem.class, new MyThemeAdAdapter(firstPageAd));
        adapter.register(PlaceholderBinder.class, new CustomizedThemeAdapter(activity));
        adapter.register(String.class, new RecentLabelAdapter(getContext()));
        adapter.register(ThemeMeta.class, new KeyboardThemeAdapter(this, getActivity()));

        recentlyUsedRecycler.setAdapter(adapter);
        recentlyUsedRecycler.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Theme cards take one of the two columns, while the ad, placeholder and label
                // rows span both.
                return adapter.getItemViewType(position) == adapter.getTypePool().firstIndexOf(ThemeMeta.class) ? 1 : 2;
            }
        });

        recentlyUsedRecycler.setItemAnimator(new DefaultItemAnimator());
        recentlyUsedRecycler.setLayoutManager(gridLayoutManager);

        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(getContext(), adapter);
        recentlyUsedRecycler.addItemDecoration(gridSpacingDecoration);
    }

    public void refresh(boolean refreshAll) {
        loadThemes();
        updateItems(refreshAll);
    }

    private void updateItems(boolean refreshAll) {
        // The size before clearing decides between a full notify and a range notify further down.
        int oldSize = adapterItems != null ? adapterItems.size() : 0;
        if (adapterItems != null) {
            adapterItems.clear();
        } else {
            adapterItems = new Items();
        }
        moveCurrentThemeToTop();

        int tmpAdapterSize;
        // The ad row is added when ads are enabled and either the adapter is not built yet (the
        // first call from onViewReady) or the adapter has an AdItem binder.
        if (!UsageDataStore.getInstance().isFkLogEnabled()
                && (adapter == null || adapter.getTypePool().firstIndexOf(AdItem.class) >= 0))
            adapterItems.add(new AdItem());

        adapterItems.add(new PlaceholderBinder());
        adapterItems.add(getResources().getString(R.string.recently_used));
        // This is the header count: 3 with the ad row or 2 without. The label sits at index
        // tmpAdapterSize - 1.
        tmpAdapterSize = adapterItems.size();

        if (recentThemes != null)
            adapterItems.addAll(recentThemes);

        // Before setupRecycler has run, adapter is null and nothing is notified. With an unchanged
        // size, only the label and theme rows are redrawn: e.g. a header of 3 plus 5 themes gives
        // 8 items, so 6 rows are notified from index 2.
        if (adapter != null) {
            if (refreshAll || oldSize != adapterItems.size()) adapter.notifyDataSetChanged();
            else adapter.notifyItemRangeChanged(tmpAdapterSize - 1, adapterItems.size() - (tmpAdapterSize - 1));
        }
    }

    public void confirmDelete(final ThemeMeta meta) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CommonAlertDialog);
        // On OK, the theme is deleted through ThemeManager and dropped from both lists before a
        // full rebind; Cancel just closes the dialog.
        builder.setMessage(getString(R.string.confirm_delete_message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ThemeManager.getInstance().deleteTheme(meta.getName());
                        recentThemes.remove(meta);
                        adapterItems.remove(meta);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        try {
            // The width is set after show(), making the dialog as wide as the screen minus the
            // spacing32 dimension. Any failure is only logged, and the dialog stays at its default
            // size.
            Window mwindow = alertDialog.getWindow();
            WindowManager.LayoutParams mlayoutParams = mwindow.getAttributes();
            mlayoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels - getResources().getDimension(R.dimen.spacing32));
            mwindow.setAttributes(mlayoutParams);
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e.toString());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only index 0 is checked because updateItems always puts the ad row first.
        if ("TAG_IS_FK_LOG".equals(key)) {
            if (UsageDataStore.getInstance().isFkLogEnabled()) {
                //关闭的时候去掉广告Item 如果打开了 不影响主题流程
                if (adapterItems.get(0) instanceof AdItem) {
                    adapterItems.remove(0);
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }
}
