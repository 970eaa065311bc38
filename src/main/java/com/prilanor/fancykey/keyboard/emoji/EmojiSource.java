/*
 * Contract for an emoji set loaded on a worker thread, exposing categories, usage history and
 * loaded and history-dirty flags.
 */
package com.prilanor.fancykey.keyboard.emoji;

import android.support.annotation.WorkerThread;

import java.util.List;

public interface EmojiSource<T> {
    boolean isLoaded();
    void setLoaded(boolean loaded);
    boolean isHistoryDirty();
    void setHistoryDirty(boolean historyDirty);
    @WorkerThread
    void load();

    CategoryItem[] getCategories();

    List<T> getHistory();
}
