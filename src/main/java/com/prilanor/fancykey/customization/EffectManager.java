/*
 * Manages tap effects kept in an "effects" folder under the app's private files directory. It is a
 * lazily created singleton whose constructor unpacks the zipped effect packages bundled as assets,
 * only until a UsageDataStore flag keyed on the class records that this has run. Callers resolve a
 * per-effect directory and its ".p" file through getEffectDir and getEffectFile, which create the
 * directory as a side effect. getEffectMetas hands out a list seeded with three fixed entries, and
 * pruneOldEffects caps how many non-bundled entries stay in the folder.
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

public class EffectManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed manager.
     */
    private static volatile EffectManager instance = null;

    /**
     * Filled lazily by getEffectMetas and returned to callers as the same list object, so a caller
     * that empties it causes the next call to reseed the three defaults.
     */
    private List<TapEffectMeta> effectMetas;

    private EffectManager() {
        effectMetas = new ArrayList<>();

        unpackBundledEffects();
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two racing
     * threads from both constructing, which would unpack the bundled packages twice.
     */
    public static EffectManager getInstance() {
        if (instance == null) {
            synchronized (EffectManager.class) {
                if (instance == null) {
                    instance = new EffectManager();
                }
            }
        }

        return instance;
    }

    private String getEffectsDirPath() {
        return FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "effects";
    }

    /**
     * Missing parent folders are created as well, so asking for "heart" leaves the folder
     * effects/heart in place; the File is returned whether or not creation succeeded.
     */
    public File getEffectDir(String effectName) {
        File file = new File(getEffectsDirPath(), effectName);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * For "heart" this gives effects/heart/heart.p; the directory is created on the way, but the
     * file itself is not.
     */
    public File getEffectFile(String effectName) {
        return new File(getEffectDir(effectName), effectName + ".p");
    }

    /**
     * Seeds only when the list is empty, so repeated calls return the same three entries rather
     * than adding duplicates.
     */
    public List<TapEffectMeta> getEffectMetas() {
        if (effectMetas.isEmpty()) {
            effectMetas.add(new TapEffectMeta("snapchat", "res:///2130837670", "", "SnapChat"));
            effectMetas.add(new TapEffectMeta("minecube", "res:///2130837668", "", "MineCube"));
            effectMetas.add(new TapEffectMeta("heart", "res:///2130837667", "", "Heart"));
        }

        return effectMetas;
    }

    /**
     * Unzip bundled effects to effects folder
     */
    private void unpackBundledEffects() {
        // The flag key is the class's toString, e.g. "class
        // com.prilanor.fancykey.customization.EffectManager"; once it is set, the bundled packages
        // are not unpacked again.
        if (!UsageDataStore.getInstance().getFlag(this.getClass().toString())) {
            String[] effect = FancyKeyApplication.getAppContext().getResources().getStringArray(R.array.effects);
            for (String name : effect) {
                // For the name "heart", the asset effects/<density name>/heart.zip is copied to
                // effects/heart.zip and then extracted into the effects folder.
                name += ".zip";
                File effectPackage = new File(getEffectsDirPath(), name);
                AppUtils.copyAssetToFile("effects/" + SystemUtils.getDensityName(FancyKeyApplication.getAppContext()) + File.separator + name, effectPackage);

                try {
                    net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(effectPackage.getAbsoluteFile());
                    zipFile.extractAll(getEffectsDirPath());
                } catch (Exception e) {
                    // A package that fails to extract is only logged and the loop moves on; the
                    // flag is still set afterwards, so that package is not retried on a later
                    // start.
                    com.orhanobut.logger.Logger.e(e.getMessage());
                } finally {
                    // The copied zip is removed whether or not extraction worked, leaving only the
                    // extracted contents in the folder.
                    effectPackage.delete();
                }
            }

            UsageDataStore.getInstance().setFlag(this.getClass().toString());
        }
    }

    public void pruneOldEffects() {
        File dir = new File(getEffectsDirPath());
        final String[] bundledEffects = FancyKeyApplication.getAppContext().getResources().getStringArray(R.array.effects);
        // Keeps every folder entry whose name is not exactly one of the bundled effect names,
        // including plain files as well as directories.
        File[] dirs = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                for (String name : bundledEffects) {
                    if (TextUtils.equals(pathname.getName(), name)) {
                        return false;
                    }
                }

                return true;
            }
        });

        // Delete the first entries of the sorted list so that only maxCount non-bundled effects remain
        int maxCount = 15;
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // pruned; with 18 kept entries, indices 0 to 2 of the sorted list are deleted, leaving 15.
        if (dirs != null && dirs.length > maxCount) {
            List<File> sortedDirs = SystemUtils.sortFilesByModifiedTime(dirs);

            for (int index = 0; index < dirs.length - maxCount; index++) {
                File needToDelete = sortedDirs.get(index);
                // Deletes directories recursively and swallows any failure, so an entry that
                // cannot be removed simply stays.
                org.apache.commons.io.FileUtils.deleteQuietly(needToDelete);
            }
        }
    }
}
