/*
 * Builds the rows for languages that are not downloaded and runs their download and install. A row
 * shows either a download button or a progress circle. The choice comes from the progress the
 * fragment keeps for each language, so the state survives view recycling. Tapping download
 * activates the language at once when it has no download address. Otherwise it submits a task
 * whose callbacks update that progress, check the zip's entry paths, unpack it into the languages
 * directory, delete it and activate the language. Tapping the circle cancels the task by label.
 */
package com.prilanor.fancykey.fragment.photolanguage;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;
import com.prilanor.fancykey.download.FileDownloadTask;
import com.prilanor.fancykey.download.HttpCallback;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.language.LanguageMeta;
import com.prilanor.fancykey.views.CircularProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

import me.drakeet.multitype.ItemViewBinder;

public class AvailableLanguageViewBinder extends ItemViewBinder {
    /**
     * Owns the per-language progress map and the download queue that this binder's callbacks read
     * and write.
     */
    private LanguageFragment fragment;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindAvailableLanguage((SparseViewHolder) holder, (AvailableLanguageItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public AvailableLanguageViewBinder(LanguageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Throws IOException before anything is extracted if any entry name in the zip would resolve
     * outside destDir. Both sides are canonical paths, so .. segments and symlinks are resolved
     * before the comparison.
     */
    private static void checkEntriesInside(String zipPath, String destDir) throws IOException {
        File base = new File(destDir).getCanonicalFile();
        // The trailing separator stops a sibling sharing the prefix from passing. With base
        // /data/langs, the path /data/langsX fails while /data/langs/en passes.
        String basePath = base.getPath().endsWith(File.separator)
                ? base.getPath() : base.getPath() + File.separator;
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                File target = new File(base, name).getCanonicalFile();
                // An entry resolving to the base itself is allowed. An entry named ../x resolves
                // to the base's parent and throws.
                if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
                    throw new IOException("Zip entry outside target directory: " + name);
                }
            }
        } finally {
            // Closed in finally so the file is released even when the check throws.
            zip.close();
        }
    }

    @NonNull
    protected SparseViewHolder createViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new SparseViewHolder(inflater.inflate(R.layout.viewholder_language_available, parent, false));
    }

    protected void bindAvailableLanguage(@NonNull final SparseViewHolder holder, @NonNull AvailableLanguageItem availableLanguageItem) {

        holder.setText(R.id.language_name, availableLanguageItem.language.getLabel());

        final LanguageMeta language = availableLanguageItem.language;
        // The download callbacks below touch the row only while it still shows this language; a
        // recycled holder is tagged with the language it shows now.
        holder.itemView.setTag(language);

        // -1 means no download is tracked for this language. Any other value is the last percent,
        // which a rebind restores onto the circle.
        if (fragment.getDownloadProgress(language) == -1) {
            holder.setVisibility(R.id.download_button, View.VISIBLE);
            holder.setVisibility(R.id.download_progress, View.GONE);
        } else {
            holder.setVisibility(R.id.download_button, View.GONE);
            holder.setVisibility(R.id.download_progress, View.VISIBLE);
            ((CircularProgressBar) holder.findView(R.id.download_progress)).setProgress(fragment.getDownloadProgress(language));
        }

        // The row resets at once instead of waiting for onCancel. The task is looked up by label,
        // the same value passed as the task's first argument below.
        holder.setOnClickListener(R.id.download_progress, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.setVisibility(R.id.download_button, View.VISIBLE);
                holder.setVisibility(R.id.download_progress, View.GONE);

                fragment.cancelDownload(language.getLabel());
            }
        });

        holder.setOnClickListener(R.id.download_button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A language with no download address only needs its directory, so the directory
                // is created and the language activated without any network step.
                if (TextUtils.isEmpty(language.getDownloadURI())) {
                    new File(LanguageManager.getInstance().getLanguagesDirectory(), language.getDirName()).mkdir();
                    fragment.activateLanguage(language);
                } else {
                    // The zip goes into the app cache directory under the language's zip name and
                    // is deleted after the extraction attempt, whether or not it succeeds.
                    final String filePath = FancyKeyApplication.getAppContext().getCacheDir()
                            + File.separator
                            + language.getZIPName();


                    FileDownloadTask task = new FileDownloadTask(language.getLabel(),
                            language.getDownloadURI(), filePath, new HttpCallback<File>() {

                        @Override
                        public void onStart() {
                            // Progress is stored on the fragment so a row bound later still shows
                            // the circle. This row is touched only if it still shows this
                            // language.
                            fragment.setDownloadProgress(language, 0);
                            if (language.equals(holder.itemView.getTag())) {
                                holder.setVisibility(R.id.download_button, View.GONE);
                                holder.setVisibility(R.id.download_progress, View.VISIBLE);
                                ((CircularProgressBar) holder.findView(R.id.download_progress)).setProgress(
                                        0.0F);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (language.equals(holder.itemView.getTag())) {
                                holder.setVisibility(R.id.download_button, View.VISIBLE);
                                holder.setVisibility(R.id.download_progress, View.GONE);
                            }
                            // -1 removes the entry, so later binds show the download button again.
                            fragment.setDownloadProgress(language, -1);
                        }

                        @Override
                        public void onSuccess(File data) {
                            try {
                                // The check runs first, so a zip with an escaping entry is
                                // rejected before extractAll writes anything.
                                checkEntriesInside(filePath,
                                        String.valueOf(LanguageManager.getInstance().getLanguagesDirectory()));
                                net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(filePath);
                                zipFile.extractAll(LanguageManager.getInstance().getLanguagesDirectory());
                            } catch (Exception e) {
                                // A failure in either step resets the row and the progress and
                                // shows the error toast. The return then skips activation, and the
                                // finally block still deletes the zip.
                                com.orhanobut.logger.Logger.e(e.toString());
                                if (language.equals(holder.itemView.getTag())) {
                                    holder.setVisibility(R.id.download_button, View.VISIBLE);
                                    holder.setVisibility(R.id.download_progress, View.GONE);
                                }
                                fragment.setDownloadProgress(language, -1);
                                fragment.showDownloadError(language);
                                return;
                            } finally {
                                org.apache.commons.io.FileUtils.deleteQuietly(new File(filePath));
                            }

                            // Progress is cleared before activation, which may rebuild the list.
                            fragment.setDownloadProgress(language, -1);
                            fragment.activateLanguage(language);
                        }

                        @Override
                        public void onError(int code, String message, Throwable t) {
                            if (language.equals(holder.itemView.getTag())) {
                                holder.setVisibility(R.id.download_button, View.VISIBLE);
                                holder.setVisibility(R.id.download_progress, View.GONE);
                            }
                            fragment.setDownloadProgress(language, -1);
                            fragment.showDownloadError(language);
                        }

                        @Override
                        public void onProgress(long current, long total) {
                            // The percent is computed in float and truncated, so 512 of 2048 bytes
                            // gives 0.25 * 100 = 25.
                            int ratio = (int) ((float)current / (float)total * 100f);
                            fragment.setDownloadProgress(language, ratio);
                            if (language.equals(holder.itemView.getTag())) {
                                ((CircularProgressBar) holder.findView(R.id.download_progress)).setProgress(
                                        ratio);
                            }

                        }
                    });
                    // Queued on the fragment's manager, whose tasks are all cancelled when the
                    // fragment is destroyed.
                    fragment.startDownload(task);
                }
            }
        });
    }
}
