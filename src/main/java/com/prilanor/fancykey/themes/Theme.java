/*
 * Loads one keyboard theme from disk and turns its settings into the drawables, colors, fonts,
 * sounds and effects the keyboard draws and plays. load reads the theme's XML property list into a
 * string map and sets the context and the two folder paths; every path-building getter depends on
 * these, so load must run first. Image lookups resolve a settings key to a file name, then load
 * and cache the drawable under that file name, strongly or through soft references. load also
 * copies shared font, sound and tap-effect assets from the manager singletons into the theme
 * folder when the theme lacks them.
 */
package com.prilanor.fancykey.themes;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.customization.BackgroundManager;
import com.prilanor.fancykey.customization.EffectManager;
import com.prilanor.fancykey.customization.FontManager;
import com.prilanor.fancykey.customization.SoundManager;
import com.prilanor.fancykey.customization.SwipeEffectManager;
import com.prilanor.fancykey.keyboard.Key;
import com.prilanor.fancykey.keyboard.background.AnimationConfig;
import com.prilanor.fancykey.keyboard.trail.TrailStyle;
import com.prilanor.fancykey.particle.ParticleDrawable;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.NinePatchUtils;
import com.prilanor.fancykey.util.SystemUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Each instance covers one theme name. The orientation it reads images from is fixed by the most
 * recent load call.
 */
public class Theme {
    /**
     * Start of the settings keys that getBtnBackgroundName builds. For example, a key of type 1
     * with repeat limit 20, pressed, gives "kb_btn_common20_pressed". That string is looked up in
     * keyValues to find the image file name.
     */
    public static final String STRING_KEYBOARD_BUTTON_PREFIX = "kb_btn";

    public static final String IMAGE_KEYBOARD_BACKGROUND_NAME = "kb_bg_name";
    public static final String IMAGE_KEYBOARD_BACKGROUND = "kb_bg";
    public static final String IMAGE_KEYBOARD_GIF_BACKGROUND = "kb_gif_bg";
    /**
     * Read through getOption. It counts as on only when the plist value is the text "true", in any
     * case.
     */
    public static final String OPTION_SUPPORT_GIF_BACKGROUND = "is_support_gif_background";
    public static final String IMAGE_KEYBOARD_BLUR_BACKGROUND = "kb_blur_bg";
    public static final String OPTION_SUPPORT_DYNAMIC_BACKGROUND = "is_support_dynamic_background";

    public static final String OPTION_CAPSLOCK_TRANSPARENT = "kb_btn_capslock_background_transparent";
    public static final String IMAGE_KEY_POPUP_BACKGROUND = "kb_hint_popup_bg";
    public static final String IMAGE_KEY_LONG_PRESS_POPUP_BACKGROUND = "kb_hint";

    public static final String FONT_FILE = "font_file";
    public static final String FONT_FAMILY = "font_family";
    public static final String FONT_SIZE = "text_size";
    public static final String FONT_STYLE = "font_style";
    public static final String FONT_OFFSET_PRESSED = "font_pressed_offset";
    public static final String FONT_OFFSET_X = "font_offset_x";
    public static final String FONT_OFFSET_Y = "font_offset_y";
    public static final String FONT_NAME = "font_name";
    public static final String FONT_TYPE = "font_type";

    /**
     * Color keys are read through getColor, which parses only values that start with "#".
     */
    public static final String COLOR_TEXT_FONT = "Fonts_Text_Color_Key";
    public static final String COLOR_TEXT = "Text_Color_Key";
    public static final String COLOR_TEXT_PRESSED = "Text_Pressed_Color_Key";
    public static final String COLOR_TAPEFFECT = "tap_effect_Color_Key";
    public static final String COLOR_MENU_COLOR = "MenuColor";
    public static final String COLOR_MENU_HIGHLIGHT_COLOR = "MenuHightlightColor";

    public static final String COLOR_SUGGESTION_AUTOCORRECTION = "Predict_AutoCorrection_Color_Key";
    public static final String COLOR_SUGGESTION_TEXT = "Predict_Text_Color_Key";

    public static final String COLOR_EMOJIART_BACKGROUND = "EmojiArt_Background_Color_Key";
    public static final String COLOR_EMOJIART = "EmojiArt_Text_Color_Key";

    public static final String COLOR_EMOJI_CATEGORY = "EmojiArt_Type_Cell_Color_Key";
    public static final String COLOR_EMOJI_CATEGORY_SELECTED = "EmojiArt_Type_Cell_Pressed_Color_Key";

    /**
     * These two constants hold the same strings as the two above, so both pairs read the same
     * plist entries.
     */
    public static final String COLOR_CELL = "EmojiArt_Type_Cell_Color_Key";
    public static final String COLOR_CELL_SELECTED = "EmojiArt_Type_Cell_Pressed_Color_Key";

    public static final String COLOR_EMOJI_TEXT = "Emoji_Text_Color_Key";

    public static final String COLOR_SEGMENT_CONTROL_BG = "SegmentControl_Bg_Color_Key";
    public static final String COLOR_SEGMENT_CONTROL_TEXT = "SegmentControl_Text_Color_Key";
    public static final String COLOR_SEGMENT_CONTROL_INDICATOR = "SegmentControl_Indicator_Color_Key";

    public static final String COLOR_SETTING_TEXT = "Setting_Text_Color_Key";

    public static final String COLOR_LONG_PRESS_SELECTED = "Long_Pressed_Selected_Color_Key";
    public static final String COLOR_LONG_PRESS_UNSELECTED_TEXT = "Long_Pressed_Unselected_Text_Color_Key";

    /**
     * Used as the folder name under the themes directory, as the suffix of the orientation folder,
     * and as the default sound name.
     */
    protected String themeName;
    protected String effectName = "default";

    /**
     * Filled from the theme plist by loadPlist and cleared at the start of each load. Every
     * getOption, getString, getInt, getColor and getDrawable lookup reads it.
     */
    protected HashMap<String, String> keyValues = new HashMap<String, String>();
    /**
     * Maps a sound key to a file name relative to the theme's "sound" folder. When it is
     * non-empty, getSoundFiles uses only these entries.
     */
    protected HashMap<String, String> soundKeyValues = new HashMap<String, String>();

