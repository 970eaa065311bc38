/*
 * Loads and serves the keyboard's emoji data: category lists, emoji and kaomoji category
 * descriptors, modifier variants, PNG drawables and usage history. loadData must run first; it
 * builds the per-category lists either from emoji.sqlite, filtered to entries the device can
 * render, or from JSON caches written by an earlier run, then adds the History and KaomojiHistory
 * lists and the frequency counts. Modifier choices are kept in three places: the modifiedEmojis
 * map, the "modifier" SharedPreferences and emoji_modifier.json. recordUsage writes the history
 * database, capped at 27 rows, and the frequency file, and getEmojiHistory orders its list by
 * those counts. Every open of the history database is serialized on dbLock.
 */
package com.prilanor.fancykey.keyboard.emoji;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.common.Task;
import com.prilanor.fancykey.util.AppUtils;
import com.prilanor.fancykey.util.BitmapUtils;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.GlyphChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmojiManager {
    /**
     * Maps a category id to its emoji list; loadHistory and loadKaomojiHistory add the "History"
     * and "KaomojiHistory" entries.
     */
    private HashMap<String, List<String>> categoryEmojis = new HashMap<>();
    private CategoryItem[] emojiCategories;
    private CategoryItem[] kaomojiCategories;
    /**
     * Maps a base emoji to the string to display, which is the base itself or base plus a modifier
     * affix; a key's presence is what marks an emoji as modifiable.
     */
    private Map<String, String> modifiedEmojis = new HashMap<>();
    /**
     * Soft references let the runtime drop bitmaps under memory pressure; a cleared entry is
     * decoded again on the next request.
     */
    private Map<String, SoftReference<BitmapDrawable>> drawableCache = new HashMap<>();
    /**
     * Maps each emoji to its use count; it is persisted in emoji_frequecy.json and drives the
     * order of the History list.
     */
    private Map<String, EmojiFrequecy> frequencies = new HashMap<>();
    /**
     * Created in loadData; loadFrequencies, saveFrequencies and saveModifiers use it, so they
     * depend on loadData having run.
     */
    private Gson gson;
    /**
     * Style directory name: it is the folder segment of every image path, and the value
     * "emoji_one" switches getEmojiImagePath to its zero-padded naming.
     */
    private String emojiSystem;
    private List<String> defaultEmojis;
    private boolean suggestionEnabled = false;
    private boolean modifierEnabled = false;
    /**
     * Set by applyModifier and cleared by save, so it means "modifier choices not yet written to
     * emoji_modifier.json".
     */
    private boolean modifiersChanged = false;

    /**
     * Guards every open of emoji_history.sqlite, so reads and the delete-insert-trim sequence in
     * updateHistory never interleave.
     */
    private final Object dbLock = new Object();
    /**
     * Lazily parsed from modifier.json by getModifiers and kept for later calls.
     */
    private Modifier[] modifiers;


    @WorkerThread
    public void loadData() {
        final File emojiDb = new File(getDataDirectory(), "emoji.sqlite");

        // Copies the bundled database once per app version and clears the filter flag, which
        // forces the else branch below to rebuild both JSON caches from the fresh copy.
        CacheUtils.runOncePerVersion("copyEmojiData", new Task() {
            @Override
            public void execute() {
                AppUtils.copyAssetToFile("emoji.sqlite", emojiDb);
                UsageDataStore.getInstance().setEmojiFilter(false);
            }
        });

        long startTime = System.currentTimeMillis();

        String emojiCategoryJson = AppUtils.readAssetText("emoji_category.json");

        gson = new Gson();
        Type type = new TypeToken<CategoryItem[]>() {
        }.getType();
        // kaomojiCategories must be parsed before the database query, because isCategoryName reads
        // it to keep kaomoji rows that GlyphChecker would reject.
        emojiCategories = gson.fromJson(emojiCategoryJson, type);

        String kaomojiCategoryJson = AppUtils.readAssetText("kaomoji_category.json");

        kaomojiCategories = gson.fromJson(kaomojiCategoryJson, type);
        emojiSystem = UserSettings.getInstance().getEmojiStyleDir("emoji_system");

        HashMap<String, List<String>> tmp = new HashMap<>();
        // The flag is set only after both JSON caches were written, so a true value means the
        // cached files can replace the database scan.
        if (UsageDataStore.getInstance().isEmojiFilterEnabled()) {
            try {
                InputStream inputStream = FancyKeyApplication.getAppContext().openFileInput("emoji.json");

                String result = org.apache.commons.io.IOUtils.toString(inputStream, "UTF-8");
                Type type1 = new TypeToken<HashMap<String, List<String>>>() {
                }.getType();
                tmp = gson.fromJson(result, type1);
                inputStream.close();
                inputStream = FancyKeyApplication.getAppContext().openFileInput("emoji_modifier.json");
                result = org.apache.commons.io.IOUtils.toString(inputStream, "UTF-8");
                type1 = new TypeToken<Map<String, String>>() {
                }.getType();
                modifiedEmojis = gson.fromJson(result, type1);

                inputStream.close();
            } catch (IOException e) {
                //ignored
            } catch (JsonSyntaxException e) {
                // A parse failure can leave either field null; each is reset to an empty map so
                // later lookups have a map to read.
                if (modifiedEmojis == null) {
                    modifiedEmojis = new HashMap<>();
                }
                if (tmp == null) {
                    tmp = new HashMap<>();
                }
            }

        } else {
            // This preference file holds, per base emoji, the Modifier JSON written by
            // applyModifier, so choices made before a rebuild are restored here.
            SharedPreferences sp = FancyKeyApplication.getAppContext().getSharedPreferences("modifier", Context.MODE_PRIVATE);
            // 将emoji.sqlite中的表统计到emoji.json中
            SQLiteDatabase db = null;
            Cursor c = null;
            try {

                db = SQLiteDatabase.openDatabase(emojiDb.getAbsolutePath(),
                        null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                String sql = "select Emoji, Category, Modifier, Width from ExpressionWithTag ";
                c = db.rawQuery(sql, null);
                int total = c.getCount();
                while (c.moveToNext() && total != 0) {
                    String emoji = c.getString(0);
                    String categoryId = c.getString(1);
                    int hasModifier = c.getInt(2);
                    //如果是空的，跳过
                    if (TextUtils.isEmpty(emoji)) {
                        continue;
                    }

                    // Kaomoji rows bypass the glyph check; other rows are kept only if the device
                    // can draw them.
                    if (isCategoryName(categoryId) || GlyphChecker.canRender(emoji)) {
                        // 这个emoji是否可以被当前手机支持
                        if (supportsModifiers() && hasModifier == 1) {
                            String value = sp.getString(emoji, "");
                            if (!TextUtils.isEmpty(value)) {
                                Modifier m = gson.fromJson(value, Modifier.class);
                                String data = emoji + m.getAffix();
                                modifiedEmojis.put(emoji, data);
                            } else {
                                modifiedEmojis.put(emoji, emoji);
                            }
                        }

                        // Creates each category list on its first row, so categories keep their
                        // emojis in the order the query returns them.
                        if (!tmp.containsKey(categoryId)) {
                            tmp.put(categoryId, new ArrayList<String>());
                        }
                        tmp.get(categoryId).add(emoji);
                    }
                }

                // Both maps are serialized after the whole scan, so the cache files hold the
                // filtered result that the if branch reads on later runs.
                String json = gson.toJson(tmp);
                String mJson = gson.toJson(modifiedEmojis);
                FileOutputStream outputStream = FancyKeyApplication.getAppContext().openFileOutput("emoji.json", Context.MODE_PRIVATE);
                outputStream.write(json.getBytes());
                outputStream.close();

                outputStream = FancyKeyApplication.getAppContext().openFileOutput("emoji_modifier.json", Context.MODE_PRIVATE);
                outputStream.write(mJson.getBytes());
                outputStream.close();

                // Reached only if both writes succeeded; a database or IO failure leaves the flag
                // false, so the scan runs again on the next load.
                UsageDataStore.getInstance().setEmojiFilter(true);

            } catch (SQLiteException | IOException e) {
                //ignored
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }

        // Replaces the whole map at once; the history lists are added after this, so a reload
        // never keeps stale History entries.
        categoryEmojis = tmp;
        // The history database must exist before loadHistory and loadKaomojiHistory open it.
        prepareHistoryDb();

        loadHistory();
        loadKaomojiHistory();
        loadFrequencies();
    }


    /**
     * 删除不存在的emoji
     */
    public void pruneMissingEmojis() {
        // Walks every category, including History and KaomojiHistory once loaded, and drops
        // entries whose PNG for the current style does not exist.
        for (String key : categoryEmojis.keySet()) {
            List<String> emojis = categoryEmojis.get(key);
            // Removals are collected first and applied with removeAll after the index loop, so the
            // list is not changed while it is being indexed; null entries are removed too.
            List<String> emojisToRemove = new ArrayList<>();
            for (int i = 0; i < emojis.size(); i++) {
                String emoji = emojis.get(i);
                if (emoji == null) {
                    emojisToRemove.add(emojis.get(i));
                } else {
                    File image = new File(getEmojiImagePath(emoji));
                    // 如果没有找到Drawable-no,或者找不到资源的话，则去掉这个emoji
                    if (!image.exists()) {
                        emojisToRemove.add(emoji);
                    }
                }
            }
            emojis.removeAll(emojisToRemove);
        }
    }

    public String getEmojiSystem() {
        return emojiSystem;
    }

    /**
     * 准备数据库，如果没有则复制
     */
    public void prepareHistoryDb() {
        File historyDB = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");
        // The asset is copied only when the file is missing, so recorded history survives later
        // calls.
        if (!historyDB.exists()) {
            AppUtils.copyAssetToFile("emoji_history.sqlite", historyDB);
        }
    }

    public boolean isModifierEnabled() {
        return modifierEnabled;
    }

    public void setModifierEnabled(boolean enabled) {
        modifierEnabled = enabled;
    }

    /**
     * Also clears the cached default list, so getDefaultEmojiList filters it with GlyphChecker
     * again on its next call.
     */
    public void resetModifiers() {
        modifierEnabled = false;
        defaultEmojis = null;
    }

    public boolean isSuggestionEnabled() {
        return suggestionEnabled;
    }

    public void setSuggestionEnabled(boolean suggestionEnabled) {
        this.suggestionEnabled = suggestionEnabled;
    }




    public CategoryItem[] getEmojiCategories() {
        return emojiCategories;
    }

    /**
     * The category shown first, named in emoji_category.json.
     */
    public String getMoodCategory() {
        return "Smileys";
    }

    public String getHistoryCategoryName() {
        return "History";
    }

    public String getHistoryLabel() {
        return "History";
    }


    /**
     * 默认的文件名是"emoji",之后每遍历一个码点，都会在后面加上"_" + unicode码
     */
    public String getEmojiImagePath(String emoji) {
        // Example: a single code point 0x23 gives "emoji_23" normally and "emoji_0023" when
        // emojiSystem is "emoji_one".
        String name = "emoji";

        int length = emoji.length();
        int offset = 0;

        while (offset < length) {
            String separator = "_";

            // Steps by code point, not by char, so a pair of chars that forms one code point adds
            // one hex segment.
            int codepoint = Character.codePointAt(emoji, offset);
            int charCount = Character.charCount(codepoint);
            String emojiString = Integer.toHexString(codepoint);
            if (TextUtils.equals(emojiSystem, "emoji_one")) {
                // Under emoji_one, a 200d code point adds no segment, so two code points joined by
                // it produce a name with just two segments.
                if (TextUtils.equals("200d", emojiString)) {
                    // emoji_one的文件名中不含零宽连接符
                    offset += charCount;
                    continue;
                } else {
                    // Left-pads the hex string to at least four digits; longer strings are left as
                    // they are.
                    int i = 4 - Math.min(4, emojiString.length());
                    if (i > 0) {
                        for (int x = 0; x < i; x++) {
                            emojiString = "0" + emojiString;
                        }
                    }
                }
            }
            name += separator + emojiString;
            offset += charCount;
        }

        // Resolves to <files>/data/<emojiSystem>/<name>.png.
        return FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "data" + File.separator + emojiSystem + File.separator + name + ".png";
    }

    public boolean supportsModifiers() {
        // Modifier variants are offered only on Android 7.0 (API 24) and later; loadData and
        // getEmojisForCategory check this too.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public boolean hasModifier(String emoji) {
        // Strips any modifier suffix first, so "base" and "base + affix" give the same answer.
        emoji = getBaseEmoji(emoji);
        if (modifiedEmojis == null) {
            return false;
        }
        return modifiedEmojis.keySet().contains(emoji);
    }

    /**
     * 判断这个emoji是否可修改，编辑过后，则不显示
     */
    public boolean shouldShowModifierHint(String emoji) {
        // The "_used" flag is set by applyModifier, so the hint shows only for modifiable emojis
        // whose modifier the user has not yet picked.
        if (hasModifier(emoji)) {
            emoji = getBaseEmoji(emoji);
            SharedPreferences sp = FancyKeyApplication.getAppContext().getSharedPreferences("modifier", Context.MODE_PRIVATE);
            return !sp.getBoolean(emoji + "_used", false);
        }
        return false;
    }


    public Modifier[] getModifiers() {
        if (modifiers == null) {
            String modifyJsonString = AppUtils.readAssetText("modifier.json");
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<Modifier[]>() {
                }.getType();
                modifiers = gson.fromJson(modifyJsonString, type);
            } catch (JsonSyntaxException e) {
                // Malformed JSON yields an empty array, which is cached, so the asset is not
                // parsed again.
                modifiers = new Modifier[0];
            }
        }
        return modifiers;
    }

    public void applyModifier(String emoji, Modifier modifier) {
        // Emojis that are not keys of modifiedEmojis are ignored, and no flag changes for them.
        if (hasModifier(emoji)) {
            emoji = getBaseEmoji(emoji);
            // The map holds the base plus the new affix, so getEmojisForCategory shows the chosen
            // variant right away.
            modifiedEmojis.put(emoji, emoji + modifier.getAffix());
            SharedPreferences sp = FancyKeyApplication.getAppContext().getSharedPreferences("modifier", Context.MODE_PRIVATE);
            // The Modifier is stored as JSON under the base emoji; loadData parses it back when it
            // rebuilds the cache.
            sp.edit().putString(emoji, new Gson().toJson(modifier)).apply();
            sp.edit().putBoolean(emoji + "_used", true).apply();
            // The in-memory change reaches emoji_modifier.json only when save or saveModifiers
            // runs.
            modifiersChanged = true;
        }
    }

    public boolean hasChanges() {
        return modifiersChanged;
    }

    /**
     * Writes the modifier choices made since the last save to emoji_modifier.json.
     */
    public void save() {
        saveModifiers();
        modifiersChanged = false;
    }

    /**
     * If gson has not been created by loadData yet, the failure happens inside the try and nothing
     * is written.
     */
    public void saveModifiers() {
        try {
            String json = gson.toJson(modifiedEmojis);
            FileOutputStream outputStream = FancyKeyApplication.getAppContext().openFileOutput("emoji_modifier.json", Context.MODE_PRIVATE);
            outputStream.write(json.getBytes());
            outputStream.close();
        } catch (Exception e) {
            //ignored
        }

    }

    /**
     * Returns the index of the first char equal to 55356 after the first char, or -1; everything
     * before that index is treated as the base emoji.
     */
    private int indexOfSurrogate(String emoji) {
        int indexWithModifier = -1;
        char[] chars = emoji.toCharArray();
        // The scan starts at index 1, so a match at index 0 is not treated as a split and the base
        // is never cut to an empty string.
        for (int i = 1; i < chars.length; i++) {
            if (chars[i] == 55356) {
                indexWithModifier = i;
                break;
            }
        }
        return indexWithModifier;
    }

    public Modifier[] getModifiersFor(@NonNull String emoji) {
        if (TextUtils.isEmpty(emoji)) {
            return null;
        }
        // Without a split point the emoji carries no modifier, and the plain modifier list is
        // returned.
        int indexWithModifier = indexOfSurrogate(emoji);

        if (indexWithModifier == -1) {
            return getModifiers();
        }

        Modifier[] modifiers = getModifiers();

        String justModifier = emoji.substring(indexWithModifier, emoji.length());
        // Room for an origin entry plus every modifier. Example: with 5 modifiers and an emoji
        // carrying one of them, the result holds origin plus the other 4, and copyOf trims it from
        // 6 slots to 5.
        Modifier[] result = new Modifier[modifiers.length + 1];
        result[0] = Modifier.origin();

        int idx = 1;
        for (int i = 0; i < modifiers.length; i++) {
            // Leaves out the modifier the emoji already carries; origin takes its place as the
            // first choice.
            if (!TextUtils.equals(justModifier, modifiers[i].getAffix())) {
                result[idx] = modifiers[i];
                idx++;
            }
        }
        return Arrays.copyOf(result, idx);
    }

    public String getBaseEmoji(String emoji) {
        int indexWithModifier = indexOfSurrogate(emoji);

        if (indexWithModifier != -1) {
            emoji = emoji.substring(0, indexWithModifier);
        }
        return emoji;
    }

    /**
     * 判断是否为颜文字的分类名
     */
    public boolean isCategoryName(String categoryName) {
        if (TextUtils.isEmpty(categoryName)) {
            return false;
        }

        // Returns false until loadData has parsed kaomoji_category.json.
        if (kaomojiCategories == null) {
            return false;
        }

        // Matches only kaomoji category names; emoji categories never match.
        for (CategoryItem categoryItem : kaomojiCategories) {
            if (TextUtils.equals(categoryItem.getName(), categoryName)) {
                return true;
            }
        }
        return false;
    }


    @NonNull
    public List<String> getEmojisForCategory(String category) {
        // Builds a new list, so substituting modifier variants never alters the stored category
        // list.
        List<String> result = new ArrayList<>();
        List<String> emojis = categoryEmojis.get(category);
        if (emojis == null || emojis.isEmpty()) {
            return result;
        }
        result.addAll(emojis);

        // Before API 24, or with no modifier map, base emojis are returned unchanged.
        if (!supportsModifiers() || modifiedEmojis == null) {
            return result;
        }

        // Records the positions to replace and then writes them in a second pass; the result has
        // the same length and order, with modifiable emojis shown as their chosen variant.
        SparseArray<String> mapper = new SparseArray<>();
        for (int i = 0; i < result.size(); i++) {
            String emoji = result.get(i);
            if (modifiedEmojis.keySet().contains(emoji)) {
                mapper.put(i, modifiedEmojis.get(emoji));
            }
        }

        for (int i = 0, size = mapper.size(); i < size; i++) {
            int key = mapper.keyAt(i);
            result.set(key, mapper.get(key));
        }
        return result;
    }

    @Nullable
    public BitmapDrawable getEmojiDrawable(Context context, String emoji, int width, int height) {
        // The cache is keyed by the emoji string alone, so a hit returns the drawable at whatever
        // size it was first decoded, whatever width and height are passed.
        if (drawableCache.containsKey(emoji) && drawableCache.get(emoji) != null && drawableCache.get(emoji).get() != null) {
            return drawableCache.get(emoji).get();
        }

        return loadDrawable(context, emoji, width, height);
    }

    @Nullable
    private BitmapDrawable loadDrawable(Context context, String emoji, int width, int height) {
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(getEmojiImagePath(emoji), width, height);
        BitmapDrawable bitmapDrawable = null;
        // A failed decode returns null and caches nothing, so the next request tries to decode
        // again.
        if (bitmap != null) {
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
            SoftReference<BitmapDrawable> f = new SoftReference<>(bitmapDrawable);
            drawableCache.put(emoji, f);
        }

        return bitmapDrawable;
    }

    private String getDataDirectory() {
        return FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "data";
    }

    public void loadHistory() {
        // The key matches getHistoryCategoryName, so the History tab reads this list through
        // getEmojisForCategory.
        categoryEmojis.put("History", getEmojiHistory());
    }

    public List<String> getRecentEmojis() {
        List<String> usedEmojis = new ArrayList<>();

        SQLiteDatabase database = null;
        Cursor c = null;

        // Creates the history database first if it is missing, since this method can run without
        // loadData.
        prepareHistoryDb();

        File historyDb = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");

        synchronized (dbLock) {
            try {
                database = SQLiteDatabase.openDatabase(historyDb.getAbsolutePath(),
                        null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                // Reads treat the largest id as the most recent, because updateHistory deletes and
                // then re-inserts a used emoji.
                String sql = "select Emoji from EmojiHistory order by id desc limit 10";
                c = database.rawQuery(sql, null);
                while (c.moveToNext()) {
                    usedEmojis.add(c.getString(0));
                }
            } catch (SQLiteException e) {
                // ignored
            } finally {
                if (c != null) {
                    c.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        }

        int size = usedEmojis.size();
        // Tops the list up to 10, first from the renderable defaults and then from the fixed
        // smiley list, skipping duplicates. Example: 3 history rows and 9 defaults with 2 already
        // present add 7 defaults and reach 10 without the smileys.
        if (size < 10) {
            List<String> defaults = getFallbackEmojis();
            for (String defaultEmoji : defaults) {
                if (size >= 10) {
                    break;
                }
                if (!containsEmoji(usedEmojis, defaultEmoji)) {
                    usedEmojis.add(defaultEmoji);
                    size++;
                }
            }
            // still fewer than 10, fill up with the default smileys
            if (usedEmojis.size() < 10) {
                defaults = getDefaultSmileys();
                for (String defaultEmoji : defaults) {
                    if (size >= 10) {
                        break;
                    }
                    if (!containsEmoji(usedEmojis, defaultEmoji)) {
                        usedEmojis.add(defaultEmoji);
                        size++;
                    }
                }
            }
        }
        return usedEmojis;
    }

    private boolean containsEmoji(List<String> defaults, String defaultEmoji) {
        for (String emojiItem : defaults) {
            // TextUtils.equals treats two nulls as equal and does not throw on a null element.
            if (TextUtils.equals(emojiItem, defaultEmoji)) {
                return true;
            }
        }
        return false;
    }

    private List<String> getFallbackEmojis() {
        return getDefaultEmojiList();
    }

    private List<String> getDefaultSmileys() {
        return new ArrayList<String>() {{
            add("\uD83D\uDE00");
            add("\uD83D\uDE01");
            add("\uD83D\uDE02");
            add("\uD83D\uDE03");
            add("\uD83D\uDE04");
            add("\uD83D\uDE05");
            add("\uD83D\uDE06");
            add("\uD83D\uDE07");
            add("\uD83D\uDE08");
            add("\uD83D\uDE09");
        }};
    }

    private List<String> getDefaultEmojiList() {
        if (defaultEmojis == null) {
            // Built once and filtered by GlyphChecker.canRender, so the list can have fewer than
            // 10 entries; it is cached until resetModifiers clears it.
            defaultEmojis = new ArrayList<String>() {{
                add("\uD83D\uDE04");
                add("\uD83D\uDE2D");
                add("\uD83D\uDE0A");
                add("\uD83D\uDE09");
                add("\u2764");
                add("\uD83D\uDE00");
                add("\uD83E\uDD23");
                add("\uD83D\uDE18");
                add("\uD83D\uDE0D");
                add("\uD83D\uDE02");
            }};
            Iterator<String> iterator = defaultEmojis.iterator();
            while (iterator.hasNext()) {
                String emoji = iterator.next();
                if (!GlyphChecker.canRender(emoji)) {
                    iterator.remove();
                }
            }
        }
        return defaultEmojis;
    }



    public void loadFrequencies() {
        try {
            // The file name keeps its spelling; saveFrequencies writes the same name.
            InputStream inputStream = FancyKeyApplication.getAppContext().openFileInput("emoji_frequecy.json");
            String result = org.apache.commons.io.IOUtils.toString(inputStream, "UTF-8");
            Type type = new TypeToken<HashMap<String, EmojiFrequecy>>() {
            }.getType();
            frequencies = gson.fromJson(result, type);
            inputStream.close();
        } catch (IOException e) {
            // A missing file keeps the current map, or an empty one if it was null.
            if (frequencies == null) {
                frequencies = new HashMap<>();
            }
        }
    }

    public void saveFrequencies() {
        try {
            String json = gson.toJson(frequencies);
            FileOutputStream outputStream = FancyKeyApplication.getAppContext().openFileOutput("emoji_frequecy.json", Context.MODE_PRIVATE);
            outputStream.write(json.getBytes());
            outputStream.close();
        } catch (IOException e) {
            //ignored
        }
    }

    public List<String> getEmojiHistory() {

        SQLiteDatabase database = null;
        Cursor c = null;

        File historyDb = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");
        List<String> usedEmojis = new ArrayList<>();
        synchronized (dbLock) {
            try {
                database = SQLiteDatabase.openDatabase(historyDb.getAbsolutePath(),
                        null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                // Unlike getRecentEmojis, this reads every row with no limit.
                String sql = "select Emoji from EmojiHistory order by id desc";
                c = database.rawQuery(sql, null);
                while (c.moveToNext()) {
                    usedEmojis.add(c.getString(0));
                }

            } catch (SQLiteException e) {
                //ignored
            } finally {
                if (c != null) {
                    c.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        }

        // Orders by use count, highest first; Collections.sort is stable, so equal counts keep
        // their newest-first order.
        Collections.sort(usedEmojis, frequencyComparator);
        // Removes every copy of each default, then puts the whole default list at the front, so
        // defaults always lead and appear only once.
        usedEmojis.removeAll(getDefaultEmojiList());
        usedEmojis.addAll(0, getDefaultEmojiList());

        return usedEmojis;
    }

    public void loadKaomojiHistory() {
        categoryEmojis.put("KaomojiHistory", getKaomojiHistory());
    }

    public List<String> getKaomojiHistory() {

        SQLiteDatabase database = null;
        Cursor c = null;

        File historyDb = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");
        List<String> usedEmojis = new ArrayList<>();
        synchronized (dbLock) {
            try {
                database = SQLiteDatabase.openDatabase(historyDb.getAbsolutePath(),
                        null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                // Returns at most 27 rows, newest first, and applies no frequency order or
                // defaults.
                String sql = "select Emoji from KaomojiHistory order by id desc limit 27";
                c = database.rawQuery(sql, null);
                while (c.moveToNext()) {
                    usedEmojis.add(c.getString(0));
                }
            } catch (SQLiteException e) {
                //ignored
            } finally {
                if (c != null) {
                    c.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        }

        return usedEmojis;
    }

    public void recordUsage(@NonNull String emoji) {
        updateHistory(emoji);
    }

    private Comparator<String> frequencyComparator = new Comparator<String>() {
        @Override
        public int compare(String one, String another) {
            return compareFrequency(one, another);
        }

        public int compareFrequency(String one, String another) {
            // With no map every pair compares equal, so the sort leaves the recency order as it
            // is.
            if (frequencies == null) {
                return 0;
            }
            long oneFq = 0;
            long anotherFq = 0;
            if (frequencies.containsKey(one)) {
                oneFq = frequencies.get(one).getFrequecy();
            }
            if (frequencies.containsKey(another)) {
                anotherFq = frequencies.get(another).getFrequecy();
            }

            // Gives a descending order. Example: counts 5 for one and 2 for another give 2 - 5 =
            // -3, so one sorts first; an emoji with no entry counts as 0.
            return (int) (anotherFq - oneFq);
        }
    };

    private void updateHistory(@NonNull final String emoji) {
        SQLiteDatabase database = null;
        final File historyDb = new File(AppUtils.getDataDirectory(), "emoji_history.sqlite");

        synchronized (dbLock) {
            try {
                database = SQLiteDatabase.openDatabase(historyDb.getAbsolutePath(),
                        null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (database != null) {
                    // Deleting before inserting keeps one row per emoji and gives it a new,
                    // largest id, which moves it to the front of newest-first reads.
                    deleteHistory(emoji, database);
                    insertHistory(emoji, database);


                    int count = getHistoryCount(database);
                    // Each call adds at most one row, so removing the single oldest row brings a
                    // count of 28 back to 27.
                    if (count > 27) {
                        trimHistory(database);
                    }
                }
            } catch (SQLiteException e) {
                // ignored
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }

        // The counter update runs even when the database step failed, and the file is rewritten
        // after every use.
        if (frequencies == null) {
            frequencies = new HashMap<>();
        }
        if (frequencies.keySet().contains(emoji)) {
            EmojiFrequecy frequecy = frequencies.get(emoji);
            frequecy.addFrequecy();
        } else {
            EmojiFrequecy frequecy = new EmojiFrequecy();
            frequecy.setEmoji(emoji);
            frequecy.setFrequecy(1);
            frequencies.put(emoji, frequecy);
        }
        saveFrequencies();
    }

    private void trimHistory(SQLiteDatabase db) {
        try {
            // Removes the row with the smallest id, which is the oldest entry under the
            // newest-first order used by the reads.
            db.delete("EmojiHistory", "id=?", new String[]{String.valueOf(getMinHistoryId(db))});
        } catch (SQLiteException e) {
            com.orhanobut.logger.Logger.e(e.getMessage());
        }
    }

    private long getMinHistoryId(SQLiteDatabase database) {
        // 获取最小的id
        long minId = 0;
        Cursor cursor = null;
        try {
            String sql = "select min(id) minid from EmojiHistory";
            cursor = database.rawQuery(sql, null);
            // An empty table or a failed query returns 0, and deleting id 0 then matches no row.
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("minid");
                minId = cursor.getInt(index);
            }
        } catch (SQLiteException e) {
            //ingored
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return minId;
    }

    private int getHistoryCount(SQLiteDatabase database) {
        int count = 0;
        Cursor cursor = null;
        try {
            String sql = "select count(*) as sum from EmojiHistory";
            cursor = database.rawQuery(sql, null);
            // count(*) always yields one row; on a query error the method returns 0, which skips
            // trimming.
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("sum");
                count = cursor.getInt(index);
            }
        } catch (Exception e) {
            //ignored
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;

    }

    private void insertHistory(String emoji, SQLiteDatabase db) {
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("Emoji", emoji);
            // Only Emoji is set; the id used for ordering comes from the table itself.
            db.insert("EmojiHistory", null, values);
        } catch (Exception e) {
            //ignored
        }

    }

    private void deleteHistory(String emoji, SQLiteDatabase db) {
        try {
            // Removes every row holding this emoji, so at most one remains after the insert that
            // follows.
            db.delete("EmojiHistory", "Emoji=?", new String[]{emoji});
        } catch (Exception e) {
            //ignored
        }
    }

}
