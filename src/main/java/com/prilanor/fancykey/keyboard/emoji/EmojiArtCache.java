/*
 * Loads emoji-art entries from a bundled SQLite asset into an in-memory map keyed by category, and
 * keeps a separate SQLite history of recently used entries. load() copies the asset databases into
 * the data directory and reads the rows of each distinct category. It then swaps the finished map
 * into place and adds the history list under the "history" key. addHistory() writes only to the
 * history database, moving a repeated entry to the newest position and dropping the oldest row.
 * The in-memory history list changes only when cacheHistory() runs again, and category metadata is
 * parsed lazily from a JSON asset.
 */
package com.prilanor.fancykey.keyboard.emoji;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilanor.fancykey.common.Task;
import com.prilanor.fancykey.util.AppUtils;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiArtCache implements EmojiSource<EmojiArt> {
    /**
     * Category name to its entries; load() replaces the whole map in one assignment rather than
     * editing it in place.
     */
    private HashMap<String, List<EmojiArt>> emojiMap = new HashMap<>();
    private boolean initialized = false;
    private boolean loading = false;

    @Override
    @WorkerThread
    public void load() {
        File dbFile = new File(AppUtils.getDataDirectory(), "emojiart.sqlite");
        File historyDbFile = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");
        CacheUtils.runOncePerVersion("extractEmojiArt", new Task() {
            @Override
            public void execute() {
                AppUtils.copyAssetToFile("emojiart.sqlite", dbFile);
            }
        });

        // The history database is copied only when absent, so recorded use is not overwritten by
        // the bundled copy on later loads.
        if (!historyDbFile.exists()) {
            AppUtils.copyAssetToFile("emoji_history.sqlite", historyDbFile);
        }

        // Built in a local map that is assigned to emojiMap after the finally block even when a
        // query throws, so it may then hold only some categories, or keys still mapped to null.
        HashMap<String, List<EmojiArt>> emoMaps = new HashMap<>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor mCursor = null;
        try {
            sqLiteDatabase = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // First pass collects each distinct category as a key with a null placeholder; the
            // loop below runs one query per key, e.g. rows tagged mood, mood, love give two keys
            // and two queries.
            mCursor = sqLiteDatabase.rawQuery("select distinct Category from EmoJiArt", null);
            while (mCursor.moveToNext()) {
                String category = mCursor.getString(mCursor.getColumnIndex("Category"));
                emoMaps.put(category, null);
            }
            // Closed here because the variable is reused below; the finally block only closes the
            // last cursor assigned.
            mCursor.close();
            for (String category : emoMaps.keySet()) {
                String fetchEmojisSql = "select Emoji,Height from EmoJiArt where Category = ?";
                mCursor = sqLiteDatabase.rawQuery(fetchEmojisSql, new String[]{category});
                // Presized from the row count so the list does not grow while rows are copied.
                List<EmojiArt> emojiArtList = new ArrayList<>(mCursor.getCount());
                while (mCursor.moveToNext()) {
                    String emoji = mCursor.getString(mCursor.getColumnIndex("Emoji"));
                    int height = mCursor.getInt(mCursor.getColumnIndex("Height"));
                    EmojiArt emoji1 = new EmojiArt();
                    emoji1.setText(emoji);
                    emoji1.setHeight(height);
                    emoji1.setCategory(category);
                    emojiArtList.add(emoji1);
                }
                emoMaps.put(category, emojiArtList);
                mCursor.close();
            }
            initHistoryFile();
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        emojiMap = emoMaps;
        // Runs after the swap so the history entry lands in the new map rather than the discarded
        // one.
        cacheHistory();
    }

    @Override
    public boolean isLoaded() {
        return loading;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loading = loaded;

    }

    @Override
    public boolean isHistoryDirty() {
        return initialized;
    }

    @Override
    public void setHistoryDirty(boolean initialized) {
        this.initialized = initialized;
    }

    public String getMoodCategory() {
        return "mood";
    }

    /**
     * Returns a fresh list, so callers can change it without touching the cache; an unknown
     * category, or one left null by a failed load, yields an empty list.
     */
    public List<EmojiArt> getEmojis(String category) {
        List<EmojiArt> emojiList = new ArrayList<>();
        if (!emojiMap.isEmpty()) {
            if (emojiMap.get(category) != null) {
                emojiList.addAll(emojiMap.get(category));
            }
        }
        return emojiList;
    }

    private CategoryItem[] categories;

    @Override
    public CategoryItem[] getCategories() {
        // Parsed once and kept; a null or empty result is re-read from the asset on the next call.
        if (categories == null || categories.length == 0) {
            String json = AppUtils.readAssetText("emojiart_category.json");
            categories = new Gson().fromJson(json, new TypeToken<CategoryItem[]>() {
            }.getType());
        }
        return categories;
    }

    /**
     * Reads the history database synchronously; call after addHistory() to make the map's history
     * list current.
     */
    public void cacheHistory() {
        emojiMap.put(getHistoryCategory(), getHistory());

    }

    /**
     * Used both as the map key and as the category set on every history entry.
     */
    public String getHistoryCategory() {
        return "history";
    }

    @Override
    public List<EmojiArt> getHistory() {
        File dbFile = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");
        List<EmojiArt> emojiList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sqLiteDatabase != null) {
                // Newest first, relying on later inserts receiving larger ids.
                String sql = "select Emoji,Height from EmojiArtHistory order by id desc";
                cursor = sqLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String emoji = cursor.getString(cursor.getColumnIndex("Emoji"));
                    int height = cursor.getInt(cursor.getColumnIndex("Height"));
                    EmojiArt emoji1 = new EmojiArt();
                    emoji1.setText(emoji);
                    emoji1.setHeight(height);
                    emoji1.setCategory(getHistoryCategory());
                    emojiList.add(emoji1);
                }
            }
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.close();
                }
            } catch (Exception e) {
                SystemUtils.logException(e);
            }
        }
        return emojiList;
    }

    /**
     * Deletes any row with the same text and re-inserts it, so a reused entry moves to the top.
     * Example with A, B, C stored (ids 1 to 3): adding B deletes B and inserts it with a higher
     * id, giving C, B, A newest first with a count of 3 and no trim. Adding D then makes the count
     * 4, which removes A, the row with the smallest id.
     */
    public void addHistory(@NonNull EmojiArt emojiArt) {
        File dbFile = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (sqLiteDatabase != null) {
                deleteHistory(emojiArt, sqLiteDatabase);
                insertHistory(emojiArt, sqLiteDatabase);
                int historyCount = countHistory(sqLiteDatabase);
                // Only one row, the oldest, is removed per call, however far the count exceeds
                // three.
                if (historyCount > 3) {
                    trimHistory(sqLiteDatabase);
                }
            }
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * Failures are logged and swallowed, so addHistory() still goes on to count and trim.
     */
    private void insertHistory(@NonNull EmojiArt emojiArt, SQLiteDatabase sqLiteDatabase) {
        try {
            ContentValues values = new ContentValues();
            values.put("Emoji", emojiArt.getText());
            values.put("Height", emojiArt.getHeight());
            sqLiteDatabase.insert("EmojiArtHistory", null, values);
        } catch (Exception e) {
            SystemUtils.logException(e);
        }
    }

    /**
     * Matches on text only, so an entry with the same text but a different height is also removed.
     */
    private void deleteHistory(@NonNull EmojiArt emojiArt, SQLiteDatabase sqLiteDatabase) {
        try {
            String sql = "Emoji=?";
            sqLiteDatabase.delete("EmojiArtHistory", sql, new String[]{emojiArt.getText()});
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
        }
    }

    /**
     * Returns 0 when the query fails, which skips trimming.
     */
    private int countHistory(SQLiteDatabase sqLiteDatabase) {
        int sum = 0;
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery("select count(*) as sum from EmojiArtHistory", null);
            if (cursor.moveToFirst()) {
                sum = cursor.getInt(cursor.getColumnIndex("sum"));
            }
        } catch (Exception e) {
            SystemUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sum;
    }


    private void trimHistory(SQLiteDatabase sqLiteDatabase) {
        try {
            String sql = "id=?";
            sqLiteDatabase.delete("EmojiArtHistory", sql, new String[]{String.valueOf(getOldestHistoryId(sqLiteDatabase))});
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
        }
    }

    /**
     * Returns 0 when the table is empty or the query fails, so trimHistory() then deletes only a
     * row whose id is 0.
     */
    private long getOldestHistoryId(SQLiteDatabase sqLiteDatabase) {
        long id = 0;
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery("select min(id) minid from EmojiArtHistory", null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("minid"));
            }
        } catch (Exception e) {
            SystemUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }


    /**
     * Copies the history asset if it is still missing and seeds the current emojiMap with an empty
     * history list.
     */
    private void initHistoryFile() {
        File dbFile = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");
        if (!dbFile.exists()) {
            AppUtils.copyAssetToFile("emoji_history.sqlite", dbFile);
        }
        emojiMap.put(getHistoryCategory(), new ArrayList<EmojiArt>());
    }

}
