/*
 * Binds the rows for languages that are not yet downloaded in the language screen's list, and
 * drives their downloads. A row shows either a download button or a circular progress bar, chosen
 * from the per-language progress that LanguageActivity keeps, so the state survives row recycling.
 * Pressing download either creates an empty language folder and activates the language when there
 * is no download URI, or queues a FileDownloadTask. That task's callbacks update the activity's
 * progress map and, only while the row still shows the same language, the row itself. A finished
 * ZIP is checked, extracted into the languages directory, then deleted.
 */
package com.prilanor.fancykey.fragments.language;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;
import com.prilanor.fancykey.download.FileDownloadTask;
import com.prilanor.fancykey.download.HttpCallback;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.language.LanguageMeta;
import com.prilanor.fancykey.views.CircularProgressBar;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

/**
 * Registered by LanguageActivity for AvailableLanguageItem; the untyped base binder is why the two
 * overrides below cast the holder and the item.
 */
public class AvailableLanguageAdapter extends me.drakeet.multitype.ItemViewBinder
{

    /**
     * Owns the progress map, the download queue and language activation; every callback below goes
     * through it.
     */
    private LanguageActivity activity;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindAvailableLanguage((SparseViewHolder) holder, (AvailableLanguageItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return createViewHolder(inflater, container);
    }

    public AvailableLanguageAdapter(LanguageActivity activity) {
        this.activity = activity;
    }

    @NonNull protected SparseViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                         @NonNull ViewGroup container) {

        return new SparseViewHolder(
                inflater.inflate(R.layout.viewholder_language_available, container, false));
    }

