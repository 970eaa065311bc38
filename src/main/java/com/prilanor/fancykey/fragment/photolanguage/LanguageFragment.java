/*
 * Shows the language list: a header followed by the downloaded languages, then a header followed
 * by the rest. Each row is drawn by the binder registered for its item type. The fragment owns the
 * items, the adapter, a download manager and a map of download percent per language. The row
 * binders read and write that map so a recycled row shows the right state, and they call back here
 * to rebuild the list, start or cancel downloads, activate a language and open the layout chooser.
 */
package com.prilanor.fancykey.fragment.photolanguage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.InputTestActivity;
import com.prilanor.fancykey.download.FileDownloadTask;
import com.prilanor.fancykey.download.HttpTaskManager;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.language.LanguageMeta;
import com.prilanor.fancykey.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class LanguageFragment extends Fragment {

    @BindView(R.id.language_recycle)
    RecyclerView recyclerView;

    /**
     * Shared with the adapter by reference, so refreshList changes it in place and then notifies.
     */
    private final Items items = new Items();
    private MultiTypeAdapter adapter;
    private HttpTaskManager downloadManager = new HttpTaskManager(3);
    /**
     * A language is downloading exactly while it has an entry here; lookups rely on LanguageMeta
     * equality.
     */
    private Map<LanguageMeta, Integer> downloadProgress = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photo_fragment_language, container, false);
        // Binding must come before setupRecyclerView, which uses the bound recyclerView.
        ButterKnife.bind(this, rootView);

        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        EventTracker.getInstance().logOpenFragment("LanguageFragment");
        super.onResume();
        // Rebinding every row on resume picks up state read during binding, such as each added
        // row's enabled flag.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every task in the manager is cancelled when the fragment goes away.
        downloadManager.cancelAll();
    }

    public void showDownloadError(LanguageMeta language) {
        // Download callbacks can arrive after the fragment is detached, when the context is
        // unavailable, so the toast is skipped then.
        if (isAdded()) {
            ToastUtils.showToast(
                    getActivity(),
                    getContext().getResources().getString(R.string.toast_download_error));
        }
    }

    private void setupRecyclerView() {
        adapter = new MultiTypeAdapter(items);
        adapter.register(LanguageCategoryItem.class, new CategoryViewBinder());
        adapter.register(AvailableLanguageItem.class, new AvailableLanguageViewBinder(this));
        adapter.register(AddedLanguageItem.class, new AddedLanguageViewBinder(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        refreshList();
    }

    /**
     * Rebuilds the list from scratch. Each language from getAllLanguages lands in exactly one
     * section, chosen by isDownloaded, and keeps the manager's order there. With A downloaded and
     * B not, the items are header, A, header, B. Does nothing while detached.
     */
    void refreshList() {
        if (isAdded()) {
            items.clear();
            items.add(new LanguageCategoryItem(getContext().getResources().getString(R.string.added_language)));
            LanguageManager manager = LanguageManager.getInstance();

            for (LanguageMeta language : manager.getAllLanguages()) {
                if (manager.isDownloaded(language)) {
                    items.add(new AddedLanguageItem(language));
                }
            }

            items.add(new LanguageCategoryItem(getContext().getResources().getString(R.string.available_language)));
            for (LanguageMeta language : manager.getAllLanguages()) {
                if (!manager.isDownloaded(language)) {
                    items.add(new AvailableLanguageItem(language));
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the language and adds it through the same addLanguage the row checkbox uses. When
     * the keyboard service is running, it also switches that service to the language.
     */
    void activateLanguage(LanguageMeta language) {
        LanguageManager.getInstance().applyLanguage(language);
        LanguageManager.getInstance().addLanguage(language);
        if (FancyKeyboardService.getInstance() != null) {
            FancyKeyboardService.getInstance().setLanguage(language);
        }

        // Only while on screen are the list rebuilt and the test screen opened; a download that
        // finishes in the background installs the language without either.
        if (isVisible()) {
            refreshList();
            getContext().startActivity(new Intent(getContext(), InputTestActivity.class));
        }
    }

    void startDownload(FileDownloadTask task) {
        downloadManager.submit(task);
    }

    void cancelDownload(String tag) {
        downloadManager.cancel(tag);
    }

    /**
     * -1 is the no-download sentinel, so it removes the entry instead of storing it.
     */
    void setDownloadProgress(LanguageMeta language, int progress) {
        if (progress == -1) {
            downloadProgress.remove(language);
        } else {
            downloadProgress.put(language, progress);
        }
    }

    int getDownloadProgress(LanguageMeta language) {
        Integer progress = downloadProgress.get(language);
        return progress == null ? -1 : progress;
    }

    /**
     * Opens a single-choice list of layouts, preselecting the index saved in UserSettings. Picking
     * one saves it. Only for the current language does it update the running keyboard and open the
     * test screen. Every row is then rebound so the layout name updates.
     */
    void showLayoutDialog(final LanguageMeta language) {

        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getResources().getString(R.string.choose_layout))
                .setSingleChoiceItems(
                        language.getLayoutArray(),
                        UserSettings.getInstance().getLanguageValue(language),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LanguageManager.getInstance().setLayoutIndex(language, which);
                                if (LanguageManager.getInstance().isCurrentLanguage(language)) {
                                    if (FancyKeyboardService.getInstance() != null) {
                                        FancyKeyboardService.getInstance().setLanguage(language);
                                    }

                                    if (isVisible()) {
                                        getContext().startActivity(new Intent(getContext(), InputTestActivity.class));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }
                ).create().show();
    }
}