    /**
     * The orientation folder, <root>/<prefix><themeName>, where all images and plists are read. It
     * is null until load runs.
     */
    private String themeFolder;
    /**
     * <themes directory>/<themeName>, shared by both orientations. It holds the sound, font,
     * tapFx, bgFx and swipe folders.
     */
    private String themeRootFolder;

    /**
     * Soft cache keyed by image file name, so two settings keys that name the same file share one
     * drawable. The GC may clear entries, and they are then rebuilt on the next lookup. It also
     * holds the blurred background under IMAGE_KEYBOARD_BLUR_BACKGROUND. load clears it.
     */
    protected HashMap<String, SoftReference<Drawable>> drawableHashMap = new HashMap<String, SoftReference<Drawable>>();
    /**
     * Checked before the soft cache in both getDrawable overloads. Drawables here are held
     * strongly, so the GC cannot reclaim them. load does not clear it.
     */
    protected HashMap<String, Drawable> strongDrawableHashMap = new HashMap<String, Drawable>();
    protected HashMap<String, TrailStyle> gestureConfigHashMap = new HashMap<String, TrailStyle>();

    /**
     * Built lazily by getBackground() and by the portrait branch of getBackground(boolean). load
     * does not reset it, so it keeps the first image decoded.
     */
    protected Drawable backgroundDrawable;
    protected Drawable backgroundLandscapeDrawable;
    protected Drawable blurBackgroundDrawable;
    protected Drawable blurBackgroundLandscapeDrawable;

    /**
     * Rebuilt at the end of each successful load.
     */
    protected ThemeTextStyle fontAttribute;
    protected TrailStyle gestureConfig;
    /**
     * Set only when the theme enables the dynamic background and its _dynamic.plist exists;
     * otherwise it stays null.
     */
    private AnimationConfig dynamicConfig;
    /**
     * Set by load. The drawable builders pass its Resources, so they need load to have run.
     */
    private Context context;

    /**
     * Replaced by load with the plist's themeSound value, or with themeName when the plist has
     * none.
     */
    private String soundName = "default";
    /**
     * Created on the first blur and kept for later blurs. Only release destroys it.
     */
    private RenderScript rs;

    /**
     * Takes the name from a string resource, so the application context must already be available.
     */
    public Theme() {
        themeName = FancyKeyApplication.getAppContext().getResources()
                .getString(R.string.default_theme);
    }


    /**
     * Only stores the name. Nothing is read until load is called.
     */
    public Theme(String themeName) {
        this.themeName = themeName;
    }

    /**
     * For example, theme "ocean" in portrait reads from <root>/android_portrait_ocean.
     */
    public static final String PORTRAIT_PREFIX = "android_portrait_";
    public static final String LANDSCAPE_PREFIX = "android_landscape_";

    public static String IMAGE_MENU_BAR = "menu_bg";
    public static String IMAGE_PREDICTING_BAR = "pb_bg";

    public static final String IMAGE_EMOJI_CATEGORY_BTN = "ekb_tab_tag";
    public static final String IMAGE_EMOJI_CATEGORY_BTN_SELECTED = "ekb_tab_tag_selected";
    public static final String IMAGE_EMOJI_DELETE = "kb_btn_delete_background_transparent";
    public static final String OPTION_DELETE_TRANSPARENT = "kb_btn_delete_background_transparent";
    public static final String OPTION_SUPPORT_RESIZE = "resize_type";
    public static final String OPTION_SUPPORT_KEY_CUSTOMIZATION = "is_support_various_char_key";
    /**
     * File name passed to BackgroundManager when the theme's own background cannot be decoded.
     */
    public static final String DEFAULT_BACKGROUND = "lowploy.jpg";

    public static final String ICON_GOTO = "kb_btnimage_goto";
    public static final String ICON_GOTO_PRESSED = "kb_btnimage_goto_pressed";
    public static final String ICON_ENTER = "kb_btnimage_enter";
    public static final String ICON_ENTER_PRESSED = "kb_btnimage_enter_pressed";
    public static final String ICON_SEARCH = "kb_btnimage_search";
    public static final String ICON_SEARCH_PRESSED = "kb_btnimage_search_pressed";
    public static final String ICON_DELETE = "kb_btnimage_delete";
    public static final String ICON_DELETE_PRESSED = "kb_btnimage_delete_pressed";
    public static final String ICON_SPACE = "kb_btnimage_space";
    public static final String ICON_SPACE_PRESSED = "kb_btnimage_space_pressed";
    public static final String ICON_CAPITAL_ONCE = "kb_btnimage_capslock_pressed";
    public static final String ICON_CAPITAL_ALWAYS = "kb_btnimage_capslocktap";
    public static final String ICON_CAPITAL_NONE = "kb_btnimage_capslock";

    public static String ICON_MENU_EMOJI = "menu_btn_emoji";
    public static String ICON_MENU_FONTSTYLE = "menu_btn_fontstyle";
    public static String ICON_MENU_KEYBOARD = "menu_btn_keyboard";
    public static String ICON_MENU_SETTINGS = "menu_btn_settings";
    public static String ICON_MENU_KBDOWN = "menu_btn_kbdown";
    public static String ICON_MENU_EMOJI_SELECTED = "menu_btn_emoji_selected";
    public static String ICON_MENU_FONTSTYLE_SELECTED = "menu_btn_fontstyle_selected";
    public static String ICON_MENU_KEYBOARD_SELECTED = "menu_btn_keyboard_selected";
    public static String ICON_MENU_SETTINGS_SELECTED = "menu_btn_settings_selected";
    public static String ICON_MENU_KBDOWN_SELECTED = "menu_btn_kbdown_selected";
    public static String ICON_MENU_EMOJIART = "menu_btn_emojiart";
    public static String ICON_MENU_EMOJIART_SELECTED = "menu_btn_emojiart_selected";
    public static String ICON_MENU_INDICATOR = "menu_indicator";

