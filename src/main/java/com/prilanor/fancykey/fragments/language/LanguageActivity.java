/*
 * Screen that lists languages in two sections, downloaded then available, through a
 * MultiTypeAdapter with one binder per item type, and rebuilds that list from LanguageManager
 * after any change. It also owns state shared by the row binders: a queue of download tasks and a
 * map from LanguageMeta to download percentage. A language missing from that map is reported as
 * -1, meaning no download. Activating a language applies and adds it, switches the running
 * keyboard service when there is one, and opens the input test screen. Pending downloads are
 * cancelled when the activity is destroyed.
 */
package com.prilanor.fancykey.fragments.language;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.BaseActivity;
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

public class LanguageActivity extends BaseActivity {
    @BindView(R.id.language_recycle)
    RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so reloadLanguages refills it in place instead of
     * replacing it.
     */
    private final Items items = new Items();
    private MultiTypeAdapter adapter;
    private HttpTaskManager downloadManager = new HttpTaskManager(3);
    /**
     * Download progress per language from 0 to 100; keys rely on LanguageMeta equality, and an
     * absent key means no download is running.
     */
    private Map<LanguageMeta, Integer> layoutChoices = new HashMap<LanguageMeta, Integer>();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_language);
        // Binding must come before initViews, which uses recyclerView.
        ButterKnife.bind(this);
        initViews();
    }

    @Override public void onResume() {
        EventTracker.getInstance().logOpenFragment("LanguageFragment");
        super.onResume();
        // Re-binds every row so that enabled state and download progress changed while paused are
        // shown.
        adapter.notifyDataSetChanged();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Stops queued and running downloads whose callbacks would otherwise reach this activity
        // after it is gone.
        downloadManager.cancelAll();
    }

    @OnClick(R.id.return_iv)
    void goBack() {
        onBackPressed();
    }
    private void initViews() {
        adapter = new MultiTypeAdapter(items);
        adapter.register(CategoryItem2.class, new CategoryAdapter());
        adapter.register(AvailableLanguageItem.class, new AvailableLanguageAdapter(this));
        adapter.register(InstalledLanguageItem.class, new InstalledLanguageAdapter(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        reloadLanguages();
    }

    public void showDownloadError(LanguageMeta meta) {
        ToastUtils.showToast(this, getResources().getString(R.string.toast_download_error));
    }

    /**
     * The two loops test opposite conditions, so each language from getAllLanguages appears in
     * exactly one section, in that list's order. The headers are added each time because the list
     * is cleared first.
     */
    void reloadLanguages() {
        items.clear();
        items.add(new CategoryItem2(getResources().getString(R.string.added_language)));
        LanguageManager languageManager = LanguageManager.getInstance();
        for (LanguageMeta meta : languageManager.getAllLanguages()) {
            if (languageManager.isDownloaded(meta)) {
                items.add(new InstalledLanguageItem(meta));
            }
        }
        items.add(new CategoryItem2(getResources().getString(R.string.available_language)));
        for (LanguageMeta meta : languageManager.getAllLanguages()) {
            if (!languageManager.isDownloaded(meta)) {
                items.add(new AvailableLanguageItem(meta));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The keyboard service may not be running, hence the null check; the list is rebuilt because
     * the language has just moved into the downloaded section.
     */
    void activateLanguage(LanguageMeta meta) {
        LanguageManager.getInstance().applyLanguage(meta);
        LanguageManager.getInstance().addLanguage(meta);
        if (FancyKeyboardService.getInstance() != null) {
            FancyKeyboardService.getInstance().setLanguage(meta);
        }
        reloadLanguages();
        startActivity(new Intent(this, InputTestActivity.class));
    }

    void startDownload(FileDownloadTask task) {
        downloadManager.submit(task);
    }

    void cancelDownload(String meta) {
        downloadManager.cancel(meta);
    }

    /**
     * -1 removes the entry rather than storing it, so getDownloadProgress reports -1 again for
     * that language.
     */
    void setDownloadProgress(LanguageMeta meta, int progress) {
        if (progress == -1) {
            layoutChoices.remove(meta);
        } else {
            layoutChoices.put(meta, progress);
        }
    }

    int getDownloadProgress(LanguageMeta meta) {
        Integer progress = layoutChoices.get(meta);
        return progress == null ? -1 : progress.intValue();
    }

    /**
     * The dialog preselects the stored layout index. A choice is saved, pushed to the running
     * keyboard only when this language is the current one, and the list is refreshed so the row's
     * layout label shows the new name.
     */
    void showLayoutDialog(final LanguageMeta meta) {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.choose_layout)).setSingleChoiceItems(
                meta.getLayoutArray(),
                UserSettings.getInstance().getLanguageValue(meta), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        LanguageManager.getInstance().setLayoutIndex(meta, which);
                        if (LanguageManager.getInstance().isCurrentLanguage(meta)) {
                            if (FancyKeyboardService.getInstance() != null) {
                                FancyKeyboardService.getInstance().setLanguage(meta);
                            }
                            startActivity(new Intent(LanguageActivity.this, InputTestActivity.class));
                        }
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
