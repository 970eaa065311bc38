/*
 * Copies the bundled font files from app assets into a "fonts" folder under the app's files
 * directory, offers a fixed list of default font entries, and trims extra font files. The
 * singleton's constructor does the copy, so the first getInstance call does file I/O. A persisted
 * flag makes that copy happen once per install rather than on every process start. trimFontFiles
 * keeps the bundled files and caps the rest at 15, removing the ones that come first in
 * modified-time order.
 */
package com.prilanor.fancykey.customization;

import android.content.Context;
import android.text.TextUtils;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.util.AppUtils;
import com.prilanor.fancykey.util.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FontManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile FontManager instance = null;
    private List<FontMeta> fontMetas = new ArrayList<>();

    private FontManager() {
        copyDefaultFonts();
    }

    public static FontManager getInstance() {
        if (instance == null) {
            synchronized (FontManager.class) {
                if (instance == null) {
                    instance = new FontManager();
                }
            }
        }

        return instance;
    }

    public String getFontsDirectory() {
        // Rebuilt on each call from the application context, for example "<filesDir>/fonts".
        return FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "fonts";
    }

    /** get the font file. root at app fonts directory */
    public File getFontFile(String fontFileName) {
        return new File(getFontsDirectory(), fontFileName);
    }

    public List<FontMeta> getDefaultFonts() {
        // Filled only on the first call; later calls return the same list object, so changes a
        // caller makes to it are seen by every later caller.
        if (fontMetas.isEmpty()) {
            fontMetas.add(
                    new FontMeta("Wild Sewerage.ttf",
                            "res:///2130837685", "", "Wild Sewerage"));
            fontMetas.add(
                    new FontMeta("Waker.ttf", "res:///2130837684", "",
                            "Waker"));
            fontMetas.add(
                    new FontMeta("Vinland.ttf", "res:///2130837683", "",
                            "Vinland"));
            fontMetas.add(new FontMeta("V5 Prophit Dot.ttf",
                    "res:///2130837682", "", "V5 Prophit Dot"));
        }
        return fontMetas;
    }

    /** copies the bundled fonts from assets once */
    private void copyDefaultFonts() {
        // The flag key is getClass().toString(), e.g. "class
        // com.prilanor.fancykey.customization.FontManager", so renaming or moving the class runs
        // the copy again.
        if (!UsageDataStore.getInstance().getFlag(getClass().toString())) {
            Context context = FancyKeyApplication.getAppContext();
            String[] fontFileNames =
                    context.getResources().getStringArray(R.array.fonts);
            for (String fontFileName : fontFileNames) {
                File desFile =
                        new File(getFontsDirectory(), fontFileName);
                AppUtils.copyAssetToFile("fonts" + File.separator + fontFileName,
                        desFile);
            }
            // Set only after the loop ends, so if the process stops partway the whole copy runs
            // again on the next construction.
            UsageDataStore.getInstance().setFlag(getClass().toString());
        }
    }

    /** keeps at most 15 font files besides the bundled ones */
    public void trimFontFiles() {
        File fontsDirectory = new File(getFontsDirectory());
        final String[] fontsNotToDelete = FancyKeyApplication.getAppContext()
                .getResources().getStringArray(R.array.fonts);
        // Bundled names from R.array.fonts are filtered out by exact name match, so only files
        // that are not bundled can be deleted.
        File[] filesToDelete = fontsDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                for (String fontToNotDelete : fontsNotToDelete) {
                    if (TextUtils.equals(pathname.getName(), fontToNotDelete))
                        return false;
                }
                return true;
            }
        });
        // listFiles returns null when the folder is missing or cannot be read; in that case
        // nothing is deleted.
        if (filesToDelete != null && filesToDelete.length > 15) {
            List<File> sortedList =
                    SystemUtils.sortFilesByModifiedTime(filesToDelete);
            // Deletes the first length minus 15 entries of the sorted list; with 20 files outside
            // the bundled set, the first 5 are removed.
            for (int i = 0; i < filesToDelete.length - 15; i++) {
                org.apache.commons.io.FileUtils.deleteQuietly(sortedList.get(i));
            }
        }
    }
}
