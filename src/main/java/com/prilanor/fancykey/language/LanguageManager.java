/*
 * Keeps the catalogue of every language, parsed from a languages.json copied out of the app assets
 * into the files directory, plus the list of enabled languages, which mirrors the directory names
 * stored in UserSettings. A single shared instance is built lazily: the constructor refreshes and
 * parses the catalogue, installs English(US) on the first run and rebuilds the enabled list from
 * settings. The current language and its layout are stored in UserSettings by applyLanguage, and
 * FancyKeyboardService is told when the enabled count moves between one and two. Language packs
 * are zip assets extracted under files/languages/<dirName>, which isDownloaded and
 * isDictionaryReady look for.
 */
package com.prilanor.fancykey.language;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.common.Task;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.util.AppUtils;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;

public class LanguageManager {
	private static volatile LanguageManager instance = null;

	private List<LanguageMeta> allLanguages;
	private List<LanguageMeta> enabledLanguages = new ArrayList<>();

	private LanguageManager() {
		final File file = new File(FancyKeyApplication.getAppContext().getFilesDir(), "languages.json");
		// The asset copy is refreshed once per app version, so a newer build's catalogue replaces
		// the copy left by an older one.
		CacheUtils.runOncePerVersion("extractLanguageMeta", new Task() {
			@Override
			public void execute() {
				AppUtils.copyAssetToFile("languages.json", file);
			}
		});
		loadLanguageList(file);

		// loadLanguageList leaves allLanguages null when the file can't be read or parsed, so the
		// asset is copied again and parsed once more; if that also fails it stays null.
		if (allLanguages == null) {
			AppUtils.copyAssetToFile("languages.json", file);
			loadLanguageList(file);
		}

		// On the very first run English(US) is enabled, which also writes its directory name into
		// the settings list, and its zip is extracted.
		CacheUtils.runOnce("setupLanguages", new Task() {
			@Override
			public void execute() {
				LanguageMeta language = findLanguage("English(US)");
				addLanguage(language);
				installLanguage(language);
			}
		});

		if (enabledLanguages == null) {
			LanguageMeta language = findLanguage("English(US)");
			addLanguage(language);
			installLanguage(language);
		}
		// The in-memory list is rebuilt from the persisted names; names missing from the catalogue
		// are skipped, so settings ["English(US)", "X"] with no X in the catalogue yield only
		// English(US).
		enabledLanguages.clear();

		try {
			for (String dirName : UserSettings.getInstance().getEnabledLanguages()) {
				LanguageMeta language = findLanguage(dirName);
				if (language != null) {
					enabledLanguages.add(language);
				}
			}
		} catch (Throwable e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Double-checked locking on a volatile field, so only one thread runs the constructor.
	 */
	public static LanguageManager getInstance() {
		if (instance == null) {
			synchronized (LanguageManager.class) {
				if (instance == null) {
					instance = new LanguageManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Gson fills a List<LanguageMeta> from the JSON array; on failure the exception is logged and
	 * allLanguages keeps its old value.
	 */
	private void loadLanguageList(File file) {
		try {
			String content = FileUtils.readFileToString(file, "UTF-8");
			allLanguages = new Gson().fromJson(content, new TypeToken<List<LanguageMeta>>() {
			}.getType());
		} catch (IOException | JsonSyntaxException e) {
			SystemUtils.logException(e);
		}
	}

	/**
	 * The last enabled language can't be removed; if the removed one is current, the next one is
	 * applied first, so with [A, B, C] and B current, C becomes current. The service is refreshed
	 * when one language is left.
	 */
	public void removeLanguage(LanguageMeta language) {
		FancyKeyboardService service = FancyKeyboardService.getInstance();

		if (enabledLanguages.size() == 1) {
			return;
		}

		if (isCurrentLanguage(language)) {
			LanguageMeta newLang = getNextLanguage();
			enabledLanguages.remove(findLanguage(language.getDirName()));
			applyLanguage(newLang);
			if (service != null) {
				service.setLanguage(newLang);
			}
		} else {
			enabledLanguages.remove(findLanguage(language.getDirName()));
		}

		if (enabledLanguages.size() == 1 && service != null) {
			service.setLanguage(getCurrentLanguage());
		}
		List<String> langs = UserSettings.getInstance().getEnabledLanguages();
		langs.remove(language.getDirName());
		UserSettings.getInstance().setEnabledLanguages(langs);
	}

	/**
	 * Does nothing for a language already enabled, since LanguageMeta equality compares dirName;
	 * otherwise it is appended to both the settings list and the in-memory list, and the service
	 * is refreshed when the count reaches two.
	 */
	public void addLanguage(LanguageMeta language) {
		FancyKeyboardService service = FancyKeyboardService.getInstance();
		if (!enabledLanguages.contains(language)) {
			List<String> enabledLangs = UserSettings.getInstance().getEnabledLanguages();
			if (enabledLangs == null) {
				enabledLangs = new ArrayList<>();
			}
			enabledLangs.add(language.getDirName());
			UserSettings.getInstance().setEnabledLanguages(enabledLangs);
			enabledLanguages.add(language);

			if (enabledLanguages.size() == 2 && service != null) {
				service.setLanguage(getCurrentLanguage());
			}
		}
	}

	public List<LanguageMeta> getEnabledLanguages() {
		return enabledLanguages;
	}

	public boolean isEnabled(LanguageMeta language) {
		for (LanguageMeta enabledLang : enabledLanguages) {
			if (enabledLang.getDirName().equals(language.getDirName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps round: with three enabled and the current at index 2, (2 + 1) % 3 gives 0; a current
	 * language that isn't enabled yields the first one.
	 */
	public LanguageMeta getNextLanguage() {
		int curIndex = this.enabledLanguages.indexOf(getCurrentLanguage());
		int nextIndex;
		if (curIndex == -1) {
			nextIndex = 0;
		} else {
			nextIndex = (curIndex + 1) % this.enabledLanguages.size();
		}
		return this.enabledLanguages.get(nextIndex);
	}

	public void setLayoutIndex(LanguageMeta language, int layoutIndex) {
		UserSettings.getInstance().setLanguageValue(language, layoutIndex);
	}

	/**
	 * Layout index is stored per language in UserSettings and picks from the language's layouts
	 * list.
	 */
	public String getLayoutName(LanguageMeta language) {
		return language.getLayouts().get(UserSettings.getInstance().getLanguageValue(language));
	}

	public List<LanguageMeta> getAllLanguages() {
		return allLanguages;
	}

	public LanguageMeta findLanguage(String name) {
		for (LanguageMeta language : allLanguages) {
			if (language.getDirName().equals(name)) {
				return language;
			}
		}
		return null;
	}

	/**
	 * A missing name resets to English(US); an unknown name other than English(US) resets and
	 * retries once, so null comes back only when English(US) itself is absent from the catalogue.
	 */
	public LanguageMeta getCurrentLanguage() {
		String name = UserSettings.getInstance().getCurrentLanguageName();
		if (name == null) {
			resetToDefault();
			name = "English(US)";
		}

		for (LanguageMeta language : allLanguages) {
			if (language.getDirName().equals(name)) {
				return language;
			}
		}

		if (!name.equals("English(US)")) {
			resetToDefault();
			return getCurrentLanguage();
		}

		return null;
	}

	public boolean isCurrentLanguage(LanguageMeta language) {
		String name = UserSettings.getInstance().getCurrentLanguageName();
		return language.getDirName().equals(name);
	}

	/**
	 * Stores the language name and the layout at its saved index, then logs the change.
	 */
	public void applyLanguage(LanguageMeta language) {
		UserSettings.getInstance().setCurrentLanguageName(language.getDirName());
		UserSettings.getInstance().setKeyboardLayout(
				language.getLayouts().get(UserSettings.getInstance().getLanguageValue(language)));

		EventTracker.getInstance().logChangeLanguage(language.getLabel());
	}

	public boolean isDownloaded(LanguageMeta language) {
		return new File(getLanguageDirectory(language)).exists();
	}

	/**
	 * The zip named by the download URI is copied from assets into the data directory, extracted
	 * into the languages directory and the copy deleted; a ZipException is only logged.
	 */
	public void installLanguage(LanguageMeta language) {
		try {
			File file = new File(AppUtils.getDataDirectory(), language.getZIPName());
			AppUtils.copyAssetToFile(language.getZIPName(), file);
			ZipFile zipFile = new ZipFile(file.getAbsoluteFile());
			zipFile.extractAll(getLanguagesDirectory() + File.separator);
			file.delete();
		} catch (ZipException e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Enables English(US), makes it current with its first layout and extracts its pack again.
	 */
	public void resetToDefault() {
		addLanguage(findLanguage("English(US)"));

		UserSettings.getInstance().setCurrentLanguageName("English(US)");
		UserSettings.getInstance()
				.setKeyboardLayout(getCurrentLanguage().getLayouts().get(0));

		installLanguage(getCurrentLanguage());
	}

	/**
	 * Korean needs no dictionary file; every other language needs <dictName>.dat inside its
	 * directory.
	 */
	public boolean isDictionaryReady(LanguageMeta language) {
		if (language.isKorean()) {
			return true;
		} else {
			return new File(getLanguageDirectory(language), language.getDictName() + ".dat").exists();
		}
	}

	public String getLanguagesDirectory() {
		return FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "languages";
	}

	public String getLanguageDirectory(LanguageMeta language) {
		if (language == null) {
			return null;
		}
		return getLanguagesDirectory() + File.separator + language.getDirName();
	}

	/**
	 * Removes the extracted files quietly; the enabled list and settings are left as they are.
	 */
	public void deleteLanguage(LanguageMeta language) {
		FileUtils.deleteQuietly(new File(getLanguageDirectory(language)));
	}
}