    protected void bindAvailableLanguage(@NonNull final SparseViewHolder holder, @NonNull AvailableLanguageItem item) {
        holder.setText(R.id.language_name, item.meta.getLabel());
        final LanguageMeta meta = item.meta;
        // The download callbacks below touch the row only while it still shows this language; a
        // recycled holder is tagged with the language it shows now.
        holder.itemView.setTag(meta);
        // -1 means no download is running for this language, so the button is shown; any other
        // value is a percentage for the progress bar.
        if (activity.getDownloadProgress(meta) == -1) {
            holder.setVisibility(R.id.download_button, View.VISIBLE);
            holder.setVisibility(R.id.download_progress, View.GONE);
        } else {
            holder.setVisibility(R.id.download_button, View.GONE);
            holder.setVisibility(R.id.download_progress, View.VISIBLE);
            ((CircularProgressBar) holder.findView(R.id.download_progress)).setProgress(activity.getDownloadProgress(meta));
        }
        // cancel
        holder.setOnClickListener(R.id.download_progress, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is reset at once; the activity's progress entry is cleared only by the
                // task callbacks.
                holder.setVisibility(R.id.download_button, View.VISIBLE);
                holder.setVisibility(R.id.download_progress, View.GONE);
                // Tasks are cancelled by label, the same string passed as the first argument when
                // the task is built below.
                activity.cancelDownload(meta.getLabel());
            }
        });
        // download begin
        holder.setOnClickListener(R.id.download_button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no download URI nothing needs fetching: creating the language's folder
                // under the languages directory is the whole install before activation.
                if (TextUtils.isEmpty(meta.getDownloadURI())) {
                    File root = new File(LanguageManager.getInstance().getLanguagesDirectory());
                    File folder = new File(root, meta.getDirName());
                    folder.mkdir();
                    activity.activateLanguage(meta);
                } else {
                    // The archive goes to the app cache under the language's ZIP name; onSuccess
                    // deletes it in its finally block.
                    final String path = FancyKeyApplication.getAppContext().getCacheDir() + File.separator + meta
                            .getZIPName();
                    FileDownloadTask download = new FileDownloadTask(meta.getLabel(), meta.getDownloadURI(), path,
                            new HttpCallback<File>() {
                                @Override public void onStart() {
                                    // Recording 0 before any bytes arrive means a rebind during
                                    // the download already shows the progress bar.
                                    activity.setDownloadProgress(meta, 0);
                                    // The holder may have been recycled for another language; the
                                    // tag set during bind tells whether this row still belongs to
                                    // meta.
                                    if (meta.equals(holder.itemView.getTag())) {
                                        holder.setVisibility(R.id.download_button, View.GONE);
                                        holder.setVisibility(R.id.download_progress, View.VISIBLE);
                                        ((CircularProgressBar) holder.findView(R.id.download_progress)).setProgress(0.0f);
                                    }

                                }

                                @Override public void onCancel() {
                                    if (meta.equals(holder.itemView.getTag())) {
                                        holder.setVisibility(R.id.download_button, View.VISIBLE);
                                        holder.setVisibility(R.id.download_progress, View.GONE);
                                    }
                                    activity.setDownloadProgress(meta, -1);
                                }

                                // Order matters: entries are checked, then extracted, and the ZIP
                                // is deleted whatever the outcome. Progress is cleared and the
                                // language activated only after a clean extraction.
                                @Override public void onSuccess(File file) {
                                    try {
                                        // Must run before extractAll, which writes each entry by
                                        // its stored name; an entry such as "../x" is rejected
                                        // here instead of being written outside the languages
                                        // directory.
                                        checkEntries(path, new File(LanguageManager.getInstance().getLanguagesDirectory()));
                                        new ZipFile(path).extractAll(LanguageManager.getInstance().getLanguagesDirectory());
                                    } catch (Exception e) {
                                        Logger.e(e.toString());
                                        if (meta.equals(holder.itemView.getTag())) {
                                            holder.setVisibility(R.id.download_button, View.VISIBLE);
                                            holder.setVisibility(R.id.download_progress, View.GONE);
                                        }
                                        activity.setDownloadProgress(meta, -1);
                                        activity.showDownloadError(meta);
                                        // Skips activation; the finally block still deletes the
                                        // ZIP.
                                        return;
                                    } finally {
                                        FileUtils.deleteQuietly(new File(path));
                                    }
                                    activity.setDownloadProgress(meta, -1);
                                    activity.activateLanguage(meta);
                                }

                                @Override public void onError(int errorCode, String msg, Throwable tr) {
                                    if (meta.equals(holder.itemView.getTag())) {
                                        holder.setVisibility(R.id.download_button, View.VISIBLE);
                                        holder.setVisibility(R.id.download_progress, View.GONE);
                                    }
                                    activity.setDownloadProgress(meta, -1);
                                    activity.showDownloadError(meta);
                                }

                                @Override public void onProgress(long loaded, long count) {
                                    // Computed in float before scaling: loaded 512 of count 2048
                                    // gives 0.25 * 100 = 25.
                                    int progress = (int) ((1.0f * loaded / count) * 100);
                                    activity.setDownloadProgress(meta, progress);
                                    if (meta.equals(holder.itemView.getTag())) {
                                        ((CircularProgressBar) holder.findView(R.id.download_progress)).setProgress(progress);
                                    }
                                }
                            });
                    activity.startDownload(download);
                }
            }
        });
    }

    /**
     * Throws if any entry of the ZIP would resolve outside destDir. Canonical paths resolve ".."
     * and links: with destDir /d/lang, "en/dict" gives /d/lang/en/dict and passes, while "../x"
     * gives /d/x and throws. The prefix ends in a separator so that /d/language is not accepted as
     * lying inside /d/lang, and the equality test allows an entry that names the directory itself.
     */
    private static void checkEntries(String zipPath, File destDir) throws IOException {
        String base = destDir.getCanonicalPath();
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String target = new File(destDir, entry.getName()).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(basePrefix)) {
                    throw new IOException("Entry outside target directory: " + entry.getName());
                }
            }
        } finally {
            // Closes the archive even when an entry is rejected, so the file can still be deleted
            // afterwards.
            zip.close();
        }
    }
}
