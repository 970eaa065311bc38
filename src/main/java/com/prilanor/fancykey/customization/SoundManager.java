/*
 * Keeps the keyboard's sound packs under the app's files directory. On first construction it
 * copies each zip named in the sounds string-array resource out of the assets, extracts it into
 * the sounds folder and deletes the copy. It then records a UsageDataStore flag so later starts
 * skip that work, but only when every archive succeeded. Path getters build per-sound folders and
 * the two ogg file locations, creating folders as a side effect. getSounds serves a fixed
 * three-entry list, and trimOldSounds prunes extra entries in the sounds folder.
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

public class SoundManager {

    /**
     * Volatile so that a thread reading instance outside the lock sees a fully constructed object
     * rather than a partly initialised one.
     */
    private static volatile SoundManager instance = null;

    // instance getter
    public static SoundManager getInstance() {
        if (instance == null) {
            synchronized (SoundManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building an instance.
                if (instance == null)
                    instance = new SoundManager();
            }
        }
        return instance;
    }

    /**
     * Extraction runs inside the constructor, so the first getInstance() call does the asset copy
     * and unzip on the calling thread before it returns.
     */
    private SoundManager() {
        extractSoundArchives();
    }

    /**
     * Filled lazily by getSounds(); extraction and trimming never touch it.
     */
    private List<SoundMeta> sounds = new ArrayList<>();

    public String getSoundsDir() {
        // Each call rebuilds the path and creates the folder if it is absent, so getSoundDir and
        // the file getters can rely on the parent existing.
        String soundsDir = FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "sounds";
        File soundsDirFile = new File(soundsDir);
        if (!soundsDirFile.exists()) soundsDirFile.mkdirs();
        return soundsDir;
    }

    public File getSoundDir(String name) {
        File soundDir = new File(getSoundsDir(), name);
        if (!soundDir.exists()) soundDir.mkdirs();
        return soundDir;
    }

    public File getSoundFile(String name) {
        // For name "dong_01" this resolves to sounds/dong_01/dong_01_a.ogg, and getAltSoundFile
        // gives dong_01_b.ogg in the same folder. Calling either creates the folder but not the
        // file.
        return new File(getSoundDir(name), name + "_a" + ".ogg");
    }

    public File getAltSoundFile(String name) {
        return new File(getSoundDir(name), name + "_b" + ".ogg");
    }

    public List<SoundMeta> getSounds() {
        // The three built-in entries are added only while the list is empty, so repeated calls
        // return the same list object and changes made by a caller show up in later calls.
        if (sounds.isEmpty()) {
            sounds.add(new SoundMeta("dong_01", "Dong 01"));
            sounds.add(new SoundMeta("dog_01", "Dog 01"));
            sounds.add(new SoundMeta("ding_01", "Ding 01"));
        }
        return sounds;
    }

    private void extractSoundArchives() {
        // The flag key is the class's toString(), for example "class
        // com.prilanor.fancykey.customization.SoundManager", so it cannot clash with
        // SwipeEffectManager's key.
        if (!UsageDataStore.getInstance().getFlag(this.getClass().toString())) {
            String[] dirNames = FancyKeyApplication.getAppContext().getResources().getStringArray(R.array.sounds);
            boolean allExtracted = true;
            for (String dirName : dirNames) {
                String archieveName = dirName + ".zip";
                File archieve = new File(getSoundsDir(), archieveName);
                AppUtils.copyAssetToFile("sounds/" + archieveName, archieve);
                try {
                    // Extraction goes into the sounds folder itself, so each archive's internal
                    // folder layout decides where its files land.
                    new net.lingala.zip4j.core.ZipFile(archieve.getAbsoluteFile()).extractAll(getSoundsDir());
                } catch (Exception e) {
                    // A failing archive is logged and skipped. The flag below is then not set, so
                    // extraction runs again on the next start.
                    allExtracted = false;
                    com.orhanobut.logger.Logger.e(e.getMessage());
                } finally {
                    // delete the copied archieve
                    archieve.delete();
                }
            }
            if (allExtracted) {
                UsageDataStore.getInstance().setFlag(this.getClass().toString());
            }
        }
    }

    public void trimOldSounds() {
        File soundsDir = new File(getSoundsDir());
        final String[] soundsAssetDirs = FancyKeyApplication.getAppContext().getResources().getStringArray(R.array.sounds);
        File[] filteredFiles = soundsDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                for (String assetDir : soundsAssetDirs) {
                    if (TextUtils.equals(pathname.getName(), assetDir)) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Example: with 20 entries not named in the sounds array, the loop runs i = 0..4 and
        // deletes the first five of the sorted list. Entries whose names match an array item are
        // filtered out before counting, so they are never deleted. A null listing, such as an
        // unreadable folder, does nothing.
        if (filteredFiles != null && filteredFiles.length > 15) {
            List<File> sortedFiles = SystemUtils.sortFilesByModifiedTime(filteredFiles);
            // delete all but the last 15 entries of the sorted list
            for (int i = 0; i < filteredFiles.length - 15; i++) {
                org.apache.commons.io.FileUtils.deleteQuietly(sortedFiles.get(i));
            }
        }
    }

}
