/*
 * Downloads an emoji pack as a zip into the app's files/data directory, extracts it into a folder
 * beside the zip and reports progress and outcome to a DownloadListener. Each public download
 * method passes fixed arguments to startDownload, which queues a FileDownloadTask keyed by packKey
 * and returns that key. When the download succeeds, extraction runs on the io scheduler and its
 * result is delivered on the main thread. pendingPacks holds a key from task start until cancel,
 * error or finished extraction, and extractDisposables lets cancelPack stop the extraction stage
 * with the same key.
 */
package com.prilanor.fancykey.keyboard.emoji;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.download.FileDownloadTask;
import com.prilanor.fancykey.download.HttpCallback;
import com.prilanor.fancykey.download.HttpTaskManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class EmojiDownloader {
    /**
     * Holds the most recently started extraction; each successful download overwrites it, so
     * cancelAll reaches earlier extractions only through extractDisposables.
     */
    private Disposable downloadDisposable;
    private HttpTaskManager downloadQueue;
    /**
     * Keys added in the task's onStart and removed on cancel, error or finished extraction;
     * hasPendingDownloads reads it.
     */
    private List<String> pendingPacks = new ArrayList<>(1);
    /**
     * Maps a pack key to its running extraction, present only between a finished download and the
     * end of that extraction.
     */
    private Map<String, Disposable> extractDisposables = new HashMap<>();

    public EmojiDownloader() {
        downloadQueue = new HttpTaskManager(2);
    }

    /**
     * A pack counts as installed when the folder files/data/<pack> exists, so callers pass the
     * folder name used at extraction; "emoji_system" needs no download and is reported installed
     * directly.
     */
    public boolean isInstalled(String pack) {
        if (TextUtils.equals(pack, "emoji_system")) {
            return true;
        }

        File packFile = new File(FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "data" + File.separator + pack + File.separator);
        return packFile.exists();
    }

    /**
     * Queues the zip download for one pack and returns packKey(packHead), the key cancelPack
     * expects. The zip goes to files/data/<folderName>.zip and is extracted to
     * files/data/<folderName>. handler.onStart fires right after submit, whenever the task's own
     * onStart runs.
     */
    private String startDownload(final String packHead, String packUrl, final String folderName, @NonNull final DownloadListener handler) {
        File dir = new File(FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "data");
        File file = new File(dir, folderName + ".zip");

        FileDownloadTask fileDownloadTask = new FileDownloadTask(packKey(packHead), packUrl, file.getAbsolutePath(), new HttpCallback<File>() {
            @Override
            public void onStart() {
                pendingPacks.add(packKey(packHead));
            }

            @Override
            public void onCancel() {
                handler.onCancel();
                pendingPacks.remove(packKey(packHead));
            }

            @Override
            public void onSuccess(File t) {
                final File zipFile = t;
                // The subscription is kept both in downloadDisposable and in extractDisposables,
                // so either cancelAll or cancelPack can stop it.
                downloadDisposable = Single.fromCallable(new Callable<File>() {
                    @Override
                    public File call() throws Exception {
                        // The folder is a sibling of the zip named folderName, e.g.
                        // files/data/emoji for the classic pack.
                        File unzipFolder = new File(zipFile.getParent() + File.separator + folderName + File.separator);
                        try {
                            ZipFile zipFileM = new ZipFile(zipFile);
                            // Every entry is checked before anything is written, so a zip with one
                            // entry resolving outside unzipFolder extracts nothing.
                            checkEntriesInside(zipFileM, unzipFolder);
                            zipFileM.extractAll(unzipFolder.getAbsolutePath());
                        } catch (ZipException e) {
                            e.printStackTrace();
                            // On a zip failure the zip and any partly extracted folder are removed
                            // before rethrowing, so the error consumer reports onError and
                            // isInstalled stays false for that folder.
                            zipFile.delete();
                            org.apache.commons.io.FileUtils.deleteQuietly(unzipFolder);
                            throw e;
                        }

                        // remove downloaded zip
                        zipFile.delete();

                        return unzipFolder;
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnDispose(new Action() {
                            @Override
                            public void run() {
                                // Disposing during extraction clears the pack from both
                                // collections and reports onCancel to the listener.
                                extractDisposables.remove(packKey(packHead));
                                pendingPacks.remove(packKey(packHead));
                                handler.onCancel();
                            }
                        })
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File result) {
                                extractDisposables.remove(packKey(packHead));
                                if (handler != null) {
                                    handler.onComplete(result);
                                }

                                if (pendingPacks != null) {
                                    pendingPacks.remove(packKey(packHead));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                extractDisposables.remove(packKey(packHead));
                                handler.onError();
                                pendingPacks.remove(packKey(packHead));
                            }
                        });
                // Registered under the pack key so cancelPack can dispose this extraction.
                extractDisposables.put(packKey(packHead), downloadDisposable);
            }

            @Override
            public void onError(int code, String errorMsg, Throwable e) {
                handler.onError();
                pendingPacks.remove(packKey(packHead));
            }

            @Override
            public void onProgress(long progress, long total) {
                int prog = 0;
                if (total > 0) {
                    // The percentage is capped at 100 and stays 0 when the total is unknown or
                    // zero; e.g. 512 of 2048 bytes gives 25.
                    prog = (int) Math.min(100.0f, progress * 100.0f / total);
                }
                handler.onProgress(prog);
            }
        });

        downloadQueue.submit(fileDownloadTask);

        handler.onStart();

        return packKey(packHead);
    }

    /**
     * Each download method starts one fixed pack; e.g. this one returns "DownloadEmoji: classic"
     * and extracts into the "emoji" folder.
     */
    public String downloadClassic(@NonNull DownloadListener handler) {
        return startDownload("classic", "http://cdn.emoji-packs.example/emoji/emoji_classic_3.zip", "emoji", handler);
    }

    public String downloadAndroidL(@NonNull DownloadListener handler) {
        return startDownload("androidL", "http://cdn.emoji-packs.example/emoji/emoji_ard_L_2.zip", "emoji_L", handler);
    }

    public String downloadTwitter(@NonNull DownloadListener handler) {
        return startDownload("twitter", "http://cdn.emoji-packs.example/emoji/emoji_twitter_3.zip", "emoji_tw", handler);
    }

    public String downloadOne(@NonNull DownloadListener handler) {
        return startDownload("one", "http://cdn.emoji-packs.example/emoji/emoji_one_3.zip", "emoji_one", handler);
    }

    /**
     * Stops a pack at whichever stage it is in: the download through the task manager and the
     * extraction through its disposable. The disposable is removed from the map before dispose,
     * and doOnDispose still reports onCancel.
     */
    public void cancelPack(@NonNull String packKey) {
        downloadQueue.cancel(packKey);

        Disposable extractDisposable = extractDisposables.remove(packKey);
        if (extractDisposable != null) {
            extractDisposable.dispose();
        }
    }

    /**
     * Key format shared by the task manager, pendingPacks and extractDisposables, e.g.
     * "DownloadEmoji: twitter".
     */
    private String packKey(String packHead) {
        return "DownloadEmoji: " + packHead;
    }

    /**
     * Resolves each entry name canonically against destDir and rejects any that lands outside it,
     * e.g. "../x" under files/data/emoji resolves to files/data/x and fails. The separator is
     * appended before the prefix test so a sibling folder such as emoji_tw does not pass as inside
     * emoji. IOExceptions from path resolution are rethrown as ZipException so the caller's
     * cleanup runs.
     */
    private static void checkEntriesInside(ZipFile zip, File destDir) throws ZipException {
        try {
            String base = destDir.getCanonicalPath();
            for (Object header : zip.getFileHeaders()) {
                String name = ((FileHeader) header).getFileName();
                String target = new File(destDir, name).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new ZipException("Zip entry outside target folder: " + name);
                }
            }
        } catch (IOException e) {
            throw new ZipException(e.getMessage());
        }
    }

    /**
     * Iterates a copy because cancelling can remove keys from pendingPacks during the loop; the
     * latest extraction is then disposed through downloadDisposable as well.
     */
    public void cancelAll() {
        for (String packKey : new ArrayList<>(pendingPacks)) {
            cancelPack(packKey);
        }

        if (downloadDisposable != null) {
            downloadDisposable.dispose();
        }
    }

    public boolean hasPendingDownloads() {
        return !pendingPacks.isEmpty();
    }

    /**
     * Callbacks for one pack download; onComplete receives the extracted folder, not the zip.
     */
    public interface DownloadListener {
        void onStart();

        void onProgress(int percentage);

        void onComplete(File emojiInfoFile);

        void onCancel();

        void onError();
    }
}
