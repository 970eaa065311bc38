/*
 * Keeps one shared manager for keyboard background images kept in a "backgrounds" folder under the
 * app's private files directory. Building the instance copies the bundled asset images named in
 * the backgrounds string array into that folder, but only while a UsageDataStore flag keyed on the
 * class name is unset. The flag is then set. getDefaultBackgrounds builds and caches a fixed list
 * of six entries. removeOldBackgrounds trims the files that are not bundled down to ten.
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
import java.util.Date;
import java.util.List;

//manage all background themes
public class BackgroundManager {
    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a reference to a half-built instance.
     */
    private static volatile BackgroundManager instance = null;

    public static BackgroundManager getInstance() {
        if (instance == null) {
            synchronized (BackgroundManager.class) {
                // Checked again inside the lock, because two threads can both pass the first
                // check, and only one of them may construct the manager.
                if (instance == null) {
                    instance = new BackgroundManager();
                }
            }
        }

        return instance;
    }

    /**
     * Filled on the first call to getDefaultBackgrounds. That same list object is returned to
     * every caller afterwards.
     */
    private List<BackgroundMeta> backgroundMetas = new ArrayList<>();

    private BackgroundManager() {
        //populate default backgrounds here
        copyBundledBackgrounds();
    }

    public String getBackgroundsDir() {
        // The folder is created on every call if it is missing, so the copy and listing code can
        // rely on it existing.
        String dir = FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "backgrounds";

        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return dir;
    }

    public File getBackgroundFile(String name) {
        return new File(getBackgroundsDir(), name);
    }

    public List<BackgroundMeta> getDefaultBackgrounds() {
        // The entries are added only while the list is empty, so repeated calls return the same
        // six entries without duplicating them.
        if (backgroundMetas.isEmpty()) {
            backgroundMetas.add(new BackgroundMeta("blur01.jpg", "Blur01", new Date(0), true, "res:///2130837659", "", "default"));
            backgroundMetas.add(new BackgroundMeta("blur02.jpg", "Blur02", new Date(0), true, "res:///2130837660", "", "default"));
            backgroundMetas.add(new BackgroundMeta("goldenage.jpg", "GoldEnage", new Date(0), true, "res:///2130837661", "", "default"));
            backgroundMetas.add(new BackgroundMeta("jeans.jpg", "Jeans", new Date(0), true, "res:///2130837662", "", "default"));
            backgroundMetas.add(new BackgroundMeta("lowploy.jpg", "LowPloy", new Date(0), true, "res:///2130837663", "", "default"));
            backgroundMetas.add(new BackgroundMeta("purpledots.jpg", "PurpleDots", new Date(0), true, "res:///2130837664", "", "default"));
        }

        return backgroundMetas;
    }

    public void copyBundledBackgrounds() {
        // The flag key is the string form of the class, such as "class
        // com.prilanor.fancykey.customization.BackgroundManager".
        if (!UsageDataStore.getInstance().getFlag(getClass().toString())) {
            String[] copies = FancyKeyApplication.getAppContext().getResources().getStringArray(R.array.backgrounds);
            for (String oneName : copies){
                File file = new File(getBackgroundsDir(), oneName);
                // The asset path mirrors the target name. For example, "blur01.jpg" is read from
                // "backgrounds/blur01.jpg" in the assets.
                AppUtils.copyAssetToFile("backgrounds"+ File.separator+oneName, file);
            }

            // The flag is set only after the loop completes, so the copy happens again on the next
            // construction if the loop does not finish.
            UsageDataStore.getInstance().setFlag(getClass().toString());
        }
    }

    public void removeOldBackgrounds(){
        File file = new File(getBackgroundsDir());
        final String[] backgroundNames = FancyKeyApplication.getAppContext().getResources().getStringArray(R.array.backgrounds);
        // The filter rejects any file whose name matches a bundled background, so bundled images
        // are neither counted nor deleted.
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                for (String backgroundName : backgroundNames) {
                    if (TextUtils.equals(file.getName(), backgroundName)){
                        return false;
                    }
                }

                return  true;
            }
        });

        // With 13 non-bundled files, deleteSize is 3, so the first three files of the list sorted
        // by modified time are deleted and ten remain.
        if (files != null && files.length >10){
            List<File> fileList = SystemUtils.sortFilesByModifiedTime(files);
            //get extra files
            int deleteSize = (files.length - 10);
            for(int i= 0;i < deleteSize; i++){
                org.apache.commons.io.FileUtils.deleteQuietly(fileList.get(i));
            }
        }
    }
}