    public static final String ICON_COOL_FONT_SELECT = "fs_selected";

    /**
     * Keys inside keyValues. Their values name a shared tap effect or sound set rather than a
     * file.
     */
    public static String KEY_THEME_TAP_EFFECT = "themeEffect";
    public static String KEY_THEME_SOUND = "themeSound";
    public static String KEY_THEME_SWIPE = "themeSwipe";

    public static final String BUTTON_NAME = "button_name";

    /**
     * getSoundFiles fills these four keys when the theme has no sounds.plist.
     */
    public static final String SOUND_CHAR = "kb_btn_sound_char";
    public static final String SOUND_NUMBER = "kb_btn_sound_number";

    public static final String SOUND_FUNCTION = "kb_btn_sound_function";
    public static final String SOUND_SPACE = "kb_btn_sound_space";

    public static final String SOUND_ROW_0_COL_0 = "kb_btn_sound_row_0_col_0";
    public static final String SOUND_ROW_0_COL_1 = "kb_btn_sound_row_0_col_1";
    public static final String SOUND_ROW_0_COL_2 = "kb_btn_sound_row_0_col_2";
    public static final String SOUND_ROW_0_COL_3 = "kb_btn_sound_row_0_col_3";
    public static final String SOUND_ROW_0_COL_4 = "kb_btn_sound_row_0_col_4";
    public static final String SOUND_ROW_0_COL_5 = "kb_btn_sound_row_0_col_5";
    public static final String SOUND_ROW_0_COL_6 = "kb_btn_sound_row_0_col_6";
    public static final String SOUND_ROW_0_COL_7 = "kb_btn_sound_row_0_col_7";
    public static final String SOUND_ROW_0_COL_8 = "kb_btn_sound_row_0_col_8";
    public static final String SOUND_ROW_0_COL_9 = "kb_btn_sound_row_0_col_9";

    public static final String SOUND_ROW_1_COL_1 = "kb_btn_sound_row_1_col_1";
    public static final String SOUND_ROW_1_COL_2 = "kb_btn_sound_row_1_col_2";
    public static final String SOUND_ROW_1_COL_3 = "kb_btn_sound_row_1_col_3";
    public static final String SOUND_ROW_1_COL_4 = "kb_btn_sound_row_1_col_4";
    public static final String SOUND_ROW_1_COL_5 = "kb_btn_sound_row_1_col_5";
    public static final String SOUND_ROW_1_COL_6 = "kb_btn_sound_row_1_col_6";
    public static final String SOUND_ROW_1_COL_7 = "kb_btn_sound_row_1_col_7";
    public static final String SOUND_ROW_1_COL_8 = "kb_btn_sound_row_1_col_8";
    public static final String SOUND_ROW_1_COL_9 = "kb_btn_sound_row_1_col_9";

    public static final String SOUND_ROW_2_COL_2 = "kb_btn_sound_row_2_col_2";
    public static final String SOUND_ROW_2_COL_3 = "kb_btn_sound_row_2_col_3";
    public static final String SOUND_ROW_2_COL_4 = "kb_btn_sound_row_2_col_4";
    public static final String SOUND_ROW_2_COL_5 = "kb_btn_sound_row_2_col_5";
    public static final String SOUND_ROW_2_COL_6 = "kb_btn_sound_row_2_col_6";
    public static final String SOUND_ROW_2_COL_7 = "kb_btn_sound_row_2_col_7";
    public static final String SOUND_ROW_2_COL_8 = "kb_btn_sound_row_2_col_8";
    public static final String SOUND_ROW_2_COL_9 = "kb_btn_sound_row_2_col_9";


    /**
     * Rebuilds the theme's state for the orientation the screen has now. The order matters:
     * keyValues must be filled before soundName and the dynamic option are read. fontAttribute
     * must exist before copyFontFileToThemeDir reads its font file, and soundName must be set
     * before copySoundFileToThemeDir uses it. Any Throwable is logged and reported with the theme
     * name, and the method returns false. Fields assigned before the failure keep their new
     * values.
     */
    public boolean load(Context context) {
        try {
            keyValues.clear();
            drawableHashMap.clear();

            this.context = context;
            // Set before anything is read, because every loader and getter builds paths from it.
            themeRootFolder = ThemeManager.getInstance().getThemesDirectory() + File.separator + themeName;

            String prefix = SystemUtils.isPortrait(context) ? PORTRAIT_PREFIX
                    : LANDSCAPE_PREFIX;
            String folderName = String.format("%s%s", prefix, themeName);
            themeFolder = themeRootFolder + File.separator + folderName;

            // "theme.plist" is preferred, with "<prefix><themeName>.plist" as the fallback. If
            // neither file exists, the FileInputStream throws, so load returns false.
            if (new File(themeFolder, "theme.plist").exists()) {
                loadPlist(new File(themeFolder, "theme.plist"));
            } else {
                loadPlist(new File(themeFolder, folderName + ".plist"));
            }

            // sounds
            File soundPlistFile = new File(themeRootFolder + File.separator + "sound", "sounds.plist");
            // A theme without sounds.plist keeps soundKeyValues as it was, and getSoundFiles then
            // uses its default naming rules.
            if (soundPlistFile.exists()) loadSoundPlist(soundPlistFile);

            if(keyValues.get(KEY_THEME_SOUND) != null) soundName = keyValues.get(KEY_THEME_SOUND);
            else soundName = themeName;

            // The dynamic plist is read only when the option is "true". The file sits in the
            // orientation folder and is named after the theme.
            if(supportDynamicEffect()) {//animation support dynamic background
                File dynamicPlist = new File(themeFolder, themeName + "_dynamic.plist");
                if (dynamicPlist.exists()) loadDynamicPlist(dynamicPlist);
            }

            // Built after the plist is loaded, so it sees this load's values.
            fontAttribute = new ThemeTextStyle(this);
            // The "custom_template" theme gets no copied assets.
            if (!"custom_template".equals(themeName)) {
                copyFontFileToThemeDir(themeRootFolder);
                copySoundFileToThemeDir(themeRootFolder);
                copyTapEffectFileToThemeDir(themeRootFolder);
            }

        } catch (Throwable e) {
            com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
            Crashlytics.logException(e);
            Crashlytics.logException(new RuntimeException(getName()));
            return false;
        }
        return true;
    }

