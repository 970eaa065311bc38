/*
 * Manages swipe-effect packs stored under the app's files directory in a swipeEffects folder. The
 * first getInstance() builds the one instance, whose constructor copies each zip listed in the
 * swipeEffect string-array resource from assets and extracts it into that folder. It deletes each
 * copy and sets a UsageDataStore flag only once every archive has succeeded. getEffectDir hands
 * out per-effect folders, getSwipeMetas returns a fixed two-entry list, and trimOldEffects keeps
 * the folder's extra entries down to five.
 */
package com.prilanor.fancykey.customization;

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

public class SwipeEffectManager {

    /**
     * Volatile so that a reader outside the lock sees a fully constructed instance; the inner null
     * check prevents a second construction.
     */
    private static volatile SwipeEffectManager instance = null;

    // instance getter
    public static SwipeEffectManager getInstance() {
        if (instance == null) {
            synchronized (SwipeEffectManager.class) {
                if (instance == null)
                    instance = new SwipeEffectManager();
            }
        }
        return instance;
    }

    /**
     * Runs extraction on the thread that first calls getInstance(), before the instance is stored.
     */
    private SwipeEffectManager() {
        extractEffectArchives();
    }

    private List<SwipeMeta> swipeMetas = new ArrayList<>();

    /**
     * Called on every path lookup and creates the folder when absent, so getEffectDir can make its
     * subfolder beneath an existing parent.
     */
    private String getSwipeEffectsDir() {
        String swipeEffectsDir = FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "swipeEffects";
        File swipeEffectsDirFile = new File(swipeEffectsDir);
        if (!swipeEffectsDirFile.exists()) swipeEffectsDirFile.mkdirs();
        return swipeEffectsDir;
    }

    public File getEffectDir(String name) {
        File swipeEffectDir = new File(getSwipeEffectsDir(), name);
        if (!swipeEffectDir.exists()) swipeEffectDir.mkdirs();
        return swipeEffectDir;
    }

    public List<SwipeMeta> getSwipeMetas() {
        // Entries are added only while the list is empty, so each call returns the same shared
        // list and caller edits persist.
        if (swipeMetas.isEmpty()) {
            swipeMetas.add(new SwipeMeta("triangle", "res:///2130837673", "", "Dot", false, false, true));
            swipeMetas.add(new SwipeMeta("dot", "res:///2130837672", "", "Dot", true, true, true));
        }
        return swipeMetas;
    }

    private void extractEffectArchives() {
        // Keyed by this class's toString(), so this flag is separate from the one SoundManager
        // sets.
        if (!UsageDataStore.getInstance().getFlag(this.getClass().toString())) {
            String[] swipeEffectAssetDirs = FancyKeyApplication.getAppContext().getResources().getStringArray(R.array.swipeEffect);
            boolean allExtracted = true;
            for (String assetDir : swipeEffectAssetDirs) {
                String archieveName = assetDir + ".zip";
                File archieve = new File(getSwipeEffectsDir(), archieveName);
                AppUtils.copyAssetToFile("swipeEffects/" + archieveName, archieve);
                try {
                    new net.lingala.zip4j.core.ZipFile(archieve.getAbsoluteFile()).extractAll(getSwipeEffectsDir());
                } catch (Exception e) {
                    // A failing archive is logged and skipped. The flag below is then not set, so
                    // extraction is tried again next time.
                    allExtracted = false;
                    com.orhanobut.logger.Logger.e(e.getMessage());
                } finally {
                    // delete the copied archieve
                    archieve.delete();
                }
            }
            if (allExtracted) UsageDataStore.getInstance().setFlag(this.getClass().toString());
        }
    }

    public void trimOldEffects() {
        File effectsDir = new File(getSwipeEffectsDir());
        final String[] effectsAssetDirs = FancyKeyApplication.getAppContext().getResources().getStringArray(R.array.swipeEffect);
        File[] filteredFiles = effectsDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                for (String assetDir : effectsAssetDirs) {
                    if (TextUtils.equals(pathname.getName(), assetDir)) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Example: with 8 entries not named in the swipeEffect array, the loop deletes sorted
        // positions 0, 1 and 2, leaving five. Names listed in the array are excluded before
        // counting, so they are never deleted. A null listing does nothing.
        if (filteredFiles != null && filteredFiles.length > 5) {
            List<File> sortedFiles = SystemUtils.sortFilesByModifiedTime(filteredFiles);
            // delete all but the last 5 entries of the sorted list
            for (int i = 0; i < filteredFiles.length - 5; i++) {
                org.apache.commons.io.FileUtils.deleteQuietly(sortedFiles.get(i));
            }
        }
    }

}
