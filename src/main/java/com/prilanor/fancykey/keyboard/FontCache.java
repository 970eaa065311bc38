/*
 * Keeps one shared list of fancy fonts read from a bundled SQLite file, the font the user picked,
 * and an on/off switch. The first getInstance call builds the cache: the asset is copied to the
 * data directory and each enabled row's code and name is read in ascending code order.
 * getCurrentFont and selectFont then load the chosen font's character map from the same file on
 * demand. FontMapping.convert checks isEnabled before rewriting any text.
 */
package com.prilanor.fancykey.keyboard;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.common.Task;
import com.prilanor.fancykey.util.AppUtils;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontCache {
    /**
     * Volatile so a thread that sees a non-null instance in getInstance also sees the fonts the
     * constructor loaded.
     */
    private static volatile FontCache instance = null;
    private List<FontMapping> fonts = new ArrayList<>();
    private FontMapping currentFont;
    /**
     * Not persisted; each new cache starts switched off, so convert returns text unchanged until
     * setEnabled(true).
     */
    private boolean enabled = false;

    private FontCache() {
        loadFonts(true);
    }

    public static FontCache getInstance() {
        if (instance == null) {
            synchronized (FontCache.class) {
                if (instance == null) {
                    instance = new FontCache();
                }
            }
        }
        return instance;
    }

    private void loadFonts(boolean allowRetry) {
        final File fontsFile = new File(AppUtils.getDataDirectory(),
                "fonts.sqlite");
        CacheUtils.runOncePerVersion("extractFancyFont", new Task() {
            @Override
            public void execute() {
                AppUtils.copyAssetToFile("fonts.sqlite", fontsFile);
            }
        });
        SQLiteDatabase sd = null;
        Cursor cursor = null;
        try {
            sd = SQLiteDatabase.openDatabase(fontsFile.getAbsolutePath(), null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // Below API 21 only rows with ENABLED exactly 1 are listed; from 21 up any value of 1
            // or more counts, so rows with larger values appear only on newer devices.
            if (Build.VERSION.SDK_INT < 21) {
                cursor = sd.rawQuery("select CODE,NAME from FONTSMAP where ENABLED=1 order by CODE asc", null);
            } else {
                cursor = sd.rawQuery("select CODE,NAME from FONTSMAP where ENABLED>=1 order by CODE asc", null);
            }
            while (cursor.moveToNext()) {
                int codeIndex = cursor.getColumnIndex("CODE");
                int code = cursor.getInt(codeIndex);
                int nameIndex = cursor.getColumnIndex("NAME");
                String name = cursor.getString(nameIndex);
                FontMapping fm = new FontMapping(name, code);
                fonts.add(fm);
            }
        } catch (Exception e) {
            // On any failure, such as a missing or damaged file, the file is overwritten with a
            // fresh copy of the asset. The first time, partly read fonts are cleared and the read
            // is retried once; a second failure is only reported, leaving whatever rows that
            // attempt had read.
            AppUtils.copyAssetToFile("fonts.sqlite", fontsFile);
            if (allowRetry) {
                fonts.clear();
                loadFonts(false);
            } else {
                Crashlytics.logException(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sd != null) {
                sd.close();
            }
        }
    }

    /**
     * Returns the cache's own list, not a copy, so changes made by a caller affect the cache.
     */
    public List<FontMapping> getFonts() {
        return fonts;
    }

    public FontMapping getCurrentFont() {
        // Lookup runs only while currentFont is null; once it is set, later changes to the saved
        // setting reach it only through selectFont.
        if (currentFont == null) {
            int userFont = UserSettings.getInstance().getUserFont();
            for (int i = 0; i < fonts.size(); i++) {
                if (fonts.get(i).getCode() == userFont) {
                    currentFont = fonts.get(i);
                    break;
                }
            }
            // When no listed font has the saved code, a placeholder with code -1 is used, and
            // FontMapping.convert passes text through unchanged for that code.
            if (currentFont == null) {
                currentFont = new FontMapping("", -1);
            }
            loadMapping(currentFont);
        }
        return currentFont;
    }

    private void loadMapping(FontMapping font) {
        File fontsFile = new File(AppUtils.getDataDirectory(), "fonts.sqlite");
        SQLiteDatabase sd = null;
        Cursor cursor = null;
        try {
            sd = SQLiteDatabase.openDatabase(fontsFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            cursor = sd.rawQuery("select MAP from FONTSMAP where CODE=?", new String[]{font.getCode() + ""});
            while (cursor.moveToNext()) {
                int mapIndex = cursor.getColumnIndex("MAP");
                String mapString = cursor.getString(mapIndex);
                Map<String, String> map = new HashMap<>();
                // Expects a wrapped list of quoted pairs. The first and last characters are
                // dropped, the rest is split on commas, each pair is split on colons, and one
                // character is stripped from each end of the key and the value. For example
                // {"a":"x","b":"y"} gives a→x and b→y, and an entry without a colon is skipped.
                String[] pairs = mapString.substring(1, mapString.length() - 1)
                        .split(",");
                for (String s : pairs) {
                    String[] parts = s.split(":");
                    if (parts.length >= 2) {
                        String key = parts[0].substring(1,
                                parts[0].length() - 1);
                        String value = parts[1].substring(1,
                                parts[1].length() - 1);
                        map.put(key, value);
                    }
                }
                font.setMap(map);
            }
        } catch (Exception e) {
            SystemUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sd != null) {
                sd.close();
            }
        }
    }

    /**
     * An unknown code does nothing, so the current font and the saved setting stay as they were.
     */
    public void selectFont(int code) {
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i).getCode() == code) {
                if (currentFont != null) {
                    // Frees the old font's map and buffer; that instance stays in fonts, and its
                    // map is read again from the database if it is selected later.
                    currentFont.clearMap();
                }
                currentFont = fonts.get(i);
                loadMapping(currentFont);
                UserSettings.getInstance().setUserFont(currentFont.getCode());
                break;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
