/*
 * A lazily created singleton that manages button-style JSON files under the app's files directory,
 * in a "buttons" subdirectory. The constructor hands the copying of the bundled default styles
 * from assets to CacheUtils.runOnce under a fixed key. getStyleFile copies them again when a
 * default file is missing and records a non-fatal report if it is still absent. getButtonMetas
 * builds six built-in entries on first use. trimOldStyles deletes non-default entries beyond five,
 * in the order SystemUtils.sortFilesByModifiedTime returns them.
 */
package com.prilanor.fancykey.customization;

import android.content.Context;
import android.text.TextUtils;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.Task;
import com.prilanor.fancykey.util.AppUtils;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ButtonStyleManager {

  /**
   * The field is volatile so that a thread reading it outside the lock sees a fully constructed
   * instance.
   */
  private static volatile ButtonStyleManager instance = null;
  private List<ButtonMeta> buttonMetas = new ArrayList<>();

  private ButtonStyleManager() {
    CacheUtils.runOnce("ButtonResourceData", new Task() {
      @Override public void execute() {
        extractDefaultStyles();
      }
    });
  }

  public static ButtonStyleManager getInstance() {
    // The outer check skips locking once the instance exists. The inner check stops two threads
    // that both saw null from constructing twice.
    if (instance == null) {
      synchronized (ButtonStyleManager.class) {
        if (instance == null) {
          instance = new ButtonStyleManager();
        }
      }
    }
    return (instance);
  }

  public String getButtonsDirectory() {
    // This only builds the path; the directory is created by getStyleDirectory's mkdirs or by the
    // asset copy.
    return FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "buttons";
  }

  public File getStyleDirectory(String styleFile_name) {
    File root = new File(getButtonsDirectory(), styleFile_name);
    if (!root.exists()) {
      // mkdirs also creates the parent buttons directory. Its result is ignored, so the returned
      // File may still not exist.
      root.mkdirs();
    }
    return root;
  }

  /**
   * @param styleFile_name style file name, without parent directory
   */
  public File getStyleFile(String styleFile_name) {
    File root = new File(getButtonsDirectory(), styleFile_name);
    // Only the six fixed default names trigger extraction. Any other name is returned as-is, even
    // when the file is missing.
    if (isDefaultStyle(styleFile_name)) {
      //如果是默认的style，且对应的style文件还没被拷贝过来，那么先拷贝过来，
      //再去那个style目录下面找，如果还没，就发一条log提醒检查
      if (!root.exists()) {
        extractDefaultStyles();
      }
      if (!root.exists()) {
        SystemUtils.recordNonFatal("button style still can't be found: " + styleFile_name);
      }
    }
    return root;
  }

  public List<ButtonMeta> getButtonMetas() {
    // The same mutable list is returned on every call. It is refilled only when empty, so a caller
    // who clears it gets the six defaults back on the next call.
    if (buttonMetas.isEmpty()) {
      buttonMetas.add(new ButtonMeta("buttonstyle_0.json", R.drawable.ca_customize_buttonstyle00));
      buttonMetas.add(new ButtonMeta("buttonstyle_1.json", R.drawable.ca_customize_buttonstyle01));
      buttonMetas.add(new ButtonMeta("buttonstyle_2.json", R.drawable.ca_customize_buttonstyle02));
      buttonMetas.add(new ButtonMeta("buttonstyle_3.json", R.drawable.ca_customize_buttonstyle03));
      buttonMetas.add(new ButtonMeta("buttonstyle_4.json", R.drawable.ca_customize_buttonstyle04));
      buttonMetas.add(new ButtonMeta("buttonstyle_5.json", R.drawable.ca_customize_buttonstyle05));
    }
    return buttonMetas;
  }

  private void extractDefaultStyles() {
    Context context = FancyKeyApplication.getAppContext();
    // Each name in the array is copied from the asset path buttonstyle/name to buttons/name.
    String[] names = context.getResources().getStringArray(R.array.buttonStyles);
    for (String name : names) {
      File file = new File(getButtonsDirectory(), name);
      AppUtils.copyAssetToFile("buttonstyle" + File.separator + name, file);
    }
  }

  public void trimOldStyles() {
    File buttonsDir = new File(getButtonsDirectory());
    // Names in the default array are kept. Everything else in the directory, including style
    // subdirectories, counts as old.
    final String[] styleNames = FancyKeyApplication.getAppContext().getResources().getStringArray(R.array.buttonStyles);
    File[] oldFiles = buttonsDir.listFiles(new FileFilter() {
      @Override public boolean accept(File pathname) {
        for (String name : styleNames) {
          if (TextUtils.equals(pathname.getName(), name)) {
            return (false);
          }
        }
        return (true);
      }
    });

    // listFiles returns null for a missing or unreadable directory. For example, with 8 old
    // entries, the first 3 of the sorted list are deleted; deleteQuietly also removes directories
    // recursively.
    if (oldFiles != null && oldFiles.length > 5) {
      List<File> sortedFiles = SystemUtils.sortFilesByModifiedTime(oldFiles);
      for (int i = 0; i < oldFiles.length - 5; i++) {
        File toRemove = sortedFiles.get(i);
        org.apache.commons.io.FileUtils.deleteQuietly(toRemove);
      }
    }
  }

  /**
   * This checks six fixed names, not the R.array.buttonStyles list that extraction copies. A name
   * found only in that array is therefore never re-extracted by getStyleFile.
   */
  private boolean isDefaultStyle(String styleFile_name) {
    return (styleFile_name.equals("buttonstyle_0.json")
        || styleFile_name.equals("buttonstyle_1.json")
        || styleFile_name.equals("buttonstyle_2.json")
        || styleFile_name.equals("buttonstyle_3.json")
        || styleFile_name.equals("buttonstyle_4.json")
        || styleFile_name.equals("buttonstyle_5.json")

    );
  }
}