    /**
     * Same steps as load(Context), but the caller chooses the orientation folder instead of the
     * current screen. The same ordering rules and false-on-failure contract apply.
     */
    public boolean load(Context context, boolean isPortrait) {
        try {
            keyValues.clear();
            drawableHashMap.clear();

            this.context = context;
            themeRootFolder = ThemeManager.getInstance().getThemesDirectory() + File.separator + themeName;

            // For example, isPortrait false with theme "ocean" gives the folder
            // "android_landscape_ocean".
            String prefix = isPortrait ? PORTRAIT_PREFIX
                    : LANDSCAPE_PREFIX;
            String folderName = String.format("%s%s", prefix, themeName);
            themeFolder = themeRootFolder + File.separator + folderName;

            if (new File(themeFolder, "theme.plist").exists()) {
                loadPlist(new File(themeFolder, "theme.plist"));
            } else {
                loadPlist(new File(themeFolder, folderName + ".plist"));
            }

            // sounds
            File soundPlistFile = new File(themeRootFolder + File.separator + "sound", "sounds.plist");
            if (soundPlistFile.exists()) loadSoundPlist(soundPlistFile);

            if(keyValues.get(KEY_THEME_SOUND) != null) soundName = keyValues.get(KEY_THEME_SOUND);
            else soundName = themeName;

            if(supportDynamicEffect()) {//animation support dynamic background
                File dynamicPlist = new File(themeFolder, themeName + "_dynamic.plist");
                if (dynamicPlist.exists()) loadDynamicPlist(dynamicPlist);
            }

            // Must follow loadPlist and precede copyFontFileToThemeDir, which reads
            // fontAttribute's font file.
            fontAttribute = new ThemeTextStyle(this);
            if (!"custom_template".equals(themeName)) {
                copyFontFileToThemeDir(themeRootFolder);
                copySoundFileToThemeDir(themeRootFolder);
                copyTapEffectFileToThemeDir(themeRootFolder);
            }

        } catch (Throwable e) {
            com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
            Crashlytics.logException(e);
            Crashlytics.logException(new RuntimeException(getName()));
            return false;
        }
        return true;
    }

    /**
     * Loads the theme plist into keyValues.
     */
    private void loadPlist(File plistFile) throws IOException {
        FileInputStream is = null;
        try {
            is = new FileInputStream(plistFile);
            Properties p = new Properties();
            // Expects the Java XML properties format, not an Apple plist. A parse error propagates
            // to load, which then returns false.
            p.loadFromXML(is);
            Set<Object> ketSet = p.keySet();
            for (Object key : ketSet) {
                String value = p.getProperty((String) key);
                keyValues.put((String) key, value);
            }

        } finally {
            // Closes the stream even when parsing throws.
            CacheUtils.closeQuietly(is);
        }

    }

    /**
     * Loads the sounds plist into soundKeyValues.
     */
    private void loadSoundPlist(File plistFile) throws IOException {
        // Cleared first, so only the entries of the file being read remain.
        soundKeyValues.clear();

        FileInputStream is = null;
        try {
            is = new FileInputStream(plistFile);
            Properties p = new Properties();
            p.loadFromXML(is);
            Set<Object> ketSet = p.keySet();
            for (Object key : ketSet) {
                String value = p.getProperty((String) key);
                soundKeyValues.put((String) key, value);
            }

        } finally {
            CacheUtils.closeQuietly(is);
        }

    }

    /**
     * An unreadable config falls back to a still animation, so once this runs dynamicConfig is
     * never null.
     */
    private void loadDynamicPlist(File dynamicPlist) {
        try {
            dynamicConfig = new AnimationConfig(dynamicPlist);
        } catch (IOException e) {
            dynamicConfig = AnimationConfig.createStill();
        }
    }

    public String getName() {
        return themeName;
    }


    /**
     * Returns null when the theme has no "bgFx" folder under its root.
     */
    @Nullable
    private File getBgEffectDir() {
        File file = new File(themeRootFolder, "bgFx");
        if(!file.exists()) {
            return null;
        }
        return file;
    }

