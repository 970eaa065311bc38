/*
 * Bound service that exposes theme operations to other apps through the AIDL binder returned from
 * onBind. openThemeApk gives the caller a descriptor from PipeUtils. Through a ThreadCallback, it
 * then copies the collected bytes into a file under the cache directory and asks ThemeManager to
 * install it. resolveThemeApkFile keeps that file inside the cache directory. The other binder
 * methods either query ThemeManager's theme list or post work to the main looper, where the
 * default theme is changed or a broadcast is sent.
 */
package com.prilanor.fancykey.themes;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.prilanor.fancykey.IInstallOfficialThemeApkService;
import com.prilanor.fancykey.util.CacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OfficialThemeAppService extends Service {


    public IInstallOfficialThemeApkService.Stub themeBinder = new IInstallOfficialThemeApkService.Stub() {


        // Returns null if the theme is already present; otherwise a pipe whose received data is saved and installed
        @Override
        public ParcelFileDescriptor openThemeApk(final String themeName) {

            com.orhanobut.logger.Logger.e("sendInputStream : " + themeName);
            ParcelFileDescriptor pfd = null;
            // A listed name counts as present only if validateTheme also passes, so a listed but
            // invalid theme falls through and is received again.
            for (String theme : ThemeManager.getInstance().getThemeNames()) {
                if (TextUtils.equals(theme, themeName) && ThemeManager.getInstance().validateTheme(themeName)) {
                    return pfd;
                }
            }
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                final File themeApkFile = resolveThemeApkFile(themeName);
                // The callback writes whatever baos holds when it runs, so baos must already
                // contain the whole APK when execute is called.
                pfd = PipeUtils.writeInBackground(baos, new ThreadCallback() {

                    @Override
                    public void execute(Thread thread) {
                        try {
                            if (!themeApkFile.exists()) {
                                themeApkFile.getParentFile().mkdirs();
                                themeApkFile.createNewFile();
                            }

                            // The file is closed in finally before installTheme reads it, so the
                            // installer sees fully flushed bytes. An empty file is left in place
                            // and is not installed.
                            FileOutputStream fos = new FileOutputStream(themeApkFile);
                            try {
                                baos.writeTo(fos);
                                fos.flush();
                                baos.flush();
                            } finally {
                                fos.close();
                            }
                            baos.close();

                            if (themeApkFile.exists()) {
                                if (themeApkFile.length() > 0) {

                                    ThemeManager.getInstance().installTheme(themeName, themeApkFile.getAbsolutePath());
                                }
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
                return pfd;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public boolean isThemeInstalled(final String themeName) {
            // Returns true as soon as validateTheme passes. The default-theme switch and the
            // broadcast run later on the main thread, after this binder call has returned.
            boolean installed = false;
            if (ThemeManager.getInstance().validateTheme(themeName)) {

                new Handler(getMainLooper(), new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        ThemeManager.getInstance().setDefaultTheme(themeName);
                        Intent intent = new Intent();
                        intent.setAction("com.prilanor.fancykey.setthemeactive");
                        sendBroadcast(intent);
                        return true;
                    }
                }).sendEmptyMessage(0);

                installed = true;
            }
            return installed;
        }

        @Override
        public boolean installThemeApk(String themeName) {
            // Reports only whether the name is in ThemeManager's list. It installs nothing and
            // does not call validateTheme.
            boolean installed = false;
            for (String theme : ThemeManager.getInstance().getThemeNames()) {
                if (TextUtils.equals(theme, themeName)) {
                    installed = true;
                    break;
                }
            }

            return installed;
        }

        @Override
        public void installOfficialThemes() {
            // Posting to the main looper sends the broadcast from the main thread rather than the
            // binder thread, and the call returns before the broadcast is sent.
            new Handler(getMainLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Intent intent = new Intent();
                    intent.setAction("com.prilanor.fancykey.openAd");
                    sendBroadcast(intent);
                    return true;
                }
            }).sendEmptyMessage(0);
        }


    };

    private static File resolveThemeApkFile(String themeName) throws IOException {
        if (themeName == null) {
            throw new IOException("Invalid theme name");
        }
        // Canonicalizing both paths resolves ".." segments and symbolic links, so a name such as
        // "../x" gives a path outside basePath and is rejected. The trailing separator stops a
        // sibling directory whose name only starts with the cache path from passing the prefix
        // test.
        String basePath = new File(String.valueOf(CacheUtils.cacheDir())).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        File file = new File(CacheUtils.cacheDir() + File.separator + themeName);
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid theme name: " + themeName);
        }
        return file;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        com.orhanobut.logger.Logger.e("onBind");
        return themeBinder;
    }


}
