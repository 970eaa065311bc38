/*
 * Loads kaomoji grouped by category and keeps a recent-use history for them in a separate SQLite
 * file. load builds the category map either from a cached kaomoji.json or from the
 * ExpressionWithTag table of emoji.sqlite, keeping only categories listed in
 * kaomoji_category.json, and then writes that cache. The history sits in the same map under the
 * pseudo-category "KaomojiHistory", so getKaomojis serves it like any category; addToHistory
 * writes the database and refreshHistory reloads it into the map. The loaded and historyDirty
 * flags are only stored here for callers to set and read.
 */
package com.prilanor.fancykey.keyboard.emoji;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.common.Task;
import com.prilanor.fancykey.util.AppUtils;
import com.prilanor.fancykey.util.CacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KaomojiDataSource implements EmojiSource<String> {
    /**
     * Category name to kaomoji list, replaced as a whole at the end of load; also holds the
     * history list under "KaomojiHistory".
     */
    private HashMap<String, List<String>> kaomojiMap = new HashMap<>();
    private CategoryItem[] categories;
    private boolean historyDirty = false;
    private boolean loaded = false;

    @Override
    @WorkerThread
    public void load() {
        File emojiDataFile = new File(getEmojiDataDir(), "emoji.sqlite");
        // Copies the bundled emoji.sqlite into files/data through CacheUtils.runOncePerVersion
        // under "copyEmojiData" and resets the emoji filter setting in the same task.
        CacheUtils.runOncePerVersion("copyEmojiData", new Task() {
            @Override
            public void execute() {
                AppUtils.copyAssetToFile("emoji.sqlite", emojiDataFile);
                UsageDataStore.getInstance().setEmojiFilter(false);
            }
        });

        Gson gson = new Gson();
        // Categories are parsed before the database read because isKnownCategory filters rows
        // against them.
        categories = gson.fromJson(AppUtils.readAssetText("kaomoji_category.json"), new TypeToken<CategoryItem[]>() {
        }.getType());

        boolean kaomojiCached = UsageDataStore.getInstance().isKaomojiCached();

        HashMap<String, List<String>> kaomojiMap = new HashMap<>();
        if (kaomojiCached) {
            try (InputStream inputStream = FancyKeyApplication.getAppContext().openFileInput("kaomoji.json")) {
                String kaomojiJson = org.apache.commons.io.IOUtils.toString(inputStream, "UTF-8");
                kaomojiMap = gson.fromJson(kaomojiJson, new TypeToken<HashMap<String, List<String>>>() {
                }.getType());
            } catch (IOException e) {
                // A failed cache read clears the flag so the next load rebuilds from the database;
                // this load keeps an empty map.
                UsageDataStore.getInstance().setKaomojiCached(false);
            }
        } else {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = SQLiteDatabase.openDatabase(emojiDataFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                String sql = "select Emoji, Category from ExpressionWithTag ";
                cursor = db.rawQuery(sql, null);
                int count = cursor.getCount();
                while (cursor.moveToNext() && count != 0) {
                    String emoji = cursor.getString(0);
                    String category = cursor.getString(1);
                    // Rows whose category is empty, missing or not in kaomoji_category.json are
                    // dropped.
                    if (isKnownCategory(category)) {
                        if (!kaomojiMap.containsKey(category)) {
                            kaomojiMap.put(category, new ArrayList<String>());
                        }
                        kaomojiMap.get(category).add(emoji);
                    }
                }

                // The history file is made sure to exist only on this rebuild path, i.e. when no
                // cache was used.
                initHistoryFile();

                String kaomojiJson = gson.toJson(kaomojiMap);
                // The cache is written before the flag is set, so a failed write leaves the flag
                // false and the next load retries from the database.
                try (FileOutputStream outputStream = FancyKeyApplication.getAppContext().openFileOutput("kaomoji.json", Context.MODE_PRIVATE)) {
                    outputStream.write(kaomojiJson.getBytes());
                }

                UsageDataStore.getInstance().setKaomojiCached(true);
            } catch (SQLiteException | IOException e) {
                // ignore here
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (db != null) {
                    db.close();
                }
            }
        }

        // The field is swapped only after the local map is complete, then the history list is
        // added to it.
        this.kaomojiMap = kaomojiMap;
        refreshHistory();
    }

    /**
     * Same name as the history table and as the map key holding the history list.
     */
    public String getHistoryKey() {
        return "KaomojiHistory";
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public boolean isHistoryDirty() {
        return historyDirty;
    }

    @Override
    public void setHistoryDirty(boolean historyDirty) {
       this.historyDirty = historyDirty;
    }

    public String getDefaultCategory() {
        return "happy";
    }

    @Override
    public CategoryItem[] getCategories() {
        return categories;
    }

    /**
     * Returns a fresh copy, so callers may change it; an unknown category gives an empty list.
     */
    public List<String> getKaomojis(String category) {
        List<String> kaomojis = new ArrayList<>();
        if (!kaomojiMap.isEmpty() && kaomojiMap.get(category) != null) {
            kaomojis.addAll(kaomojiMap.get(category));
        }

        return kaomojis;
    }

    /**
     * Re-reads the history database into the map; needed after addToHistory for the history
     * category to show the change.
     */
    public void refreshHistory() {
        kaomojiMap.put("KaomojiHistory", getHistory());
    }

    /**
     * Newest first by descending id; if the history file cannot be opened or read, the list comes
     * back empty or partial.
     */
    @Override
    public List<String> getHistory() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        File historyFile = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");
        List<String> history = new ArrayList<>();
        String query = "select Emoji from KaomojiHistory order by id desc";

        try {
            db = SQLiteDatabase.openDatabase(historyFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                String emoji = cursor.getString(0);
                history.add(emoji);
            }
        } catch (SQLiteException e) {
            // ignore here
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return history;
    }

    /**
     * Moves a kaomoji to the top: deleting its earlier row keeps one row per kaomoji, the insert
     * gets the highest id, and the lowest id is dropped once over the limit. Example: with 16 rows
     * a new kaomoji makes 17 and the oldest goes, back to 16; re-adding an existing one stays at
     * 16 and only reorders.
     */
    public void addToHistory(@NonNull String emoji) {
        SQLiteDatabase db = null;
        File historyFile = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");
        try {
            db = SQLiteDatabase.openDatabase(historyFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                // remove dup history
                deleteHistory(emoji, db);

                // insert new history on top
                insertHistory(emoji, db);

                // trim the oldest entry once over 16
                if (historyCount(db) > 16) {
                    trimHistory(db);
                }
            }
        } catch (SQLiteException e) {
            // ignore here
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Deletes a single row, which is enough because each add inserts at most one.
     */
    private void trimHistory(SQLiteDatabase db) {
        try {
            db.delete("KaomojiHistory", "id=?", new String[]{String.valueOf(oldestHistoryId(db))});
        } catch (SQLiteException e) {
            com.orhanobut.logger.Logger.e(e.getMessage());
        }
    }

    /**
     * Falls back to 0 when no row is read or the query fails.
     */
    private long oldestHistoryId(SQLiteDatabase db) {
        long id = 0;
        Cursor cursor = null;
        String query = "select min(id) minid from KaomojiHistory";

        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("minid"));
            }
        } catch (SQLiteException e) {
            // ignore here
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Any failure reports 0, which skips trimming.
     */
    private int historyCount(SQLiteDatabase db) {
        int count = 0;
        Cursor cursor = null;
        String query = "select count(*) as sum from KaomojiHistory";
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("sum"));
            }
        } catch (Exception e) {
            // ignore here
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    private void insertHistory(String emoji, SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            values.put("Emoji", emoji);
            db.insert("KaomojiHistory", null, values);
        } catch (Exception e) {
            // ignore here
        }
    }

    private void deleteHistory(String emoji, SQLiteDatabase db) {
        try {
            db.delete("KaomojiHistory", "Emoji=?", new String[]{emoji});
        } catch (Exception e) {
            // ignore here
        }
    }

    /**
     * Linear scan by name; false for an empty name or before categories are parsed.
     */
    private boolean isKnownCategory(String category) {
        if (!TextUtils.isEmpty(category) && categories != null) {
            for (CategoryItem item : categories) {
                if (TextUtils.equals(item.getName(), category)) {
                    return true;
                }
            }
        }

        return false;
    }

    private String getEmojiDataDir() {
        return FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "data";
    }

    /**
     * Copies the bundled empty history database only when none exists, so existing history
     * survives a rebuild.
     */
    private void initHistoryFile() {
        File historyFile = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");
        if (!historyFile.exists()) {
            AppUtils.copyAssetToFile("emoji_history.sqlite", historyFile);
        }
        kaomojiMap.put("KaomojiHistory", new ArrayList<String>());
    }
}