    @Nullable
    private File getDynamicDir() {
        File file = new File(themeRootFolder, "dynamicFx");
        if(!file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * Decided by whether the bgFx folder exists, while the dynamic and GIF checks below read plist
     * options.
     */
    public boolean supportBgEffect() {
        File dir = getBgEffectDir();
        if(dir != null && dir.exists()) {
            return true;
        }
        return false;
    }


    public boolean supportDynamicEffect() {
        return getOption(Theme.OPTION_SUPPORT_DYNAMIC_BACKGROUND);
    }
    public boolean supportGifEffect() {
        return getOption(Theme.OPTION_SUPPORT_GIF_BACKGROUND);
    }

    /**
     * Returns null when the theme root has no "tapFx" folder.
     */
    public File getTapEffectDir() {
        File file = new File(themeRootFolder, "tapFx");
        if(!file.exists()) return null;

        return file;
    }

    /**
     * The stored value must be a decimal integer string, such as "-65536". A "#"-style color would
     * make Integer.valueOf throw NumberFormatException. Returns 0 when the key is absent.
     */
    public int getTapEffectColor() {
        if(keyValues.containsKey(Theme.COLOR_TAPEFFECT)) {
            return Integer.valueOf(keyValues.get(Theme.COLOR_TAPEFFECT));
        }
        return 0;
    }

    public AnimationConfig getDynamicConfig() {
        return dynamicConfig;
    }

    //different screen size use same file
    public Map<String, File> getSoundFiles() {
        // By default, <soundName>_a.ogg plays for characters and numbers and <soundName>_b.ogg for
        // function and space keys. The directory scan swaps in the file's real spelling. For
        // example, soundName "click" with "Click_A.ogg" on disk gives "sound/Click_A.ogg". Paths
        // are relative to themeRootFolder.
        Map<String, File> map = new HashMap<>();

        String path =  "sound"+File.separator;
        String lowPriorityFile =  path + soundName + "_a.ogg";
        String highPriorityFile =  path + soundName + "_b.ogg";
        // match the file names case-insensitively
        File soundDir = new File(themeRootFolder, "sound");
        // listFiles returns null when the path is not a readable directory, so it is checked
        // before the loop.
        if(soundDir.exists() && soundDir.listFiles() != null && soundDir.listFiles().length > 0 ) {
            for(File f : soundDir.listFiles()) {
                if(TextUtils.equals((soundName + "_a.ogg").toLowerCase(), f.getName().toLowerCase())) {
                    lowPriorityFile = path + f.getName();
                }
                if(TextUtils.equals((soundName + "_b.ogg").toLowerCase(), f.getName().toLowerCase())) {
                    highPriorityFile = path + f.getName();
                }
            }
        }
        File lowPripority = new File(themeRootFolder, lowPriorityFile);
        File highPriority = new File(themeRootFolder, highPriorityFile);


        // When sounds.plist is present, the map holds only the keys the plist lists. The four
        // default keys are added only if the plist names them.
        if(!soundKeyValues.isEmpty()) {
            Set<String> ketSet = soundKeyValues.keySet();
            for (String key : ketSet) {
                File file = new File(themeRootFolder, path + soundKeyValues.get(key));
                // A listed file that is missing is replaced by the _a file, whether or not that
                // file exists.
                file  = getKeyFile(file, lowPripority);
                map.put(key, file);
            }
        } else {//if not defined use default
            // If neither the theme's _a file nor SoundManager's file exists, SOUND_CHAR is never
            // put, and SOUND_NUMBER is stored with a null value.
            if(lowPripority.exists()) map.put(SOUND_CHAR, lowPripority);
            else {
                File f = SoundManager.getInstance().getSoundFile(soundName);
                if(f.exists()) {
                    map.put(SOUND_CHAR, f);
                }
            }
            map.put(SOUND_NUMBER, map.get(SOUND_CHAR));

            if(highPriority.exists()) map.put(SOUND_FUNCTION, highPriority);
            else {
                File f = SoundManager.getInstance().getAltSoundFile(soundName);
                if(f.exists()) {
                    map.put(SOUND_FUNCTION, f);
                }
            }
            // With no _b file here or in SoundManager, function keys reuse the character sound.
            if(map.get(SOUND_FUNCTION) == null) {//if no alt sound use normal sound
                map.put(SOUND_FUNCTION, map.get(SOUND_CHAR));
            }
            // Space always plays whatever the function keys play.
            map.put(SOUND_SPACE, map.get(SOUND_FUNCTION));
        }

        return map;
    }

    /**
     * Returns defaultFile when keyFile is missing.
     */
    private File getKeyFile(File keyFile, File defaultFile) {
        if(!(keyFile.exists())) return  defaultFile;
        return keyFile;
    }

    /**
     * Looks first in <root>/font/<fontKey>. An empty fontKey would resolve to the font folder
     * itself, which may exist, hence the explicit "" check. Otherwise it asks FontManager, and any
     * null, missing or non-.ttf result falls back to larabieb.ttf in the fonts directory.
     */
    public File getFontFile(String fontKey) {
        File file = new File(themeRootFolder, "font" + File.separator + fontKey);
        if(!file.exists() || "".equals(fontKey)) {
            file = FontManager.getInstance().getFontFile(fontKey);
            if(file == null || !file.exists() || file.getName() == null || !file.getName().endsWith(".ttf")) {
                file = new File(FontManager.getInstance().getFontsDirectory() + File.separator + "larabieb.ttf");
            }
        }
        return file;
    }

    /**
     * this is actually background for each Key button
     */
    public Drawable getBackground(Key keyObj, boolean isPressed) {
        // The builder returns a settings key, not a file name. A null key means the theme draws
        // this key without a background.
        StringBuilder s = getBtnBackgroundName(keyObj, isPressed);
        if (s == null) return null;
        return getDrawable(s.toString());
    }
    /**
     * Differs only in loading through getDrawable(String, float), which reads from themeFolder
     * through the two-argument loadBitmap.
     */
    public Drawable getBackground(Key keyObj, boolean isPressed, float rate) {
        StringBuilder s = getBtnBackgroundName(keyObj, isPressed);
        if (s == null) return null;
        return getDrawable(s.toString(), rate);
    }

    /**
     * this is actually panel background
     */
    public Drawable getBackground(boolean isPortrait) {

        // Portrait and landscape are cached in separate fields, but both decode kb_bg from the
        // themeFolder of the last load. If kb_bg is missing, loadBitmap gets a null name; the
        // NullPointerException inside it is caught and returns null, so the default background is
        // used.
        if (isPortrait) {
            if (backgroundDrawable == null) {
                // useDefault false decodes as RGB_565. That drops alpha and halves memory compared
                // with ARGB_8888.
                Bitmap b = loadBitmap(getString(IMAGE_KEYBOARD_BACKGROUND), false);
                if (b == null) {
                    String defaultBgPath = BackgroundManager.getInstance().getBackgroundFile(DEFAULT_BACKGROUND).getAbsolutePath();
                    b = BitmapFactory.decodeFile(defaultBgPath);
                }
                backgroundDrawable = new BitmapDrawable(null, b);
            }
            return backgroundDrawable;
        } else {
            if (backgroundLandscapeDrawable == null) {
                Bitmap b = loadBitmap(getString(IMAGE_KEYBOARD_BACKGROUND), false);
                if (b == null) {
                    String defaultBgPath = BackgroundManager.getInstance().getBackgroundFile(DEFAULT_BACKGROUND).getAbsolutePath();
                    b = BitmapFactory.decodeFile(defaultBgPath);
                }
                backgroundLandscapeDrawable = new BitmapDrawable(null, b);
            }
            return backgroundLandscapeDrawable;
        }

    }

    /**
     * Examples: type 2, action 5, repeat limit 20, pressed gives "kb_btn_space20_pressed". With
     * key customization on, type 1, repeat limit 10 and label "q" gives "kb_btn_common10_q".
     */
    @Nullable
    protected StringBuilder getBtnBackgroundName(Key keyObj, boolean isPressed) {
        // capslock (action 1) and delete (action 2) may have no background
        if (getOption(OPTION_CAPSLOCK_TRANSPARENT)
                && keyObj.getAction() == 1) {
            return null;
        } else if (getOption(OPTION_DELETE_TRANSPARENT)
                && keyObj.getAction() == 2) {
            return null;
        }

        StringBuilder s = new StringBuilder(STRING_KEYBOARD_BUTTON_PREFIX);
        s.append("_");
        switch (keyObj.getKeyType()) {
            case 1:
                s.append("common");
                break;

            case 2:
                // the space key (action 5) has its own background
                if (keyObj.getAction() == 5) {
                    s.append("space");
                } else {
                    s.append("function");
                }
                break;

            default:
                s.append("common");
                break;
        }
        // The number is appended with no separator.
        s.append(keyObj.getRepeatLimit());

        // The letter suffix is added only for a label of exactly one lowercase ASCII letter; "Q"
        // or "é" get none.
        if (getOption(Theme.OPTION_SUPPORT_KEY_CUSTOMIZATION)
                && keyObj.getRepeatLimit() == 10) {
            CharSequence c = keyObj.getLabel();
            // only a to z
            if (c.length() == 1 && c.charAt(0) >= 'a' && c.charAt(0) <= 'z') s
                    .append("_").append(c.charAt(0));
        }

        if (isPressed) {
            s.append("_pressed");
        }
        return s;
    }

    /**
     * Returns null when the plist has no themeEffect. The value "none" is handled by hasTapEffect,
     * not here.
     */
    public String getTapEffectName() {
        if (keyValues.get(KEY_THEME_TAP_EFFECT) != null)
            return keyValues.get(KEY_THEME_TAP_EFFECT);
        return null;
    }
    public String getSoundName() {
        return soundName;
    }

    /**
     * Changing it affects the files that getSoundFiles and copySoundFileToThemeDir look for.
     */
    protected void setSoundName(String name) {
        soundName = name;
    }

    /**
     * name is a settings key whose value is the image file name, as in getDrawable.
     */
    public Drawable getIcon(String name) {
        return getDrawable(name);
    }

    public ThemeTextStyle getFontAttribute() {
        return fontAttribute;
    }


    /**
     * Shares the backgroundDrawable cache with the portrait branch of getBackground(boolean), so
     * whichever runs first decides the image.
     */
    public Drawable getBackground() {

        if (backgroundDrawable == null) {
            Bitmap b = loadBitmap(getString(IMAGE_KEYBOARD_BACKGROUND), false);
            if (b == null) {
                String defaultBgPath = BackgroundManager.getInstance().getBackgroundFile(DEFAULT_BACKGROUND).getAbsolutePath();
                b = BitmapFactory.decodeFile(defaultBgPath);
            }
            backgroundDrawable = new BitmapDrawable(null, b);
        }
        return backgroundDrawable;
    }

    /**
     * Decodes the image on every call without caching. Returns null when the option is off, no
     * dynamic plist was loaded, or the file cannot be decoded.
     */
    public Drawable getDynamicItemDrawable() {
        Drawable drawable = null;
        if(supportDynamicEffect() && dynamicConfig != null ) {
            Bitmap bitmap = BitmapFactory.decodeFile(themeFolder + File.separator + dynamicConfig.getImagePath());
            if (bitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return drawable;
    }


    public Drawable getGifBackground() {
        try {
            // The value is a file name inside the orientation folder. It is decoded with the
            // android-gif-drawable library.
            String gifName = getString(IMAGE_KEYBOARD_GIF_BACKGROUND);
            if (gifName == null) return null;
            File file = new File(themeFolder, gifName);
            // A missing GIF key returns null. Null is also returned when the file is absent
            // or cannot be read.
            if(file.exists()) return new pl.droidsonroids.gif.GifDrawable(file);
         } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Without bgFx this returns the cached backgroundDrawable field, which is null until a
     * getBackground call has built it. Otherwise it builds a new particle drawable on each call.
     * It passes the background bitmap from themeFolder, "<bgFx>/<themeName>_bg.p", the bgFx path
     * with a trailing separator, and whether this is a CustomTheme.
     */
    public Drawable getBgEffectBackground() {
        File file = getBgEffectDir();
        if (file == null || !file.exists()) {
            return backgroundDrawable;
        }
        return new ParticleDrawable(context.getResources(),loadBitmap(getString(IMAGE_KEYBOARD_BACKGROUND), false, themeFolder), file.getAbsolutePath() + File.separator + themeName + "_bg.p", file.getAbsolutePath() + File.separator, false, context, (this instanceof CustomTheme));
    }


    /**
     * Blurs with radius 20 and keeps the result under IMAGE_KEYBOARD_BLUR_BACKGROUND in the soft
     * cache. If the GC clears it, the next call blurs again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Drawable getBlurredBackground() {
        Drawable b;
        if (drawableHashMap.containsKey(IMAGE_KEYBOARD_BLUR_BACKGROUND)) {
            b = drawableHashMap.get(IMAGE_KEYBOARD_BLUR_BACKGROUND).get();
            if (b != null) return b;
        }

        b = getBlurredBackground(20);
        drawableHashMap.put(IMAGE_KEYBOARD_BLUR_BACKGROUND,
                new SoftReference<Drawable>(b));

        return b;
    }

    /**
     * The cast relies on getBackground returning a BitmapDrawable, which is the only type built
     * for it here.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected Drawable getBlurredBackground(int blurSize) {
        BitmapDrawable originalImage = (BitmapDrawable) getBackground();
        if (blurSize <= 0) return originalImage;

        return getBlurredBackground(blurSize, originalImage);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public BitmapDrawable getBlurredBackground(int blurSize, BitmapDrawable originalImage) {
        // The bitmap is copied to a mutable ARGB_8888 bitmap because the blurred pixels are
        // written back into it, which leaves the original drawable unchanged. ScriptIntrinsicBlur
        // accepts radii from just above 0 to 25; a larger radius throws an exception, which is
        // caught below and returns the original.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || blurSize <= 0) return originalImage;

        try {
            // Copy image
            Bitmap bitmapToBlur = originalImage.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

            // Setup renderscript
            if(rs == null) rs = RenderScript.create(FancyKeyApplication.getAppContext());// destroyed in release()

            // Copy bitmap to RenderScript allocation
            Allocation original = Allocation.createFromBitmap(rs, bitmapToBlur);
            // The element follows the bitmap's ARGB_8888 format, which the blur intrinsic needs to
            // match its input.
            Element element = original.getElement();

            // Prepare and perform blur operation
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, element);
            blurScript.setInput(original);
            blurScript.setRadius(blurSize);
            // The output allocation copies the input's type, so copyTo can write straight back
            // into bitmapToBlur.
            Allocation blurred = Allocation.createTyped(rs, original.getType());
            blurScript.forEach(blurred);

            // Copy RenderScript allocation to bitmap
            blurred.copyTo(bitmapToBlur);
            // The per-call allocations and script are destroyed here, while the RenderScript
            // context itself stays alive for the next blur.
            original.destroy();
            blurred.destroy();
            blurScript.destroy();

            // Only API 19 and later get the blurred bitmap back; API 17 and 18 receive
            // originalImage.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return originalImage;

            // The original's alpha is copied so the blurred drawable shows with the same
            // transparency.
            int alpha = originalImage.getAlpha();
            BitmapDrawable blurDrawable = new BitmapDrawable(context.getResources(), bitmapToBlur);
            try {
                blurDrawable.setAlpha(alpha);
            } catch (Exception | Error e) {
                // keep the blurred drawable even if the alpha cannot be set
            }

            return blurDrawable;

        } catch (Exception e) {
            return originalImage;
        } catch (Error error) {
            return originalImage;
        }
    }

    /**
     * Names ending in ".9.png" go through NinePatchUtils so the bitmap keeps its nine-patch chunk.
     * A missing file makes decodeFile return null rather than throw. A null name throws inside the
     * try and also yields null.
     */
    protected Bitmap loadBitmap(String name, boolean useDefault, String path) {
        Bitmap b = null;

        try {
            String allPath = path + File.separator + name;
            if (name.endsWith(".9.png")) {
                b = NinePatchUtils.loadNinePatch(allPath);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (!useDefault)
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                b = BitmapFactory.decodeFile(allPath, options);
            }

        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
            b = null;
        }
        return b;
    }

    /**
     * Same as the three-argument overload with path fixed to themeFolder.
     */
    protected Bitmap loadBitmap(String name,  boolean useDefault) {
        Bitmap b = null;

        try {

            String allPath = themeFolder + File.separator + name;
            if (name.endsWith(".9.png")) {
                b = NinePatchUtils.loadNinePatch(themeFolder + File.separator
                        + name);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (!useDefault)
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                b = BitmapFactory.decodeFile(allPath, options);
            }

        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
            b = null;
        }
        return b;
    }

    protected String getResourcePath(String name) {
        return themeFolder + File.separator + name;
    }

    /**
     * Boolean.valueOf is true only for "true" in any case; "1" or "yes" read as false, as does a
     * missing key.
     */
    public boolean getOption(String optionName) {
        String s = keyValues.get(optionName);
        return (s != null) ? Boolean.valueOf(s) : false;
    }

    /**
     * Returns null when the key is absent.
     */
    String getString(String key) {
        String s = keyValues.get(key);
        return (s != null) ? s : null;
    }

    String getString(String key, String defValue) {
        String s = keyValues.get(key);
        return (s != null) ? s : defValue;
    }

    /**
     * A value that is not a decimal integer makes Integer.valueOf throw NumberFormatException. The
     * default applies only when the key is absent.
     */
    int getInt(String key, int defValue) {
        String s = keyValues.get(key);
        return (s != null) ? Integer.valueOf(s) : defValue;
    }

    /**
     * For example, "#FF0000" gives 0xFFFF0000. "red", a missing key or a bad hex string all give
     * -1, which is opaque white. So a theme's real "#FFFFFFFF" cannot be told apart from a missing
     * value.
     */
    public int getColor(String key) {
        String colorString = keyValues.get(key);
        int colorInt = -1;// white when missing or invalid
        if (colorString != null && colorString.startsWith("#")) {
            try {
                colorInt = Color.parseColor(colorString.trim());
            } catch (Exception e) {
            }
        }

        return colorInt;
    }

    /**
     * Maps the settings key to a file name, then checks the strong cache and the soft cache by
     * that name. Otherwise it decodes the file at full ARGB_8888 from themeFolder. Returns null
     * when the key is absent or the file cannot be decoded. Building the drawable needs the
     * context set by load.
     */
    public Drawable getDrawable(String key) {
        Drawable d = null;

        String s = getString(key);
        if (s == null) return d;
        if (strongDrawableHashMap.containsKey(s)) {
            return strongDrawableHashMap.get(s);
        }

        d = drawableHashMap.get(s) == null ? null : drawableHashMap.get(s).get();
        if (d == null) {

            Bitmap b = loadBitmap(s, true, themeFolder);
            if(b == null) { // compatible with a misspelled file name
                // Only this one exact value is rewritten, and the result is cached under the
                // corrected name.
                if(TextUtils.equals(s, "kb_btn_com mon20_pressed.png" )){
                    s = "kb_btn_common20_pressed.png";
                    b = loadBitmap(s, true, themeFolder);
                }
            }
            if (b == null) {
                return d;
            }
            // A plain bitmap carries no nine-patch chunk, so it becomes a BitmapDrawable. A
            // nine-patch keeps its stretch areas and padding.
            byte[] chunk = b.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                int bHeight = b.getHeight();

                Rect padding = new Rect();
                NinePatchUtils.readPaddingFromChunk(chunk, padding);
                d = new NinePatchDrawable(context.getResources(), b,
                        b.getNinePatchChunk(), padding, null);

            } else {
                d = new BitmapDrawable(context.getResources(), b);
            }

            drawableHashMap.put(s, new SoftReference<Drawable>(d));
        }
        return d;
    }

    /**
     * Same lookup and caches as getDrawable(String), so both overloads share entries by file name.
     * The bitmap is loaded through loadBitmap(name, useDefault), which also reads from
     * themeFolder.
     */
    public Drawable getDrawable(String key, float rate) {
        Drawable d = null;

        String s = getString(key);
        if (s == null) return d;

        if (strongDrawableHashMap.containsKey(s)) {
            return strongDrawableHashMap.get(s);
        }

        d = drawableHashMap.get(s) == null ? null : drawableHashMap.get(s).get();
        if (d == null) {

            Bitmap b = loadBitmap(s, true);
            if(b == null) { // compatible with a misspelled file name
                if(TextUtils.equals(s, "kb_btn_com mon20_pressed.png" )){
                    s = "kb_btn_common20_pressed.png";
                    b = loadBitmap(s, true);
                }
            }
            if (b == null) {
                return d;
            }
            byte[] chunk = b.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                int bHeight = b.getHeight();


                Rect padding = new Rect();
                NinePatchUtils.readPaddingFromChunk(chunk, padding);
                d = new NinePatchDrawable(context.getResources(), b,
                        b.getNinePatchChunk(), padding, null);

            } else {
                d = new BitmapDrawable(context.getResources(), b);
            }

            drawableHashMap.put(s, new SoftReference<Drawable>(d));
        }
        return d;
    }



    /**
     * "none" in the plist turns tap effects off. Otherwise the result depends on the tapFx folder
     * of the theme ThemeManager returns for the context, not on this instance's folder.
     */
    public boolean hasTapEffect() {
        if(keyValues.get(KEY_THEME_TAP_EFFECT) != null && keyValues.get(KEY_THEME_TAP_EFFECT).equals("none")) {
            return false;
        }

        File file = ThemeManager.getInstance().getTheme(context).getTapEffectDir();
        if(file == null) return false;
        else return file.exists();
    }


    /**
     * Built once per instance and not reset by load. The theme's own "swipe" folder comes first,
     * then SwipeEffectManager's folder for this theme name.
     */
    public TrailStyle getGestureConfig() {
        if (gestureConfig == null) {
            File defaultFile = new File(themeRootFolder, "swipe");
            if(defaultFile.exists()) {
                gestureConfig = new TrailStyle(defaultFile.getAbsolutePath());
            } else {
                File file = SwipeEffectManager.getInstance().getEffectDir(themeName);
                gestureConfig = new TrailStyle(file.getAbsolutePath());
            }
        }
        return gestureConfig;
    }


    /**
     * Copies SoundManager's files only when the theme has no sounds of its own: no
     * <root>/sound/sounds.plist and no <soundName>_a.ogg there, its case ignored as in
     * getSoundFiles. Copy failures are printed and ignored.
     */
    protected void copySoundFileToThemeDir(String rootPath) {
        SoundManager sm = SoundManager.getInstance();
        String destPath = rootPath + File.separator + "sound";
        String lowPripority = destPath+ File.separator + getSoundName() + "_a.ogg";
        File lowPriorityFile = new File(lowPripority);
        boolean ownSounds = new File(destPath, "sounds.plist").exists();
        String[] soundFiles = new File(destPath).list();
        for (int i = 0; soundFiles != null && i < soundFiles.length; i++) {
            ownSounds |= soundFiles[i].equalsIgnoreCase(lowPriorityFile.getName());
        }
        // cleanDirectory empties the theme's sound folder before copying. For example, a lone
        // <soundName>_b.ogg there would be deleted and replaced by SoundManager's set.
        if(!ownSounds) {
            File destDirFie = new File(destPath);
            // Created first so that cleanDirectory and copyDirectory have an existing target.
            destDirFie.mkdir();
            File soundDir = sm.getSoundDir(getSoundName());
            if(soundDir.exists()) {
                try {
                    FileUtils.cleanDirectory(destDirFie);
                    FileUtils.copyDirectory(soundDir, destDirFie);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs only while <root>/font is absent. Because the folder is created before copying, the
     * copy is attempted once; later loads see the folder and skip. An empty name is passed to
     * FontManager when the text style has no font file.
     */
    protected void copyFontFileToThemeDir(String rootPath) {
        FontManager fm = FontManager.getInstance();
        String destPath = rootPath + File.separator + "font";
        if(!(new File(destPath).exists())) {
            File destDirFie = new File(destPath);
            destDirFie.mkdir();
            if(fontAttribute != null) {
                File fontFile = fm.getFontFile(fontAttribute.getFontFile() == null ? "" : fontAttribute.getFontFile());
                if(fontFile.exists() && !fontFile.isDirectory()) {
                    try {
                        FileUtils.copyFileToDirectory(fontFile, destDirFie);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Like the font copy, this runs only while <root>/tapFx is absent. The folder is created even
     * when the theme names no tap effect, so nothing is copied on later loads.
     */
    protected void copyTapEffectFileToThemeDir(String rootPath) {
        EffectManager em = EffectManager.getInstance();
        String destPath = rootPath + File.separator + "tapFx";
        if(!(new File(destPath).exists())) {
            File destDirFie = new File(destPath);
            destDirFie.mkdir();
            if(getTapEffectName() != null) {
                File effectFile = em.getEffectDir(getTapEffectName());
                try {
                    FileUtils.copyDirectory(effectFile, destDirFie);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Destroys the RenderScript context created lazily in getBlurredBackground.
     */
    public void release() {
        if (rs != null) rs.destroy();
    }

   }
