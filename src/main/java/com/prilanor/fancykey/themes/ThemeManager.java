/*
 * Manages keyboard themes kept as unpacked folders under the app's files directory, one folder per
 * theme. The singleton extracts the bundled theme archives once, then scans the folder names.
 * getTheme resolves the selected theme into cachedTheme for non-Activity contexts and into a
 * separate customTheme for Activity contexts, falling back to the default name and re-extracting
 * when loading fails. Listeners are kept in two sets split the same way and get onComplete when
 * notified. Theme metadata comes from the local database first and is refreshed from the cloud at
 * most daily unless forced; installTheme and deleteTheme change folders and then rescan names.
 */
package com.prilanor.fancykey.themes;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.parse.ParseException;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.callback.DataCallback;
import com.prilanor.fancykey.cloud.CloudMetaLoader;
import com.prilanor.fancykey.common.Task;
import com.prilanor.fancykey.orm.ResourceSync;
import com.prilanor.fancykey.util.AppUtils;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThemeManager {
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads never see
	 * a partly constructed instance.
	 */
	private static volatile ThemeManager instance = null;
	private List<String> themeNames;
	private Set<ThemeCallback> backgroundListeners; // Listeners registered from non-Activity contexts
	/**
	 * Listeners added with an Activity context; releaseCustomTheme clears them, while
	 * clearCachedThemes clears backgroundListeners.
	 */
	private Set<ThemeCallback> activityListeners;
	/**
	 * Theme served to non-Activity contexts; setDefaultTheme and clearCachedThemes set it to null
	 * so the next getTheme loads it again.
	 */
	private Theme cachedTheme;
	/**
	 * Theme served to Activity contexts; getCustomTheme builds it lazily and loadCustomTheme
	 * replaces it.
	 */
	private Theme customTheme;
	/**
	 * Key under which UsageDataStore keeps the time of the last successful cloud theme list load.
	 */
	private final String listKey = "GetOfficialThemeList";

	public static ThemeManager getInstance() {
		if (instance == null) {
			synchronized (ThemeManager.class) {
				if (instance == null) {
					instance = new ThemeManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Extraction must come before loadThemeNames so the first scan sees the bundled themes;
	 * runOnce under "extractTheme" skips extraction on later constructions.
	 */
	private ThemeManager() {
		CacheUtils.runOnce("extractTheme", new Task() {
			@Override
			public void execute() {
				extractDefaultThemes();
			}
		});
		loadThemeNames();
		backgroundListeners = new HashSet<>();
		activityListeners = new HashSet<>();
	}

	public List<String> getThemeNames() {
		return themeNames;
	}

	/**
	 * Rebuilds the list from scratch on each call; when listFiles returns null (missing or
	 * unreadable directory) the list stays empty rather than null. Only subdirectories count, and
	 * custom_template is left out.
	 */
	public void loadThemeNames() {
		themeNames = new ArrayList<>();
		File themes = new File(getThemesDirectory());
		File[] files = themes.listFiles();
		if (files == null) {
			return;
		}
		for (File theme : files) {
			if (theme.isDirectory() && !theme.getName().equals("custom_template")) {
				themeNames.add(theme.getName());
			}
		}
	}

	/**
	 * Builds the Activity-side theme with double-checked locking and loads it with refresh true;
	 * once set, it is returned unchanged until releaseCustomTheme.
	 */
	private Theme getCustomTheme(Context context) {
		if (customTheme != null) {
			return customTheme;
		}
		synchronized (this) {
			if (customTheme == null) {
				customTheme = new CustomTheme();
				((CustomTheme) customTheme).load(context, true);
			}
		}
		return customTheme;
	}

	/**
	 * Same as the one-argument form but passes the caller's refresh flag, which only matters on
	 * the first build after a release.
	 */
	private Theme getCustomTheme(Context context, boolean refresh) {
		if (customTheme != null) {
			return customTheme;
		}
		synchronized (this) {
			if (customTheme == null) {
				customTheme = new CustomTheme();
				((CustomTheme) customTheme).load(context, refresh);
			}
		}
		return customTheme;
	}

	/**
	 * Disposes and drops the custom theme along with the Activity listeners, so the next Activity
	 * getTheme builds a fresh one.
	 */
	public void releaseCustomTheme() {
		if (customTheme != null) {
			((CustomTheme) customTheme).dispose();
		}
		customTheme = null;
		activityListeners.clear();
	}

	/**
	 * Only drops the reference; unlike setDefaultTheme it does not call release on the cached
	 * theme.
	 */
	public void clearCachedThemes() {
		backgroundListeners.clear();
		cachedTheme = null;
	}

	/**
	 * A null context is replaced by the application context and reported; since that is not an
	 * Activity, the call then resolves to cachedTheme.
	 */
	public synchronized Theme getTheme(Context context) {
		if (context == null) {
			context = FancyKeyApplication.getAppContext();
			SystemUtils.recordNonFatal("context is null");
		}
		if (context instanceof Activity) {
			return getCustomTheme(context);
		} else if (cachedTheme != null) {
			return cachedTheme;
		}
		synchronized (this) {
			if (cachedTheme == null) {
				// The saved name is used only if it appears in themeNames; a saved name with no
				// matching folder skips the loop and goes straight to the default fallback.
				String currentThemeName = UserSettings.getInstance().getCurrentTheme();
				for (String themeName : themeNames) {
					if (themeName.equals(currentThemeName)) {
						cachedTheme = new Theme(themeName);
						boolean loaded = cachedTheme.load(context);
						if (loaded) {
							return cachedTheme;
						}
						break;
					}
				}
				resetDefaultTheme();    // User's theme not found or failed to load. Fall back to default theme

				// resetDefaultTheme has just stored the default name, so this reads that name
				// back.
				cachedTheme = new Theme(UserSettings.getInstance().getCurrentTheme());
				boolean success = cachedTheme.load(context);
				if (!success) {
					// A failed default load can mean the bundled folders are missing or damaged,
					// so they are re-extracted before one more try. If that try fails too, the
					// unloaded Theme is still cached and returned.
					extractDefaultThemes();
					// second try
					boolean s = cachedTheme.load(context);
					if (!s) {
						SystemUtils.recordNonFatal("default theme still load failed after extraction");
					}

				}
			}
		}
		return cachedTheme;
	}

	/**
	 * Differs from the one-argument form only in passing refresh to getCustomTheme for Activity
	 * contexts.
	 */
	public synchronized Theme getTheme(Context context, boolean refresh) {
		if (context == null) {
			context = FancyKeyApplication.getAppContext();
			SystemUtils.recordNonFatal("context is null");
		}
		if (context instanceof Activity) {
			return getCustomTheme(context, refresh);
		} else if (cachedTheme != null) {
			return cachedTheme;
		}
		synchronized (this) {
			if (cachedTheme == null) {
				String currentThemeName = UserSettings.getInstance().getCurrentTheme();
				for (String themeName : themeNames) {
					if (themeName.equals(currentThemeName)) {
						cachedTheme = new Theme(themeName);
						boolean loaded = cachedTheme.load(context);
						if (loaded) {
							return cachedTheme;
						}
						break;
					}
				}
				resetDefaultTheme();    // User's theme not found or failed to load. Fall back to default theme

				cachedTheme = new Theme(UserSettings.getInstance().getCurrentTheme());
				boolean success = cachedTheme.load(context);
				if (!success) {
					extractDefaultThemes();
					boolean s = cachedTheme.load(context);
					if (!s) {
						SystemUtils.recordNonFatal("default theme still load failed after extraction");
					}
				}
			}
		}
		return cachedTheme;
	}

	/**
	 * Replaces the Activity-side theme with the named one and loads it directly, bypassing the
	 * lazy creation in getCustomTheme.
	 */
	public void loadCustomTheme(Context context, String themeName) {
		customTheme = new CustomTheme(themeName);
		customTheme.load(context);
	}

	/**
	 * Each listener goes into the set matching the context kind; the set ignores duplicates. One
	 * listener added with both kinds sits in both sets, which removeListener handles.
	 */
	public synchronized void addListener(ThemeCallback listener, Context context) {
		if (context instanceof Activity) {
			if (!activityListeners.contains(listener)) {
				activityListeners.add(listener);
			}
		} else {
			if (!backgroundListeners.contains(listener)) {
				backgroundListeners.add(listener);
			}
		}
	}

	public synchronized void removeListener(ThemeCallback listener) {
		if (backgroundListeners.contains(listener)) {
			backgroundListeners.remove(listener);
		}
		if (activityListeners.contains(listener)) {
			activityListeners.remove(listener);
		}
	}

	/**
	 * This method, fetchThemes and loadThemes all delegate to the non-forced sync.
	 */
	public void syncThemeMetas(final DataCallback<ThemeMeta> callback) {
		syncThemeMetas(callback, false);
	}

	public void fetchThemes(final DataCallback<ThemeMeta> callback) {
		syncThemeMetas(callback, false);
	}

	public void loadThemes(final DataCallback<ThemeMeta> callback) {
		syncThemeMetas(callback, false);
	}

	/**
	 * @param forceRefresh whether to ignore update interval check
	 */
	public synchronized void syncThemeMetas(final DataCallback<ThemeMeta> callback, final boolean forceRefresh) {

		// The database query runs on the io scheduler and the result is observed on the main
		// thread, so every callback method is called on the main thread.
		Single.create(new SingleOnSubscribe<List<ThemeMeta>>() {
			@Override
			public void subscribe(@NonNull SingleEmitter<List<ThemeMeta>> behavior) {
				behavior.onSuccess(SQLite.select().from(ThemeMeta.class).queryList());
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<List<ThemeMeta>>() {
					@Override
					public void onSubscribe(@NonNull Disposable d) {

					}

					@Override
					public void onSuccess(@NonNull List<ThemeMeta> themeMetas) {
						onThemesLoaded(themeMetas);
					}

					@Override
					public void onError(@NonNull Throwable e) {
						// onCleared is the callback's failure signal for both database and cloud
						// errors.
						callback.onCleared();
					}

					private void onThemesLoaded(@NonNull final List<ThemeMeta> localThemes) {
						// Stored metadata is delivered first when present; a cloud result follows
						// through ResourceSync.
						if (!localThemes.isEmpty()) {
							callback.onLoaded(localThemes);
						}

						final long lastTimestamp = UsageDataStore.getInstance().getTimestamp(listKey);
						// Fetches from the cloud when forced, when the last fetch is older than 24
						// h (24*60*60*1000 = 86,400,000 ms), or when the table is empty. For
						// example, an empty table triggers a fetch even an hour after the last
						// one.
						if (forceRefresh || !CacheUtils.isRecent(lastTimestamp, 24 * 60 * 60 * 1000) ||
								localThemes.isEmpty()) {
							CloudMetaLoader.getInstance().loadThemes(new CloudMetaLoader.LoadCallback<ThemeMeta>() {
								@Override
								public void onSuccess(List<ThemeMeta> objects) {
									// The timestamp is written only on success, so a failed fetch
									// is retried on the next call.
									UsageDataStore.getInstance().setTimestamp(listKey);
									ResourceSync.syncWithDatabase(objects, callback, ThemeMeta.class);
								}

								@Override
								public void onError(ParseException e) {
									callback.onCleared();
								}
							});
						}
					}
				});

	}

	/**
	 * Only changes the stored selection; it neither touches cachedTheme nor notifies listeners.
	 */
	public void resetDefaultTheme() {
		Logger.e("resetDefaultTheme");
		Context context = FancyKeyApplication.getAppContext();
		UserSettings.getInstance().setCurrentTheme(context.getResources().getString(R.string.default_theme));
	}

	/**
	 * Releases the old theme and clears the cache so the next non-Activity getTheme loads the new
	 * name; only background listeners are notified.
	 */
	public void setDefaultTheme(String name) {
		if (cachedTheme != null) {
			cachedTheme.release();
		}
		cachedTheme = null;
		UserSettings.getInstance().setCurrentTheme(name);
		for (ThemeCallback listener : backgroundListeners) {
			listener.onComplete();
		}

		EventTracker.getInstance().logChangeTheme(name);
	}

	public void notifyListeners(Context context) {
		if (context instanceof Activity) {
			for (ThemeCallback listener : activityListeners) {
				listener.onComplete();
			}
		} else {
			for (ThemeCallback listener : backgroundListeners) {
				listener.onComplete();
			}
		}
	}

	/**
	 * The target folder is checked before extraction, so a name such as "../x" that resolves
	 * outside the themes directory is rejected. Extracted content must load through validateTheme
	 * before names are rescanned. On any exception the partial folder is deleted. The finally
	 * block deletes the archive at zipPath after success, after an invalid zip and after a
	 * failure.
	 */
	public boolean installTheme(String name, String zipPath) {
		try {
			String themePath = ThemeManager.getInstance().getThemesDirectory();
			if (!isInsideThemesDirectory(new File(themePath + File.separator + name))) {
				throw new IllegalArgumentException("invalid theme name");
			}
			net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(zipPath);
			if (zipFile.isValidZipFile()) {
				zipFile.extractAll(themePath + File.separator + name);
				if (!ThemeManager.getInstance().validateTheme(name)) {
					throw new RuntimeException("invalid theme");
				}
				ThemeManager.getInstance().loadThemeNames();
			} else {
				return false;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			if (name.length() > 0) { // an empty name would delete the whole themes directory
				File themeFolder = new File(getThemesDirectory() + File.separator + name);
				if (isInsideThemesDirectory(themeFolder)) {
					org.apache.commons.io.FileUtils.deleteQuietly(themeFolder);
				}
			}
			return false;
		} finally {
			new File(zipPath).delete();
		}
		return true;
	}

	/**
	 * Compares canonical paths, which resolves ".." segments. The appended separator makes the
	 * themes directory itself and a sibling such as "themes2" fail the check; an IOException
	 * counts as outside.
	 */
	private boolean isInsideThemesDirectory(File file) {
		try {
			String base = new File(getThemesDirectory()).getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A failing default theme gets one re-extraction and reload; any other name fails at once.
	 */
	public boolean validateTheme(String themeName) {
		Theme loadedTheme = new Theme(themeName);
		boolean validated = loadedTheme.load(FancyKeyApplication.getAppContext());
		if (!validated) {
			Crashlytics.log("invalid theme: " + themeName);
			if (themeName.equals(FancyKeyApplication.getAppContext().getString(R.string.default_theme))) {
				extractDefaultThemes();  // re-extract the bundled themes
				loadedTheme = new Theme(themeName);
				validated = loadedTheme.load(FancyKeyApplication.getAppContext());

			}
		}
		return validated;
	}

	public String getThemesDirectory() {
		return FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "themes";
	}

	/**
	 * Each name in the themes array maps to an asset archive: custom_template has a single
	 * archive, others one per screen density named "<name>_<density>.zip". The archive is copied
	 * into the themes directory, unpacked into a folder named after the theme, then deleted. A
	 * failure for one theme is logged and the loop moves on.
	 */
	public void extractDefaultThemes() {
		Context context = FancyKeyApplication.getAppContext();
		String[] themeNames = context.getResources().getStringArray(R.array.themes);
		String zipFileName;
		for (String themeName : themeNames) {
			try {
				if ("custom_template".equals(themeName)) {
					zipFileName = themeName + ".zip";
				} else {
					zipFileName = String.format("%s_%s.zip", themeName, SystemUtils.getDensityName
							(context));
				}
				File tempFile = new File(getThemesDirectory(), zipFileName);
				AppUtils.copyAssetToFile(zipFileName, tempFile);

				net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(tempFile.getAbsoluteFile());
				zipFile.extractAll(getThemesDirectory() + File.separator + themeName);
				tempFile.delete();
			} catch (Throwable t) {
				t.printStackTrace();
				Crashlytics.logException(t);
			}
			// Runs on every iteration but writes only while no selection is stored, so an existing
			// choice is kept.
			if (!UserSettings.getInstance().hasKey("currentTheme")) {
				UserSettings.getInstance().setCurrentTheme(context.getResources().getString(R.string.default_theme));
			}
		}
	}

	/**
	 * Drops the name from the list, switches to the default if it is the cached theme, deletes the
	 * folder when it lies inside the themes directory, and rescans so the list matches disk.
	 * Deletion errors are logged and ignored.
	 */
	public void deleteTheme(String themeName) {
		themeNames.remove(themeName);
		if (cachedTheme != null && TextUtils.equals(themeName, cachedTheme.getName())) {
			setDefaultTheme(FancyKeyApplication.getAppContext().getString(R.string.default_theme));
		}
		try {
			File themeFolder = new File(getInstance().getThemesDirectory() + File.separator + themeName);
			if (isInsideThemesDirectory(themeFolder)) {
				org.apache.commons.io.FileUtils.deleteDirectory(themeFolder);
			}
		} catch (Exception e) {
			Logger.e(e.getLocalizedMessage());
		}
		loadThemeNames();
	}

	/**
	 * Custom themes are recognised purely by the "custom_" prefix; null is not custom.
	 */
	public static boolean isCustomTheme(String themeName) {
		return themeName != null && themeName.startsWith("custom_");
	}

	/**
	 * Counts entries with the prefix, excluding custom_template; plain files count too, since
	 * there is no isDirectory check. For example, custom_1, custom_2 and custom_template give 2.
	 */
	public int countCustomThemes() {
		File themesDirectory = new File(getInstance().getThemesDirectory());
		File[] files = themesDirectory.listFiles();
		if (files == null || files.length <= 0) {
			return 0;
		}
		int count = 0;
		for (File file : files) {
			if (isCustomTheme(file.getName())
					&& !TextUtils.equals("custom_template", file.getName())) {
				count += 1;
			}
		}
		return count;
	}
}
