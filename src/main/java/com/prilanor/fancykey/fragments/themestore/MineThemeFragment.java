/*
 * Shows the themes available on the device in a two-column grid and lets the user apply, share,
 * edit or delete them. loadThemes fills two lists. One holds custom themes, whose names start with
 * "custom". The other holds installed themes found both in the database and in ThemeManager's
 * names, plus a built-in default entry. rebuildItems flattens both lists, with section titles and
 * a divider, into the items list the MultiTypeAdapter renders. Taps arrive through
 * onThemeSelected, which drives a reused LocalThemeDialog whose actions change the default theme,
 * open the editor or call removeTheme, and removal keeps items, both lists and the adapter in
 * step.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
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
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.InputTestActivity;
import com.prilanor.fancykey.activity.customization.CustomThemeActivity;
import com.prilanor.fancykey.dialog.EnableDialog;
import com.prilanor.fancykey.dialog.LocalThemeDialog;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.util.SystemUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class MineThemeFragment extends Fragment implements OnThemeClickListener {
    /**
     * Intent extra key under which the edit action passes the theme name to CustomThemeActivity.
     */
    public static String editThemeNameExtra = "editThemeName";
    private Unbinder unbinder;
    private MultiTypeAdapter adapter;

    /**
     * Official themes: database records whose names ThemeManager also lists, followed by the
     * built-in default entry.
     */
    private List<ThemeMeta> installedThemes = new ArrayList<>();
    /**
     * Themes whose names start with "custom", built from the names alone, each with a preview path
     * inside the themes directory.
     */
    private List<ThemeMeta> customThemes = new ArrayList<>();
    /**
     * Flat list backing the adapter; it mixes String section titles, ThemeMeta entries and
     * CategoryLineItem dividers, each drawn by the adapter registered for its class.
     */
    private Items items = new Items();
    private String customizedThemesTitle;
    private String officialThemesTitle;
    /**
     * Created on the first qualifying tap and reused afterwards; its listeners are rebound for
     * each selected theme.
     */
    private LocalThemeDialog localThemeDialog;

    @BindView(R.id.local_theme_recycler)
    RecyclerView recyclerView;

    public MineThemeFragment() {
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customizedThemesTitle = getString(R.string.customized_themes);
        officialThemesTitle = getString(R.string.official_themes);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_theme, container, false);
        // Binding must come first because setupRecyclerView uses recyclerView, and
        // setupRecyclerView must run before rebuildItems, which calls notifyDataSetChanged on the
        // adapter it creates.
        unbinder = ButterKnife.bind(this, view);
        setupRecyclerView();
        loadThemes();
        rebuildItems();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a dialog left open so it is not shown over a fragment whose view is gone.
        if (localThemeDialog != null) {
            localThemeDialog.dismiss();
        }

    }

    public void reloadThemes() {
        // unbinder stays null until onCreateView, so a call made before the views and adapter
        // exist does nothing.
        if (unbinder != null) {
            loadThemes();
            rebuildItems();
        }
    }

    /**
     * Acts only while at least one custom theme is listed. A theme that passes validation becomes
     * the default, the grid is redrawn and the typing test screen opens. A theme that fails is
     * looked up in items and removed, which also shows the error dialog.
     */
    public void selectThemeByName(String name) {
        if (customThemes != null && !customThemes.isEmpty()) {
            if (ThemeManager.getInstance().validateTheme(name)) {
                ThemeManager.getInstance().setDefaultTheme(name);
                adapter.notifyDataSetChanged();
                startActivity(new Intent(getContext(), InputTestActivity.class));
            } else {
                ThemeMeta theme = findThemeByName(name);
                removeTheme(theme);
            }
        }
    }

    /**
     * Scans the adapter items rather than the two lists. When several entries share a name the
     * last one wins, and null comes back when none matches, which removeTheme ignores.
     */
    private ThemeMeta findThemeByName(String name) {
        ThemeMeta theme = null;
        for (Object item : items) {
            if (item instanceof ThemeMeta && TextUtils.equals(((ThemeMeta) item).getName(), name)) {
                theme = (ThemeMeta) item;
            }
        }
        return theme;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * 加载自定义主题和系统主题
     */
    private void loadThemes() {
        // Both lists are cleared first so repeated calls rebuild them instead of appending
        // duplicates.
        installedThemes.clear();
        customThemes.clear();
        List<ThemeMeta> metas = SQLite.select().from(ThemeMeta.class).queryList();
        List<String> themeNames = ThemeManager.getInstance().getThemeNames();

        for (ThemeMeta theme : metas) {
            // Keeps only database records that ThemeManager also reports by name, so a record
            // without a matching theme is not listed.
            if (themeNames.contains(theme.getName())) {
                installedThemes.add(theme);
            }
        }
        //手动添加系统主题
        ThemeMeta defaultThemeMeta = new ThemeMeta();
        // The default theme has no database record, so a bare entry carrying only its localized
        // name is appended last in the official list.
        String name = FancyKeyApplication.getAppContext().getResources().getString(R.string.default_theme);
        defaultThemeMeta.setName(name);
        installedThemes.add(defaultThemeMeta);

        for (String themeName : themeNames) {
            if (themeName.startsWith("custom")) {
                ThemeMeta themeMeta = new ThemeMeta();
                themeMeta.setName(themeName);
                themeMeta.setPreviewURL("file://" + ThemeManager.getInstance().getThemesDirectory() + File.separator + themeName + File.separator + "preview.jpg");
                customThemes.add(themeMeta);
            }
        }

    }


    private void setupRecyclerView() {
        adapter = new MultiTypeAdapter(items);
        // Theme cells forward taps back to onThemeSelected through this fragment.
        adapter.register(ThemeMeta.class, new ThemeDownloadAdapter(this));
        adapter.register(String.class, new ThemeLabelAdapter());
        adapter.register(CategoryLineItem.class,new CategoryLineAdapter());
        recyclerView.setAdapter(adapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Theme cells take one of the two spans; titles and dividers take both, so each
                // section starts on its own row.
                return (MineThemeFragment.this.adapter.getItemViewType(position) == MineThemeFragment.this.adapter.getTypePool().firstIndexOf(ThemeMeta.class)) ? 1 : 2;
            }
        });
        recyclerView.setHasFixedSize(true);
        final int itemSpace = getContext().getResources().getDimensionPixelSize(R.dimen.item_space);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Views being removed or not yet bound report a negative position and get no
                // offsets.
                if (position < 0) {
                    return;
                }
                if (adapter.getItemViewType(position) == adapter.getTypePool().firstIndexOf(ThemeMeta.class)) {
                    int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                    // With itemSpace s, column 0 gets left s and right s/2, and column 1 gets left
                    // s/2 and right s. For example, s = 16 gives 16/8 and 8/16, so the outer edges
                    // and the gap between cells are all 16 px.
                    outRect.left = (itemSpace - column * itemSpace / 2);
                    outRect.right = (column + 1) * itemSpace / 2;
                    outRect.bottom = itemSpace;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void rebuildItems() {
        items.clear();
        // The custom section and its trailing divider appear only when at least one custom theme
        // exists.
        if(customThemes != null && !customThemes.isEmpty()){
            items.add(customizedThemesTitle);
            items.addAll(customThemes);
            items.add(new CategoryLineItem());
        }
        if(installedThemes!= null){
            items.add(officialThemesTitle);
            items.addAll(installedThemes);
        }
        // A whole-list refresh, since rows of any kind may have been added or dropped anywhere.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onThemeSelected(final ThemeMeta meta) {
        // Theme actions need this keyboard enabled and chosen as the default input method;
        // otherwise only the enable prompt appears.
        if (SystemUtils.isImeDefault() && SystemUtils.isImeEnabled()) {
            if (localThemeDialog == null) {
                localThemeDialog = new LocalThemeDialog(getContext());
            }
            String currentTheme = UserSettings.getInstance().getCurrentTheme();
            // The share button gets a flag for whether this theme is the current one, and the
            // delete button a flag for whether it is the built-in default.
            localThemeDialog.updateShareButton(TextUtils.equals(currentTheme, meta.getName()));
            localThemeDialog.updateDeleteButton(meta.isDefault());

            if(meta.isDefault()){
                String name = FancyKeyApplication.getAppContext().getResources().getString(R.string.default_theme);
                // The default entry has no preview URL, so its image comes from the app assets,
                // named after the localized default theme name.
                localThemeDialog.showWithPreview("asset://android_asset/theme_preview_" + name + ".png");
            }else{
                // Prefers a locally stored preview and falls back to the remote preview URL when
                // the local one is empty.
                String previewLocalURL = meta.getLocalPreviewURL();
                if (TextUtils.isEmpty(previewLocalURL)) {
                    previewLocalURL = meta.getPreviewURL();
                }
                localThemeDialog.showWithPreview(previewLocalURL);
            }
            localThemeDialog.bindShareAction(getActivity(), meta, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localThemeDialog.dismiss();
                    // Validation is repeated at click time; a theme that fails it is removed
                    // instead of applied.
                    if (ThemeManager.getInstance().validateTheme(meta.getName())) {
                        ThemeManager.getInstance().setDefaultTheme(meta.getName());
                    } else {
                        removeTheme(meta);
                    }
                    adapter.notifyDataSetChanged();

                }
            });
            localThemeDialog.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localThemeDialog.dismiss();
                    // The position is read before removal so the adapter is told which row
                    // disappeared; every row after it is then rebound.
                    int position = items.indexOf(meta);
                    ThemeManager.getInstance().deleteTheme(meta.getName());
                    items.remove(meta);
                    installedThemes.remove(meta);
                    customThemes.remove(meta);

                    recyclerView.getAdapter().notifyItemRemoved(position);
                    recyclerView.getAdapter().notifyItemRangeChanged(position, items.size() - position);
                }
            });

            localThemeDialog.setEditClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localThemeDialog.dismiss();

                    if (ThemeManager.getInstance().validateTheme(meta.getName())) {
                        // Names starting with "custom_" open the editor with type 1, and all
                        // others with type 2.
                        int editThemeType = meta.getName().startsWith("custom_") ? 1 : 2;
                        Intent intent = new Intent(getContext(), CustomThemeActivity.class);
                        intent.putExtra("themeType", editThemeType);
                        intent.putExtra(editThemeNameExtra, meta.getName());
                        startActivity(intent);
                    } else {
                        removeTheme(meta);
                    }
                }
            });

        } else {
            new EnableDialog(getContext()).show();
        }
    }


    /**
     * Deletes the theme through ThemeManager, drops it from items and both lists, animates its row
     * out, then tells the user the theme could not be used. Null input is ignored.
     */
    public void removeTheme(ThemeMeta themeMeta) {
        if (themeMeta != null) {
            int position = items.indexOf(themeMeta);
            ThemeManager.getInstance().deleteTheme(themeMeta.getName());
            items.remove(themeMeta);
            installedThemes.remove(themeMeta);
            customThemes.remove(themeMeta);

            recyclerView.getAdapter().notifyItemRemoved(position);
            recyclerView.getAdapter().notifyItemRangeChanged(position, items.size() - position);
            //theme不可用
            SimpleDialog.Builder builder = new SimpleDialog.Builder();
            builder.message(getString(R.string.theme_error_message))
                    .positiveAction(getString(R.string.ok));
            // The dialog is skipped when no activity is attached, and any failure while showing it
            // is logged to Logger and Crashlytics instead of propagating.
            try {
                if(getActivity() != null){
                    DialogFragment dialog = DialogFragment.newInstance(builder);
                    dialog.show(getActivity().getSupportFragmentManager(), null);
                }
            } catch (Exception e) {
                Logger.e("e: " + e.getLocalizedMessage());
                Crashlytics.logException(e);
            }
        }
    }
}
