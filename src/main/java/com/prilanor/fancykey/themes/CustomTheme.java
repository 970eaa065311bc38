/*
 * Builds and edits a keyboard theme on top of Theme, in one of three cases chosen at construction:
 * a non-custom theme edited in place, an existing custom theme read from its JSON file, or a new
 * theme started from the custom template. load sets the sizes, creates the RxJava update pipelines
 * and builds default metadata. Editing setters then change fields and push events that debounce,
 * render bitmaps on the computation scheduler, and notify ThemeManager and an optional
 * ThemeUpdateListener on the main thread. Slider screens reach numeric settings by name through
 * reflection. save(String) writes portrait and landscape folders plus swipe, sound, font and
 * tap-effect folders.
 */
package com.prilanor.fancykey.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.customization.BackgroundManager;
import com.prilanor.fancykey.customization.BackgroundMeta;
import com.prilanor.fancykey.customization.ButtonBean;
import com.prilanor.fancykey.customization.ButtonDrawer;
import com.prilanor.fancykey.customization.ButtonMeta;
import com.prilanor.fancykey.customization.ButtonStyleManager;
import com.prilanor.fancykey.customization.CustomThemeBean;
import com.prilanor.fancykey.customization.EffectManager;
import com.prilanor.fancykey.customization.FontManager;
import com.prilanor.fancykey.customization.FontMeta;
import com.prilanor.fancykey.customization.SoundManager;
import com.prilanor.fancykey.customization.SoundMeta;
import com.prilanor.fancykey.customization.SwipeEffectManager;
import com.prilanor.fancykey.customization.SwipeMeta;
import com.prilanor.fancykey.customization.TapEffectMeta;
import com.prilanor.fancykey.keyboard.Key;
import com.prilanor.fancykey.keyboard.trail.TrailStyle;
import com.prilanor.fancykey.util.BitmapUtils;
import com.prilanor.fancykey.util.ColorUtils;
import com.prilanor.fancykey.util.NinePatchUtils;
import com.prilanor.fancykey.util.SystemUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The two flags set by the constructors pick the mode. isOfficeThemeEditing means a non-custom
 * theme: only keyValues and a few side folders are saved. isCustomThemeEditing means an existing
 * custom theme whose button state lives in customThemeBean. With neither flag, load builds a fresh
 * bean and a default background, and save prefixes the name with "custom_".
 */
public class CustomTheme extends Theme {

    /**
     * Holds the subscriptions of the five update pipelines. initUpdateOperations clears it before
     * subscribing again, so a second load does not deliver each event twice. dispose() ends them,
     * and a disposed CompositeDisposable disposes anything added to it later at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Theme name used by the no-argument constructor. Its folder also supplies the raw icons read
     * through customTemplatePath. load retries after extractDefaultThemes only when the theme has
     * this name.
     */
    public static final String CUSTOM_TEMPLATE_THEME = "custom_template";
    /**
     * Background file looked up through BackgroundManager for new themes. buildDefaultMetaDatas
     * also writes it under kb_bg_name when that key is empty.
     */
    public static final String DEFAULT_BACKGROUND = "lowploy.jpg";
    /**
     * Fallback button style name written under button_name when that key is empty. The
     * constructor's asset fallback reads a file of the same name from the buttonstyle asset
     * folder.
     */
    public final static String DEFAULT_BUTTON = "buttonstyle_1.json";
    /**
     * setButtonMeta stores this file name under kb_hint_popup_bg for official buttons.
     * saveDrawableWithTintColor keeps the drawable's intrinsic size, without dp conversion, for
     * output paths ending with it.
     */
    private final String KB_HINT_POPUP_BG = "kb_hint_popup_bg.png";
    /**
     * File name that saveKeyboardPreview writes into the theme root folder.
     */
    public static final String KEYBOARD_PREVIEW_IMAGE_NAME = "preview.jpg";
    /**
     * Keys of icons that come from the official button style folder instead of the template. The
     * switch methods evict and replace cached drawables under these keys.
     * getOfficialButtonDrawable never stores them in the background caches, and it tints them only
     * in the one-argument form, for kb_hint_popup_bg.
     */
    private static List<String> officialButtonIcon = new ArrayList<>();
    static {
        officialButtonIcon.add("kb_btnimage_capslocktap");
        officialButtonIcon.add("kb_btnimage_capslock");
        officialButtonIcon.add("kb_btnimage_capslock_pressed");
        officialButtonIcon.add("kb_btnimage_delete");
        officialButtonIcon.add("kb_btnimage_delete_pressed");
        officialButtonIcon.add("kb_hint_popup_bg");
    }
    /**
     * JSON-backed button state: ButtonBean, shape, size, official tint color and alpha, and menu
     * color. It is null while editing a non-custom theme, read from disk for custom themes, and
     * created in load for new themes. getButtonShape, getButtonSizeValue and the color getters
     * dereference it directly.
     */
    private CustomThemeBean customThemeBean;
    /**
     * Set by load and used for resources and ThemeManager.notifyListeners. It is null until load
     * runs.
     */
    private Context context;
    /**
     * Chosen background per orientation. chooseClipBackground sets the matching one to null, which
     * makes save skip kb_bg_name for that folder and makes the next setBackground(meta) always
     * reload.
     */
    private BackgroundMeta backgroundMeta;
    private BackgroundMeta backgroundLandscapeMeta;
    private FontMeta fontMeta;
    private ButtonMeta buttonMeta;
    private SoundMeta soundMeta;
    private TapEffectMeta tapEffectMeta;
    private SwipeMeta swipeMeta;
    /**
     * Filled by load from the display size and dimension resources. setButton splits the keyboard
     * height into four rows. The background pipeline decodes and crops images to width by
     * imeHeight for each orientation.
     */
    private int keyboardWidth;
    private int keyboardWidthLandscape;
    private int keyboardHeight;
    private int keyboardHeightLandscape;
    private int imeHeight;
    private int imeHeightLandscape;
    /**
     * One ButtonDrawer per key kind: slot 0 normal keys at 10% of the keyboard width, slot 1
     * function keys at 15%, slot 2 space at 50%. setButton fills all six drawers together; until
     * then the slots are null, and renderButtons returns early.
     */
    private ButtonDrawer[] buttonDrawers = new ButtonDrawer[3];
    private ButtonDrawer[] buttonLandscapeDrawers = new ButtonDrawer[3];
    /**
     * Slot indexes shared by buttonDrawers, buttonLandscapeDrawers and the two drawable tables.
     */
    private static final int NORMAL_BUTTON_POSITION = 0;
    private static final int FUNCTION_BUTTON_POSITION = 1;
    private static final int SPACE_BUTTON_POSITION = 2;
    /**
     * Indexed [slot][state]. State 0 wraps getBitmap(false) and state 1 wraps getBitmap(true).
     * updateButtonDrawables replaces the entries on the computation thread each time the button
     * pipeline fires.
     */
    private Drawable[][] buttonDrawables = new Drawable[3][2];
    private Drawable[][] buttonLandscapeDrawables = new Drawable[3][2];
    /**
     * Template folder for the current orientation, ending with a separator. Icons are decoded from
     * this path joined with the file name that getString returns for a key.
     */
    private String customTemplatePath;
    /**
     * Starts at -1, which as an ARGB int is opaque white. Each background load replaces it with a
     * color derived from the image's top strip, and the bar setters change it directly. save
     * writes several bar color keys from it for new themes.
     */
    private int menuColor = -1;
    private int menuHighlightColor = -1;
    /**
     * Bitmaps cropped by the user and set through chooseClipBackground. While one is non-null, the
     * background pipeline wraps it instead of decoding a file. clearSettingBg sets it back to
     * null.
     */
    private Bitmap photoBackgroundPortrait;
    private Bitmap photoBackgroundLandscape;
    /**
     * One path shared by both orientations, so the most recent setBackground call wins.
     * chooseClipBackground forwards it unchanged, and the loader ignores it while a photo bitmap
     * is set.
     */
    private String backgroundSourceImageFile;//背景图片源
    private int backgroundBlur =-1;//背景模糊， -1表示原图
    /**
     * Alpha values from 0 to 255. clearSettingBg resets them to 255. The alpha pipeline applies
     * them to the plain and blurred drawables, and save paints the background with them.
     */
    private int backgroundAlpha =255;
    private int backgroundLandscapeBlur =-1;//背景模糊， -1表示原图
    private int backgroundLandscapeAlpha =255;
    /**
     * Set through setKeyboardPreviewBitmap. saveKeyboardPreview writes it only when it is
     * non-null, so a save without a new preview keeps the old preview file.
     */
    private Bitmap previewBitmap;
    /**
     * isCustomThemeEditing is set by the constructor for custom theme names. isOfficeThemeEditing
     * is set for other names. Both stay false for the template constructor.
     */
    private boolean isCustomThemeEditing = false;
    private boolean isOfficeThemeEditing = false;
    /**
     * Counts finished background loads. The main-thread handler increments it after every event,
     * including one whose decode returned early. Callers may reset it through
     * setBgHasSettingTimes.
     */
    private int bgHasSettingTimes=0;


    /**
     * Created anew by every initUpdateOperations call. Pushing to them before load runs
     * dereferences null.
     */
    private Subject<ImageFilePath> updateBackgroundSubject;
    private Subject<Integer> updateButtonSubject;
    private Subject<Integer> updateBarColorSubject;
    private Subject<AlphaBlurValue> updateBackgroundBlurSubject;
    private Subject<Integer> updateCustomSubject;

    /**
     * Single optional listener. It is called after the pipeline's ThemeManager broadcast, except
     * in the alpha pipeline, which calls only this listener.
     */
    private ThemeUpdateListener mUpdateListener;
    private Subject<AlphaBlurValue> updateBackgroundAlphaSubject ;
    /**
     * Official button drawables cached by resolved file name: portrait, or scale 1, in the first
     * map and scaled ones in the second. setButtonMeta clears both. setButtonColorForOfficialValue
     * tints the cached entries in place.
     */
    private Map<String,Drawable> officalButtonBackgroundDrawables = new HashMap<>();
    private Map<String,Drawable> officalButtonLandscapeBackgroundDrawables = new HashMap<>();


    /**
     * 构造方法，使用自定义模板皮肤
     *
     */
    public CustomTheme() {
        // Sets no editing flag, so load treats this as a new theme built from the template and
        // creates its bean and default background.
        super(CUSTOM_TEMPLATE_THEME);
    }

    /**
     * 構造方法，调用母親theme的构造方法
     *
     * @param themeName    皮肤名字
     */
    public CustomTheme(String themeName) {
        // Custom theme names load customThemeBean from themes/<name>/<name>.json and set
        // isCustomThemeEditing; other names only set isOfficeThemeEditing and leave the bean null.
        super(themeName);
        // Non-custom themes keep no bean and return before the JSON read; their saves write only
        // keyValues, sound and swipe data.
        if (!ThemeManager.isCustomTheme(themeName)) {
            this.themeName = themeName;
            isOfficeThemeEditing =true;
            return;
        }
        // Gson reports malformed JSON with its own runtime exception, which is not an IOException,
        // so only a missing or unreadable file reaches the fallback below.
        try {
            String jsonFilePath = ThemeManager.getInstance().getThemesDirectory() + File.separator + themeName + File.separator + themeName + ".json";
            File jsonFile = new File(jsonFilePath);
            String customThemeJson= FileUtils.readFileToString(jsonFile,"UTF-8");
            customThemeBean = new Gson().fromJson(customThemeJson, CustomThemeBean.class);
        } catch (IOException e) {
            // Fallback for an unreadable file: a fresh bean with shape 1 and the button style from
            // the assets folder. If that asset cannot be read either, the ButtonBean stays null.
            Crashlytics.logException(e);
            customThemeBean = new CustomThemeBean();
            ButtonBean buttonBean = null;
            InputStreamReader buttonReader = null;
            try {
                buttonReader = new InputStreamReader(FancyKeyApplication.getAppContext().getAssets().open("buttonstyle"+ File.separator+"buttonstyle_1.json"));
                buttonBean = new Gson().fromJson(buttonReader,ButtonBean.class);
            } catch (IOException e1) {
                e1.printStackTrace();
                Crashlytics.logException(e1);
            } finally {
                IOUtils.closeQuietly(buttonReader);
            }
            customThemeBean.setButtonBean(buttonBean);
            customThemeBean.setButtonShape(1);
            customThemeBean.setButtonBean(buttonBean);
        }
        // Set after both the read path and the fallback path, so any custom theme name ends up in
        // custom editing mode.
        isCustomThemeEditing=true;
    }

    public Context getContext() {

        return context;
    }

    /**
     * Runs after super.load in both load overloads and fills every meta from keyValues as they
     * stand then. Each empty key gets a default that is written back, so save later emits it.
     * Background, button and tap effect fall back to fixed names; swipe and sound take the name
     * their meta starts with.
     */
    private void buildDefaultMetaDatas() {
        backgroundMeta = new BackgroundMeta();
        backgroundLandscapeMeta = new BackgroundMeta();
        String bgName = keyValues.get("kb_bg_name");
        if (TextUtils.isEmpty(bgName)) {
            bgName = DEFAULT_BACKGROUND;
            keyValues.put("kb_bg_name", DEFAULT_BACKGROUND);
        }
        backgroundMeta.name = bgName;
        backgroundLandscapeMeta.name = bgName;
        buttonMeta = new ButtonMeta();
        String buttonName = keyValues.get("button_name");
        if (TextUtils.isEmpty(buttonName)) {
            buttonName = DEFAULT_BUTTON;
            keyValues.put("button_name", buttonName);
        }
        buttonMeta.name = buttonName;
        // The bean is null for non-custom themes, so the official and color-item flags stay unset
        // there.
        if (customThemeBean != null&&customThemeBean.isOfficialButtonBackground()) {
            buttonMeta.setOfficial(true);
        }
        if (customThemeBean != null&&customThemeBean.getHasColorItem()) {
            buttonMeta.setOfficialButtonHasColorItem(true);
        }

        fontMeta = new FontMeta();
        String fontName = keyValues.get("font_name");
        // Font name resolution: a non-empty font_name is used as is. If it is empty and
        // fontAttribute exists, the attribute's file name is used, or "larabieb.ttf" when that is
        // the empty string, and the result is written back. If fontAttribute is null, the empty
        // font_name is kept.
        if (TextUtils.isEmpty(fontName)&&fontAttribute!=null) {
            fontMeta.name = fontAttribute.getFontFileName();
            if("".equals(fontMeta.name)){
                fontMeta.name = "larabieb.ttf";
            }
            keyValues.put("font_name",fontMeta.name);
        }else{
            fontMeta.name = fontName;
        }
        tapEffectMeta = new TapEffectMeta();
        String tapEffectName = keyValues.get(KEY_THEME_TAP_EFFECT);
        if (TextUtils.isEmpty(tapEffectName)) {
            tapEffectName = "default";
            keyValues.put(KEY_THEME_TAP_EFFECT,"default");
        }
        tapEffectMeta.name=tapEffectName;
        swipeMeta = new SwipeMeta();
        String superSwipeName = keyValues.get(KEY_THEME_SWIPE);
        if (TextUtils.isEmpty(superSwipeName)) {
            keyValues.put(KEY_THEME_SWIPE, swipeMeta.name);
        }else {
            swipeMeta.name=superSwipeName;
        }
        soundMeta = SoundMeta.getDefaultSound();
        String soundName = keyValues.get(KEY_THEME_SOUND);
        if (TextUtils.isEmpty(soundName)) {
            keyValues.put(KEY_THEME_SOUND, soundMeta.name);
        }else {
            soundMeta.name=soundName;
        }
    }

    public BackgroundMeta getBackgroundMeta() {
        return backgroundMeta;
    }

    /**
     * true selects the portrait meta and false the landscape meta. Either may be null after
     * chooseClipBackground.
     */
    public BackgroundMeta getBackgroundMeta(boolean isPortrait) {
        return isPortrait?backgroundMeta:backgroundLandscapeMeta;
    }

    public FontMeta getFontMeta() {
        return fontMeta;
    }


    /**
     * Skips work when the same meta is chosen again, which is decided by FontMeta.equals.
     * Otherwise it pushes type, style, family and the file from FontManager into fontAttribute and
     * fires the 400 ms custom pipeline.
     */
    public void setFont(FontMeta meta) {
        if (!fontMeta.equals(meta)) {
            fontMeta = meta;
            int fontType = fontMeta.getFontType();
            int fontStyle = fontMeta.getFontStyle();
            String fontFamily = fontMeta.getFontFamily();
            fontAttribute.applyFont(fontType,fontStyle,fontFamily, FontManager.getInstance().getFontFile(fontMeta.getName()),0,0);
            updateCustomSubject.onNext(1);
        }
    }

    public ButtonMeta getButtonMeta() {
        return buttonMeta;
    }

    /**
     * Switching to an official style adds the hint popup key, puts official icons in the drawable
     * cache, drops both background caches so the next lookup reloads them with the current tint,
     * re-tints text icons, records the style in the bean and fires a render. Switching to a drawn
     * style reverses the key and icons, then setButton rebuilds the drawers and fires the render
     * itself.
     */
    public void setButtonMeta(ButtonMeta meta) {
        if (!buttonMeta.equals(meta)) {
            // Assigned before the branches because updateFontColorDrawable and getBackground(Key,
            // …) check buttonMeta.isOfficial().
            buttonMeta = meta;
            if (buttonMeta.isOfficial()) {
                /** 官方皮肤按键，也给一个kb_hint_popup_bg属性 */
                keyValues.put("kb_hint_popup_bg",KB_HINT_POPUP_BG);
                // Must come before updateFontColorDrawable: for official buttons that method tints
                // whatever getDrawable returns, which is now the official icon placed here.
                switchNormalIconToOfficailButtonIcon();
                officalButtonBackgroundDrawables.clear();
                officalButtonLandscapeBackgroundDrawables.clear();
                updateFontColorDrawable(fontAttribute.getTextColor(),fontAttribute.getPressedTextColor());
                if(customThemeBean!=null) {
                    customThemeBean.setButtonBean(meta.getButtonBean());
                    customThemeBean.setOfficialButtonBackground(true);
                }
                updateButtonSubject.onNext(1);
            } else {
                // Without this key, later hint popup lookups and setButtonColorForOfficialValue
                // find no hint drawable to tint.
                keyValues.remove("kb_hint_popup_bg");
                switchOfficialButtonIconToNormal();
                officalButtonBackgroundDrawables.clear();
                officalButtonLandscapeBackgroundDrawables.clear();
                if (customThemeBean != null) {
                    customThemeBean.setOfficialButtonBackground(false);
                }
                updateFontColorDrawable(fontAttribute.getTextColor(),fontAttribute.getPressedTextColor());
                // Also resets the bean's shape to 1 and its size to 50 and pushes a render, so no
                // separate render call is needed on this branch.
                setButton(meta.getButtonBean());
            }
        }
    }

    public SoundMeta getSoundMeta() {
        return soundMeta;
    }

    /**
     * Changes only when SoundMeta.equals reports a different sound; the name goes to Theme through
     * setSoundName and is written under the sound key at save.
     */
    public void setSound(SoundMeta val) {
        if (!soundMeta.equals(val)) {
            soundMeta = val;
            setSoundName(soundMeta.getName());
        }
    }

    public TapEffectMeta getTapEffectMeta() {
        return tapEffectMeta;
    }

    /**
     * Also replaces tap_effect_Color_Key with the new effect's default tint, written as a decimal
     * string, so a color picked earlier with setTapEffectColorValue does not carry over.
     */
    public void setTapEffect(TapEffectMeta effectMeta) {
        if (tapEffectMeta.equals(effectMeta)) return;
        tapEffectMeta = effectMeta;
        effectName = tapEffectMeta.getName();
        keyValues.put(Theme.KEY_THEME_TAP_EFFECT, effectName);
        keyValues.put("tap_effect_Color_Key", String.valueOf(effectMeta.getDefaultTintColor()));
        updateCustomSubject.onNext(1);
    }

    public SwipeMeta getSwipeMeta() {
        return swipeMeta;
    }

    /**
     * Resolves a TrailStyle for the new name: the no-argument style for "default", or one loaded
     * from the SwipeEffectManager folder otherwise. gestureConfigHashMap keeps one instance per
     * name, so alpha, color and distance edits to a style survive switching away and back.
     */
    public void setSwipe(SwipeMeta val){
        if (!swipeMeta.equals(val)) {
            swipeMeta = val;
            // getGestureConfig is called for its effect of setting gestureConfig before the field
            // is replaced below.
            if (gestureConfig==null){
                getGestureConfig();
            }
            TrailStyle tempTrailStyle=null;
            // 依照name获取trailStyle文件
            // 如果本地的trailStyle集合中还没有这个trailStyle文件,就创建出来放入集合,以便复用
            if(TextUtils.equals(swipeMeta.getName(),"default")){
                tempTrailStyle = new TrailStyle();
            }else{
                File superSwipeFile = SwipeEffectManager.getInstance().getEffectDir(swipeMeta.getName());
                tempTrailStyle = new TrailStyle(superSwipeFile.getAbsolutePath());
            }
            // A cached instance is preferred over the one just built; the new one is stored only
            // on the first use of that name.
            TrailStyle tempStyleFromMap =gestureConfigHashMap.get(val.getName());
            if (tempStyleFromMap!=null){
                gestureConfig=tempStyleFromMap;
            }else{
                gestureConfig = tempTrailStyle;
                gestureConfigHashMap.put(val.getName(),tempTrailStyle);
            }
        }
         
    }

    public boolean isCustomThemeEditing() {
        return isCustomThemeEditing;
    }

    public void setCustomThemeEditing(boolean customThemeEditing,boolean isOfficialButtonBackground) {
        isCustomThemeEditing = customThemeEditing;
    }

    public boolean isOfficeThemeEditing() {
        return isOfficeThemeEditing;
    }

    public void setOfficeThemeEditing(boolean officeThemeEditing) {
        isOfficeThemeEditing = officeThemeEditing;
    }

    /**
     * On a load failure for the template theme only, the default themes are extracted again and
     * super.load runs once more; both failures are recorded as non-fatal. Sizes and context must
     * be set before initUpdateOperations and buildDefaultMetaDatas, because setButton and the
     * pipelines read them.
     */
    @Override
    public boolean load(Context context) {
        boolean isLoadOK = super.load(context);
        com.orhanobut.logger.Logger.e("load res = " + isLoadOK);
        if (!isLoadOK && themeName.equals(CUSTOM_TEMPLATE_THEME)) {
            SystemUtils.recordNonFatal("load custom template error");
            ThemeManager.getInstance().extractDefaultThemes();
            isLoadOK = super.load(context);
            if (!isLoadOK) {
                SystemUtils.recordNonFatal("load custom template error after retry");
            }
        }
        this.context = context;
        // This overload always uses the portrait template folder for icon decoding.
        customTemplatePath = ThemeManager.getInstance().getThemesDirectory()
                + File.separator + CUSTOM_TEMPLATE_THEME + File.separator + "android_portrait_" + CUSTOM_TEMPLATE_THEME + File.separator;
        keyboardWidth = context.getResources().getDisplayMetrics().widthPixels;
        //竖屏时的高度作为横屏宽度
        keyboardWidthLandscape = context.getResources().getDisplayMetrics().heightPixels;
        keyboardHeight =  context.getResources().getDimensionPixelSize(R.dimen.default_keyboard_height_portrait);
        keyboardHeightLandscape = context.getResources().getDimensionPixelOffset(R.dimen.default_im_height_landscape);
        imeHeight = context.getResources().getDimensionPixelSize(R.dimen.default_im_height_portrait);
        imeHeightLandscape = context.getResources().getDimensionPixelSize(R.dimen.default_im_height_landscape);
        // Creates the subjects before setButton or setBackground push to them below.
        initUpdateOperations();
        buildDefaultMetaDatas();

        // For a custom theme with drawn buttons, the drawers are rebuilt from the saved bean; the
        // render event is pushed for both drawn and official buttons.
        if (isCustomThemeEditing){
            if (!buttonMeta.isOfficial()) {
                setButton(customThemeBean.getButtonBean());
                // setButton has already set the bean's size to 50 and shape to 1 by the time these
                // values are read, and only the portrait drawers are touched here.
                for (ButtonDrawer drawer : buttonDrawers) {
                    drawer.setInsetPercent(customThemeBean.getButtonSize());
                    drawer.setCornerLevel(customThemeBean.getButtonShape());
                }
            }
            updateButtonSubject.onNext(1);
        }else if (!isOfficeThemeEditing){
            customThemeBean = new CustomThemeBean();
            ButtonBean buttonBean = buttonMeta.getButtonBean();
            if (buttonBean!=null){
                setButton(buttonBean);
            }
            customThemeBean.setButtonBean(buttonBean);
            customThemeBean.setButtonShape(1);
            customThemeBean.setButtonBean(buttonBean);
            // Loads the default background for portrait only in this overload; landscape keeps
            // whatever super.load produced.
            File defaultBackgroundFile = BackgroundManager.getInstance().getBackgroundFile(DEFAULT_BACKGROUND);
            setBackground(defaultBackgroundFile.getAbsolutePath());
            // Stores the focus color as "#" plus Integer.toHexString, so opaque 0xFF112233 becomes
            // "#ff112233".
            int foucusColor = getMoreKeysViewFocusColor();
            keyValues.put("Long_Pressed_Selected_Color_Key", "#"  +Integer.toHexString(foucusColor));

            // Reapplies the template's text color through setFontColorValue, which keeps the
            // current alpha and rebuilds every color key and tinted icon derived from it.
            int fontColor = getColor("Text_Color_Key");
            setFontColorValue(fontColor);
        }
        return true;
    }

    /**
     * Same setup as load(Context) except that the template folder follows isPortrait, and new
     * themes load the default background for landscape first and then portrait.
     */
    @Override
    public boolean load(Context context, boolean isPortrait) {
        boolean isLoadOK = super.load(context,isPortrait);
        com.orhanobut.logger.Logger.e("load isPortrait res = " + isLoadOK);
        if (!isLoadOK && themeName.equals(CUSTOM_TEMPLATE_THEME)) {
            SystemUtils.recordNonFatal("load custom template error");
            ThemeManager.getInstance().extractDefaultThemes();
            isLoadOK = super.load(context);
            if (!isLoadOK) {
                SystemUtils.recordNonFatal("load custom template error after retry");
            }
        }
        this.context = context;
        // Landscape loads decode icons from the android_landscape_ template folder; the path ends
        // with a separator as in the portrait case.
        if (isPortrait)
        customTemplatePath = ThemeManager.getInstance().getThemesDirectory()
                + File.separator + CUSTOM_TEMPLATE_THEME + File.separator + "android_portrait_" + CUSTOM_TEMPLATE_THEME + File.separator;
        else
            customTemplatePath = ThemeManager.getInstance().getThemesDirectory()
                    + File.separator + CUSTOM_TEMPLATE_THEME + File.separator + "android_landscape_" + CUSTOM_TEMPLATE_THEME + File.separator;
        keyboardWidth = context.getResources().getDisplayMetrics().widthPixels;
        //竖屏时的高度作为横屏宽度
        keyboardWidthLandscape = context.getResources().getDisplayMetrics().heightPixels;
        keyboardHeight =  context.getResources().getDimensionPixelSize(R.dimen.default_keyboard_height_portrait);
        keyboardHeightLandscape = context.getResources().getDimensionPixelOffset(R.dimen.default_im_height_landscape);
        imeHeight = context.getResources().getDimensionPixelSize(R.dimen.default_im_height_portrait);
        imeHeightLandscape = context.getResources().getDimensionPixelSize(R.dimen.default_im_height_landscape);
        initUpdateOperations();
        buildDefaultMetaDatas();

        if (isCustomThemeEditing){
            if (!buttonMeta.isOfficial()) {
                setButton(customThemeBean.getButtonBean());
                for (ButtonDrawer drawer : buttonDrawers) {
                    drawer.setInsetPercent(customThemeBean.getButtonSize());
                    drawer.setCornerLevel(customThemeBean.getButtonShape());
                }
            }
            updateButtonSubject.onNext(1);
        }else if (!isOfficeThemeEditing){
            customThemeBean = new CustomThemeBean();
            ButtonBean buttonBean = buttonMeta.getButtonBean();
            if (buttonBean!=null){
                setButton(buttonBean);
            }
            customThemeBean.setButtonBean(buttonBean);
            customThemeBean.setButtonShape(1);
            customThemeBean.setButtonBean(buttonBean);
            // Two events go through the undebounced background pipeline, one per orientation, and
            // each clears that orientation's blur, alpha and photo first.
            File defaultBackgroundFile = BackgroundManager.getInstance().getBackgroundFile(DEFAULT_BACKGROUND);
            setBackground(defaultBackgroundFile.getAbsolutePath(), false);
            setBackground(defaultBackgroundFile.getAbsolutePath());
            int foucusColor = getMoreKeysViewFocusColor();
            keyValues.put("Long_Pressed_Selected_Color_Key", "#"  +Integer.toHexString(foucusColor));
            int fontColor = getColor("Text_Color_Key");
            setFontColorValue(fontColor);
        }
        return true;
    }

    /**
     * Ends all five pipelines; setters that push later reach subjects with no subscriber.
     */
    public void dispose() {
        disposables.dispose();
    }

    /**
     * Builds five pipelines: background alpha, background blur, background image, button render
     * and general refresh. Debounce windows of 300, 300, none, 500 and 400 ms keep only the last
     * event of a burst, such as slider drags. Alpha and refresh run entirely on the main thread;
     * the others do bitmap work on the computation scheduler first.
     */
    private void initUpdateOperations() {
        disposables.clear();
        updateBackgroundAlphaSubject = PublishSubject.create();
        // Debounced alpha changes are applied on the main thread, because they mutate drawables
        // the keyboard view draws.
        disposables.add(updateBackgroundAlphaSubject.debounce(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object value) {
                                updateBackgroundAlpha((AlphaBlurValue) value);
                            }

                            // Sets the alpha on both the plain and the blurred drawable of the
                            // event's orientation, then records it, so the choice of drawable in
                            // getBackground does not matter.
                            public void updateBackgroundAlpha(AlphaBlurValue value) {
                                if (value.isPortrait()) {
                                    if (backgroundDrawable != null)
                                        backgroundDrawable.setAlpha(value.value);
                                    if (blurBackgroundDrawable != null)
                                        blurBackgroundDrawable.setAlpha(value.value);
                                    backgroundAlpha =value.value;
                                } else {
                                    if (backgroundLandscapeDrawable != null)
                                        backgroundLandscapeDrawable.setAlpha(value.value);
                                    if (blurBackgroundLandscapeDrawable != null)
                                        blurBackgroundLandscapeDrawable.setAlpha(value.value);
                                    backgroundLandscapeAlpha =value.value;
                                }
                                if (mUpdateListener != null) {
                                    mUpdateListener.onBackgroundAlphaUpdated();
                                }
                            }
                        })
        );

        updateBackgroundBlurSubject = PublishSubject.create();
        // Blur radius changes are debounced, blurred off the main thread and applied on it.
        disposables.add(updateBackgroundBlurSubject.debounce(300, TimeUnit.MILLISECONDS)
                        .observeOn(Schedulers.computation())
                        .map(new Function() {
                            @Override
                            public Object apply(Object value) {
                                return loadBackgroundDrawables((AlphaBlurValue) value);
                            }

                            public DrawableValue loadBackgroundDrawables(AlphaBlurValue value) {

                                if (value.isPortrait()) {
                                    if (backgroundDrawable != null) {
                                        // The radius comes from the backgroundBlur field, not the
                                        // event value, and the blurred copy gets the current alpha
                                        // so it matches the plain drawable it replaces.
                                        Drawable backgroundblurDrawable = getBlurredBackground(backgroundBlur, (BitmapDrawable) backgroundDrawable);
                                        backgroundblurDrawable.setAlpha(backgroundAlpha);
                                        return new DrawableValue(backgroundblurDrawable,value.isPortrait());
                                    }
                                } else {
                                    if (backgroundLandscapeDrawable != null) {
                                        Drawable backgroundblurDrawable = getBlurredBackground(backgroundLandscapeBlur, (BitmapDrawable) backgroundLandscapeDrawable);
                                        backgroundblurDrawable.setAlpha(backgroundLandscapeAlpha);
                                        return new DrawableValue(backgroundblurDrawable,value.isPortrait());
                                    }
                                }
                                return null;
                            }

                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object value) {
                                applyBlurredDrawable((DrawableValue) value);
                            }

                            // Installs the blurred drawable for its orientation; getBackground
                            // returns it only when that orientation's blur field is 0 or more.
                            public void applyBlurredDrawable(DrawableValue value) {
                                if(value.isPortrait())
                                blurBackgroundDrawable = value.drawable;
                                else
                                blurBackgroundLandscapeDrawable = value.drawable;
                                ThemeManager.getInstance().notifyListeners(context);
                                if (mUpdateListener != null) {
                                    mUpdateListener.onBackgroundBlurUpdated();
                                }
                            }
                        })
        );

        updateBackgroundSubject = PublishSubject.create();
        // Every background pick is processed without debounce. The decode runs on the computation
        // scheduler and sets the drawable fields there; menu colors and the hint popup are derived
        // from the image before the main thread is notified.
        disposables.add(updateBackgroundSubject.observeOn(Schedulers.computation())
                        .map(new Function() {
                            @Override
                            public Object apply(Object value) {
                                return loadBackgroundDrawables((ImageFilePath) value);
                            }

                            public Integer loadBackgroundDrawables(ImageFilePath value) {
                                Bitmap backgroundBitmap = null;
                                if (value.isPortrait()) {
                                    // A photo set by chooseClipBackground is used whole without
                                    // cropping; otherwise the file is decoded at reduced size and
                                    // center-cropped by getClipBitmap.
                                    if(photoBackgroundPortrait!=null){
                                        backgroundBitmap = photoBackgroundPortrait;
                                        backgroundDrawable =(Drawable) new BitmapDrawable(FancyKeyApplication.getAppContext().getResources(), backgroundBitmap);
                                    }else{
                                        backgroundBitmap = BitmapUtils.decodeSampledBitmap(value.filePath, keyboardWidth, imeHeight);
                                        // A failed decode ends the work early with 0: menu colors
                                        // and the hint keep their old values, but the main-thread
                                        // step still runs and counts it.
                                        if (backgroundBitmap==null)return 0;
                                        Bitmap clipBitmap = getClipBitmap(keyboardWidth,imeHeight,backgroundBitmap);
                                        backgroundDrawable = (Drawable) new BitmapDrawable(FancyKeyApplication.getAppContext().getResources(), clipBitmap);
                                    }
                                }else{
                                    if(photoBackgroundLandscape!=null){
                                        backgroundBitmap = photoBackgroundLandscape;
                                        backgroundLandscapeDrawable =(Drawable) new BitmapDrawable(FancyKeyApplication.getAppContext().getResources(), backgroundBitmap);
                                    }else{
                                        backgroundBitmap = BitmapUtils.decodeSampledBitmap(value.filePath, keyboardWidthLandscape, imeHeightLandscape);
                                        if (backgroundBitmap==null)return 0;
                                        Bitmap clipBitmap = getClipBitmap(keyboardWidthLandscape,imeHeightLandscape,backgroundBitmap);
                                        backgroundLandscapeDrawable = (Drawable) new BitmapDrawable(FancyKeyApplication.getAppContext().getResources(), clipBitmap);
                                    }
                                }
                                // The top strip, 48 dp tall and as wide as the bitmap, is
                                // averaged; the result drives the normal and highlight menu colors
                                // and the kb_hint tint.
                                int r = SystemUtils.dpToPx(48.0F);
                                int newColor = ColorUtils.getAverageColor(backgroundBitmap, 0,0,backgroundBitmap.getWidth(),r);
                                menuColor = ColorUtils.deriveMenuColor(newColor,false);
                                menuHighlightColor = ColorUtils.deriveMenuColor(newColor,true);
                                Drawable hintDrawable = tintNinePatchDrawable("kb_hint",newColor);
                                // Stored under the file name that kb_hint resolves to, replacing
                                // the drawable tinted for the previous background.
                                strongDrawableHashMap.put(getString("kb_hint"),hintDrawable);
                                return 0;
                            }

                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object value) {
                                onBackgroundLoaded((Integer) value);
                            }

                            public void onBackgroundLoaded(Integer value) {
                                // Runs on the main thread: counts the load, tints the menu icons
                                // with the new colors, then notifies ThemeManager and the
                                // listener.
                                bgHasSettingTimes++;
                                updateIconTintColor(menuColor, menuHighlightColor);
                                ThemeManager.getInstance().notifyListeners(context);
                                if (mUpdateListener != null) {
                                    mUpdateListener.onBackgroundUpdated();
                                }
                            }
                        })
        );
        updateButtonSubject = PublishSubject.create();
        // Render requests are debounced by 500 ms so a burst of setter calls triggers one render
        // on the computation scheduler.
        disposables.add(updateButtonSubject.debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(Schedulers.computation())
                        .map(new Function() {
                            @Override
                            public Object apply(Object value) {
                                return renderButtons((Integer) value);
                            }

                            public Object renderButtons(Integer value) {
                                // setButton fills all six drawers together, so checking one slot
                                // covers all; official-button themes may never build drawers and
                                // then skip rendering.
                                if (buttonDrawers[NORMAL_BUTTON_POSITION] == null) {
                                    return 0;
                                }
                                // initPaints runs on every drawer before rendering, so color,
                                // alpha and shadow changes made in the ButtonBean take effect.
                                for (int i = 0; i < 3; i++) {
                                    buttonDrawers[i].initPaints();
                                    buttonLandscapeDrawers[i].initPaints();
                                }
                                updateButtonDrawables();
                                return 0;
                            }

                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object value) {
                                ThemeManager.getInstance().notifyListeners(context);
                                if (mUpdateListener != null) {
                                    mUpdateListener.onButtonUpdated();
                                }
                            }

                        })
        );
        updateCustomSubject = PublishSubject.create();
        // The general refresh for font, tap effect and similar changes waits 400 ms of quiet, then
        // notifies ThemeManager and the listener on the main thread.
        disposables.add(updateCustomSubject.debounce(400, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object value) {
                                onCustomUpdated((Integer) value);
                            }

                            public void onCustomUpdated(Integer value) {
                                ThemeManager.getInstance().notifyListeners(context);
                                if (mUpdateListener != null) {
                                    mUpdateListener.onCustomUpdated();
                                }
                            }
                        })
        );
    }

    public void setButton(ButtonBean buttonBean) {
        // Example: keyboardWidth 1080 and keyboardHeight 800 give portrait drawers of 108×200,
        // 162×200 and 540×200; a landscape width of 1920 and height of 600 give 192×150, 288×150
        // and 960×150.
        int height = keyboardHeight / 4;
        buttonDrawers[NORMAL_BUTTON_POSITION] = new ButtonDrawer(buttonBean, (int) (keyboardWidth * 0.1), height);
        buttonDrawers[FUNCTION_BUTTON_POSITION] = new ButtonDrawer(buttonBean, (int) (keyboardWidth * 0.15), height);
        buttonDrawers[SPACE_BUTTON_POSITION] = new ButtonDrawer(buttonBean, (int) (keyboardWidth * 0.5), height);

        int heightLandscape = keyboardHeightLandscape / 4;
        buttonLandscapeDrawers[NORMAL_BUTTON_POSITION] = new ButtonDrawer(buttonBean, (int) (keyboardWidthLandscape * 0.1), heightLandscape);
        buttonLandscapeDrawers[FUNCTION_BUTTON_POSITION] = new ButtonDrawer(buttonBean, (int) (keyboardWidthLandscape * 0.15), heightLandscape);
        buttonLandscapeDrawers[SPACE_BUTTON_POSITION] = new ButtonDrawer(buttonBean, (int) (keyboardWidthLandscape * 0.5), heightLandscape);
        // Also resets the bean to shape 1 and size 50, so any shape or size set before this call
        // must be applied again afterwards.
        if(customThemeBean!=null){
            customThemeBean.setButtonBean(buttonBean);
            customThemeBean.setButtonShape(1);
            customThemeBean.setButtonSize(50);
        }
        updateButtonSubject.onNext(1);
    }

    /**
     * Runs on the computation scheduler. Only the function slot renders with true; each slot's
     * first state wraps getBitmap(false) and its second wraps getBitmap(true).
     */
    private void updateButtonDrawables() {
        for (int i = 0; i < buttonDrawers.length; i++) {
            buttonDrawers[i].render(i == FUNCTION_BUTTON_POSITION);
            buttonDrawables[i][0] = new BitmapDrawable(context.getResources(), buttonDrawers[i].getBitmap(false));
            buttonDrawables[i][1] = new BitmapDrawable(context.getResources(), buttonDrawers[i].getBitmap(true));

            buttonLandscapeDrawers[i].render(i == FUNCTION_BUTTON_POSITION);
            buttonLandscapeDrawables[i][0] = new BitmapDrawable(context.getResources(), buttonLandscapeDrawers[i].getBitmap(false));
            buttonLandscapeDrawables[i][1] = new BitmapDrawable(context.getResources(), buttonLandscapeDrawers[i].getBitmap(true));
        }
    }

    /**
     * Needs a non-null bean; for non-custom themes the bean is null.
     */
    public int getButtonShape() {
        return customThemeBean.getButtonShape();
    }

    /**
     * Needs the drawers from setButton; the loop bound from buttonDrawers also indexes the
     * landscape array, and both have three slots.
     */
    public void setButtonShape(int val){
        if(customThemeBean!=null) {
            customThemeBean.setButtonShape(val);
        }
        for (int i = 0; i < buttonDrawers.length; i++) {
            buttonDrawers[i].setCornerLevel(val);
            buttonLandscapeDrawers[i].setCornerLevel(val);
        }
        updateButtonSubject.onNext(1);
    }

    /**
     * In either editing mode Theme decides. A new theme returns the portrait blurred drawable when
     * blur is 0 or more and the blurred drawable is ready, else the plain portrait drawable.
     */
    @Override
    public Drawable getBackground() {
        if (isOfficeThemeEditing||isCustomThemeEditing){
            return super.getBackground();
        }else {
            if (backgroundBlur >= 0 && blurBackgroundDrawable != null) {
                return blurBackgroundDrawable;
            }
        }
        return backgroundDrawable;
    }

    /**
     * Same rule per orientation: each side uses its own blur field and blurred drawable, and falls
     * back to Theme.
     */
    @Override
    public Drawable getBackground(boolean isPortrait) {
        if (isOfficeThemeEditing||isCustomThemeEditing){
            return super.getBackground(isPortrait);
        }else {
            if (backgroundBlur >= 0 && blurBackgroundDrawable != null
                    && isPortrait) {
                return blurBackgroundDrawable;
            }
            if (backgroundLandscapeBlur >= 0 && blurBackgroundLandscapeDrawable != null
                    && !isPortrait) {
                return blurBackgroundLandscapeDrawable;
            }
            return super.getBackground(isPortrait);
        }
    }

    /**
     * Portrait-only shortcut used by load for the default background.
     */
    private void setBackground(String filePath) {
        setBackground(filePath,true);
    }

    /**
     * Clearing first makes a new image start unblurred, opaque and without a photo override, so
     * the loader decodes the given file.
     */
    private void setBackground(String filePath,boolean isPortrait) {
        clearSettingBg(isPortrait);
        backgroundSourceImageFile = filePath;
        updateBackgroundSubject.onNext(new ImageFilePath(backgroundSourceImageFile,isPortrait));
    }

    /**
     * Landscape is handled first, then portrait; each side returns early when its meta is
     * unchanged.
     */
    public void setBackground(BackgroundMeta meta) {
        setBackground(meta,false);
        setBackground(meta,true);
    }

    /**
     * A null current meta, which happens after chooseClipBackground, always counts as a change.
     */
    public void setBackground(BackgroundMeta meta,boolean isPortrait) {
        if (isPortrait){
            if(backgroundMeta==null||!backgroundMeta.equals(meta)){
                backgroundMeta = meta;
            }else{
                return;
            }
        }else{
            if(backgroundLandscapeMeta==null||!backgroundLandscapeMeta.equals(meta)){
                backgroundLandscapeMeta = meta;
            }else{
                return;
            }
        }
        setBackground(meta.getResourceFilePath(), isPortrait);
    }

    /**
     * Resets only the adjustments for one side; the plain background drawable stays until the
     * pipeline replaces it.
     */
    private void clearSettingBg(boolean isPortrait) {
        if (isPortrait){
            photoBackgroundPortrait = null;
            backgroundBlur = -1;
            backgroundAlpha = 255;
            blurBackgroundDrawable = null;
        }else {
            photoBackgroundLandscape = null;
            backgroundLandscapeBlur = -1;
            backgroundLandscapeAlpha = 255;
            blurBackgroundLandscapeDrawable = null;
        }
    }

    /**
     * The first bitmap goes to landscape and the second to portrait.
     */
    public void chooseClipBackground(Bitmap bitmap1,Bitmap bitmap2) {
        chooseClipBackground(bitmap1,false);
        chooseClipBackground(bitmap2,true);
    }
    /**
     * The drawable is replaced at once so the view can show the photo before the pipeline
     * finishes; the pipeline then wraps the photo again and derives the menu colors and the hint
     * tint from it.
     */
    public void chooseClipBackground(Bitmap bitmap,boolean isPortrait) {
        clearSettingBg(isPortrait);
        if (!isPortrait){
            // Clearing the meta stops save from writing kb_bg_name for this side and makes the
            // next setBackground(meta) reload.
            backgroundLandscapeMeta = null;
            photoBackgroundLandscape = bitmap;
            backgroundLandscapeDrawable = new BitmapDrawable(context.getResources(), bitmap);
            updateBackgroundSubject.onNext(new ImageFilePath(backgroundSourceImageFile,isPortrait));
        }else {
            backgroundMeta = null;
            photoBackgroundPortrait = bitmap;
            backgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
            updateBackgroundSubject.onNext(new ImageFilePath(backgroundSourceImageFile,isPortrait));
        }
    }

    /**
     * Tints the menu, shift, enter, search and delete icons with the normal color and the selected
     * menu icons with the highlight color, then pins each drawable in the strong cache so the tint
     * stays in use.
     */
    private void updateIconTintColor(int normalColor, int hashHlColor) {
        for (String s : new String[] {ICON_MENU_EMOJI, ICON_MENU_EMOJIART, ICON_MENU_FONTSTYLE, ICON_MENU_KEYBOARD, ICON_MENU_SETTINGS,
                ICON_MENU_KBDOWN, "kb_btnimage_capslocktap", "kb_btnimage_enter_pressed", "kb_btnimage_search_pressed",
                "kb_btnimage_delete_pressed"}) {
            getDrawable(s).setColorFilter(ColorUtils.createTintFilter(normalColor));
            strongDrawableHashMap.put(s,getDrawable(s));
        }
        for (String s : new String[] {ICON_MENU_EMOJI_SELECTED, ICON_MENU_FONTSTYLE_SELECTED, ICON_MENU_KEYBOARD_SELECTED,
                ICON_MENU_SETTINGS_SELECTED, ICON_MENU_KBDOWN_SELECTED,
                ICON_MENU_EMOJIART_SELECTED}) {
            getDrawable(s).setColorFilter(ColorUtils.createTintFilter(hashHlColor));
            strongDrawableHashMap.put(s,getDrawable(s));
        }
    }
    /**
     * Non-custom themes use Theme. Official styles use their loaded image, or Theme when none is
     * found. Drawn styles use the ButtonDrawer bitmaps: key type 2 with action 5 uses the space
     * slot, other type 2 keys the function slot, and all remaining keys the normal slot.
     */
    @Override
    public Drawable getBackground(Key key, boolean isPortrait) {
        if (isOfficeThemeEditing) {
            return super.getBackground(key, isPortrait);
        }else{
            if (buttonMeta.isOfficial()){
               Drawable drawable = getOfficalButtonBackground(key,isPortrait);
               if (drawable==null){
                   return super.getBackground(key,isPortrait);
               }else {
                   return drawable;
               }
            }else {
                int posi = isPortrait?1:0;
                if (key.getKeyType()==2) {
                    if (key.getAction() == 5) {
                        return buttonDrawables[SPACE_BUTTON_POSITION][posi];
                    }
                    return buttonDrawables[FUNCTION_BUTTON_POSITION][posi];
                }
                return buttonDrawables[NORMAL_BUTTON_POSITION][posi];
            }
        }
    }

    /**
     * Same dispatch as the two-argument form; an exact scale of 1 picks buttonDrawables and any
     * other float picks buttonLandscapeDrawables, and official images are scaled and cached per
     * scale.
     */
    @Override
    public Drawable getBackground(Key key,  boolean isPortrait, float scale) {
        if (isOfficeThemeEditing) {
            return super.getBackground(key, isPortrait, scale);
        }else{
            if (buttonMeta.isOfficial()){
                Drawable drawable = getOfficalButtonBackground(key,isPortrait,scale);
                if (drawable==null){
                    return super.getBackground(key, isPortrait, scale);
                }else {
                    return drawable;
                }
            }else {
                int posi = isPortrait?1:0;
                if (key.getKeyType()==2) {
                    if (key.getAction() == 5) {
                        if (scale==1){
                            return buttonDrawables[SPACE_BUTTON_POSITION][posi];
                        }else {
                            return buttonLandscapeDrawables[SPACE_BUTTON_POSITION][posi];
                        }

                    }
                    if (scale==1){
                        return buttonDrawables[FUNCTION_BUTTON_POSITION][posi];
                    }else {
                        return buttonLandscapeDrawables[FUNCTION_BUTTON_POSITION][posi];
                    }

                }
                if (scale==1){
                    return buttonDrawables[NORMAL_BUTTON_POSITION][posi];
                }else {
                    return buttonLandscapeDrawables[NORMAL_BUTTON_POSITION][posi];
                }

            }
        }
    }

    /**
     * For a custom theme with a tap effect name, the EffectManager folder wins when it lists at
     * least one file; listFiles returns null for a missing folder, which falls through. Otherwise
     * the theme's own tapFx folder is used, or null when it does not exist.
     */
    @Override
    public File getTapEffectDir() {
        // 优先使用EffectManager中的效果
        if (ThemeManager.isCustomTheme(themeName) && getTapEffectName() != null) {
            // When the effect folder is empty or missing, the theme's own tapFx folder is checked
            // instead.
            File tapEffect = EffectManager.getInstance().getEffectDir(getTapEffectName());
            File[] files = tapEffect.listFiles();
            if (files != null && files.length > 0) {
                return EffectManager.getInstance().getEffectDir(getTapEffectName());
            }
        }

        File tapFx = new File(ThemeManager.getInstance().getThemesDirectory() + File.separator + themeName, "tapFx");
        if (!tapFx.exists()) {
            tapFx = null;
        }
        return tapFx;
    }

    /**
     * Builds the method name from the property; for example "BackgroundAlpha" calls
     * getBackgroundAlphaValueRange and yields {0, 255}. getMethod finds only public methods, and
     * any failure leaves the default {0, 100}.
     */
    public int[] getPropertyValueRange(String property){
        int[] range = new int[] { 0, 100 };
        try {
            try {
                Method method = getClass().getMethod("get" + property + "ValueRange");
                range = (int[]) method.invoke(this);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return range;
    }

    /**
     * For example "ButtonSize" calls getButtonSizeValue. A missing method or an exception inside
     * the getter, such as a null bean, is caught and yields 0.
     */
    public int getValue(String property){
        int value =0;
        try {
            try {
                Method method = getClass().getMethod("get" + property + "Value");
                value = (int) method.invoke(this);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                com.orhanobut.logger.Logger.e("getValue NoSuchMethodException e = "+e.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * For example "BarColor" with 0xFF336699 calls setBarColorValue(int). The name must end in
     * "Value" and take a single int parameter; exceptions thrown by the setter arrive wrapped as
     * InvocationTargetException and are only printed.
     */
    public void setPropertyValue(String property,int value){
        try {
            Method method = getClass().getMethod("set"+property+ "Value",int.class);
            method.invoke(this,value);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    public ThemeUpdateListener getUpdateListener() {
        return mUpdateListener;
    }

    /**
     * Replaces any earlier listener; only one receives callbacks.
     */
    public void setUpdateListener(ThemeUpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    public int getBgHasSettingTimes() {
        return bgHasSettingTimes;
    }

    public void setBgHasSettingTimes(int bgHasSettingTimes) {
        this.bgHasSettingTimes = bgHasSettingTimes;
    }

    ////////////////////////// settings //////////////////////////
    public int[] getSoundVolumeValueRange(){
        // The volume slider runs from 0 to 9 and reads and writes UserSettings directly, not theme
        // state.
        return new int[]{0,9};
    }
    public int getSoundVolumeValue(){
        return UserSettings.getInstance().getEffectiveKeyPressVolume();
    }
    public void setSoundVolumeValue(int value){
        UserSettings.getInstance().setKeyPressVolume(value);
    }

    ////////////////////////// background //////////////////////////
    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    /**
     * Ranges are read by getPropertyValueRange through the name "BackgroundAlpha".
     */
    public int[] getBackgroundAlphaValueRange() {
        return new int[]{0,255};
    }

    public int getBackgroundAlphaValue() {
        return backgroundAlpha;
    }

    /**
     * The field changes at once, so save and the blur pipeline use the new alpha even before the
     * 300 ms debounce applies it to the drawables.
     */
    public void setBackgroundAlphaValue(int backgroundAlpha) {
        this.backgroundAlpha =backgroundAlpha;
        AlphaBlurValue alphaBlurValue = new AlphaBlurValue(this.backgroundAlpha,true);
        updateBackgroundAlphaSubject.onNext(alphaBlurValue);
    }

    public int[] getBackgroundLandscapeAlphaValueRange() {
        return new int[]{0,255};
    }

    public int getBackgroundLandscapeAlphaValue() {
        return backgroundLandscapeAlpha;
    }

    public void setBackgroundLandscapeAlphaValue(int landscapeAlphaValue) {
        this.backgroundLandscapeAlpha =landscapeAlphaValue;
        AlphaBlurValue alphaBlurValue = new AlphaBlurValue(this.backgroundLandscapeAlpha,false);
        updateBackgroundAlphaSubject.onNext(alphaBlurValue);
    }


    /**
     * The slider starts at 1, so the -1 "original image" state ends only after the user moves it.
     */
    public int[] getBackgroundBlurValueRange() {
        return new int[]{1,25};
    }
    public int[] getBackgroundLandscapeBlurValueRange() {
        return new int[]{1,25};
    }

    /**
     * Reports -1, the unblurred state, as 1 so the slider stays within its range.
     */
    public int getBackgroundBlurValue() {
        return Math.max(backgroundBlur,1);
    }

    /**
     * The event's value is not used downstream: the blur pipeline reads this field when it runs,
     * which is the last value after debounce.
     */
    public void setBackgroundBlurValue(int backgroundBlur) {
        this.backgroundBlur =backgroundBlur;
        AlphaBlurValue alphaBlurValue = new AlphaBlurValue(this.backgroundBlur,true);
        updateBackgroundBlurSubject.onNext(alphaBlurValue);
    }

    public int getBackgroundLandscapeBlurValue() {
        return Math.max(backgroundLandscapeBlur,1);
    }

    public void setBackgroundLandscapeBlurValue(int backgroundLandscapeBlur) {
        this.backgroundLandscapeBlur =backgroundLandscapeBlur;
        AlphaBlurValue alphaBlurValue = new AlphaBlurValue(this.backgroundLandscapeBlur,false);
        updateBackgroundBlurSubject.onNext(alphaBlurValue);
    }


    ////////////////////////// button //////////////////////////
    public int[] getButtonSizeValueRange() {
        return new int[] { 0, 100 };
    }

    /**
     * Needs a non-null bean.
     */
    public int getButtonSizeValue() {
        return customThemeBean.getButtonSize();
    }

    /**
     * Needs drawers from setButton. Both orientations get the new inset, the bean records it for
     * save, and one debounced render follows.
     */
    public void setButtonSizeValue(int val) {
        for (ButtonDrawer drawer : buttonDrawers) {
            drawer.setInsetPercent(val);
        }

        for (ButtonDrawer drawer : buttonLandscapeDrawers) {
            drawer.setInsetPercent(val);
        }
        if (customThemeBean!=null){
            customThemeBean.setButtonSize(val);
        }
        updateButtonSubject.onNext(1);
    }

    public int[] getButtonColorAlphaValueRange() {
        return new int[] { 0, 255 };
    }

    /**
     * The fill value is a float from 0 to 1 scaled and truncated; 0.5 reads as 127.
     */
    public int getButtonColorAlphaValue() {
        return (int) (customThemeBean.getButtonBean().getBaseHueForFillColor()*255);
    }

    /**
     * Float division keeps fractions: 128 becomes about 0.502. Without a bean nothing changes and
     * no render happens.
     */
    public void setButtonColorAlphaValue(int val) {

        if (customThemeBean!=null){
            customThemeBean.getButtonBean().setBaseHueForFillColor(val/255f);
            updateButtonSubject.onNext(1);
        }

    }
    /**
     * The stored fill color string is parsed back to an int for the color picker.
     */
    public int getButtonColorValue(){
        return  ColorUtils.parseColor(customThemeBean.getButtonBean().getBaseFillColor());
    }
    public void setButtonColorValue(int val){
        if (customThemeBean!=null) {
            customThemeBean.getButtonBean().setBaseFillColor(ColorUtils.toHexColor(val));
            // The focus color depends on the fill color, so it is recomputed here before the
            // render.
            int foucusColor = getMoreKeysViewFocusColor();
            keyValues.put("Long_Pressed_Selected_Color_Key", "#"  +Integer.toHexString(foucusColor));
            updateButtonSubject.onNext(1);
        }
    }
    public int[] getButtonColorForOfficialAlphaValueRange() {
        return new int[] { 0, 255 };
    }
    public int getButtonColorForOfficialAlphaValue() {
        return customThemeBean.getAlphaForOfficialBtn()*255;
    }
    /**
     * Keeps the RGB of the stored official tint, swaps in the slider alpha and applies it through
     * setButtonColorForOfficialValue, which also records the color in the bean.
     */
    public void setButtonColorForOfficialAlphaValue(int val) {
        if (customThemeBean!=null) {

            int currentValue = customThemeBean.getOfficialBtnBackgroundColor();
            int r = Color.red(currentValue);
            int g = Color.green(currentValue);
            int b = Color.blue(currentValue);
            setButtonColorForOfficialValue(Color.argb(val,r,g,b));
            customThemeBean.setAlphaForOfficialBtn(val/255);
        }
    }
    /**
     * 0 also means no tint: getOfficialButtonDrawable and saveOfficialButtonBackground skip
     * tinting when the stored color is 0.
     */
    public int getButtonColorForOfficialValue(){
        if (customThemeBean!=null) {
            return  customThemeBean.getOfficialBtnBackgroundColor();
        }else {
            return 0;
        }
    }
    /**
     * Tints every cached official drawable in both maps and the hint popup drawable in place;
     * images not yet cached get the tint when getOfficialButtonDrawable loads them. Needs a
     * non-null bean.
     */
    public void setButtonColorForOfficialValue(int val){
        for (Drawable drawable : officalButtonBackgroundDrawables.values()) {
            drawable.setColorFilter(ColorUtils.createTintFilter(val));
        }
        for (Drawable drawable : officalButtonLandscapeBackgroundDrawables.values()) {
            drawable.setColorFilter(ColorUtils.createTintFilter(val));
        }
        // The hint drawable is found through the file name stored under kb_hint_popup_bg, which
        // exists only while an official style is selected.
        Drawable hintDrawable = strongDrawableHashMap.get(keyValues.get("kb_hint_popup_bg"));
        if (hintDrawable!=null){
            hintDrawable.setColorFilter(ColorUtils.createTintFilter(val));
        }
        customThemeBean.setOfficialBtnBackgroundColor(val);
        updateButtonSubject.onNext(1);
    }

    public int[] getButtonStrokeValueRange() {
        return new int[] { 0, 255};
    }

    /**
     * Same float-to-0..255 mapping as the fill alpha; this getter needs a non-null bean.
     */
    public int getButtonStrokeValue() {
        return (int) (customThemeBean.getButtonBean().getBaseHueForStrokeColor()*255);
    }

    public void setButtonStrokeValue(int val) {
        if (customThemeBean!=null){
            customThemeBean.getButtonBean().setBaseHueForStrokeColor(val/255f);
            updateButtonSubject.onNext(1);
        }
    }

    public int[] getButtonInnerShadowValueRange() {
        return new int[] { 0, 255 };
    }

    /**
     * The shadow, highlight, gradient, glow and texture getters report 255 without a bean; the
     * setters do nothing without one and otherwise store val/255f and render.
     */
    public int getButtonInnerShadowValue() {
        if (customThemeBean==null)
            return 255;
        return (int) (customThemeBean.getButtonBean().getInnerShadowAlpha()*255);
    }

    public void setButtonInnerShadowValue(int val) {
        if (customThemeBean!=null){
            customThemeBean.getButtonBean().setInnerShadowAlpha(val/255f);
            updateButtonSubject.onNext(1);
        }
    }

    public int[] getButtonOuterShadowValueRange() {
        return new int[] { 0, 255 };
    }

    public int getButtonOuterShadowValue() {
        if (customThemeBean==null)
            return 255;
        return (int) (customThemeBean.getButtonBean().getDropShadowAlpha()*255);
    }

    public void setButtonOuterShadowValue(int name) {
        if (customThemeBean!=null){
            customThemeBean.getButtonBean().setDropShadowAlpha(name/255f);
            updateButtonSubject.onNext(1);
        }
    }

    public int[] getButtonHighlightValueRange() {
        return new int[] { 0, 255 };
    }

    public int getButtonHighlightValue() {
        if (customThemeBean==null)
            return 255;
        return (int) (customThemeBean.getButtonBean().getHighlightAlpha()*255);
    }

    public void setButtonHighlightValue(int val) {
        if (customThemeBean!=null){
            customThemeBean.getButtonBean().setHighlightAlpha(val/255f);
            updateButtonSubject.onNext(1);
        }
    }

    public int[] getButtonGradientValueRange() {
        return new int[] { 0, 255 };
    }

    public int getButtonGradientValue() {
        if (customThemeBean==null)
            return 255;
        return (int) (customThemeBean.getButtonBean().getGradientAlpha()*255);
    }

    public void setButtonGradientValue(int val) {
        if (customThemeBean!=null){
            customThemeBean.getButtonBean().setGradientAlpha(val/255f);
            updateButtonSubject.onNext(1);
        }
    }

    public int[] getButtonOuterGlowValueRange() {
        return new int[] { 0, 255 };
    }

    public int getButtonOuterGlowValue() {
        if (customThemeBean==null)
            return 255;
        return (int) (customThemeBean.getButtonBean().getOutterGlowAlpha()*255);
    }

    public void setButtonOuterGlowValue(int val) {
        if (customThemeBean!=null){
            customThemeBean.getButtonBean().setOutterGlowAlpha(val/255f);
            updateButtonSubject.onNext(1);
        }
    }

    public int[] getButtonTexture1ValueRange() {
        return new int[] { 0, 255 };
    }

    public int getButtonTexture1Value() {
        if (customThemeBean==null)
            return 255;
        return (int) (customThemeBean.getButtonBean().getTexture1Alpha()*255);
    }

    public void setButtonTexture1Value(int val) {
        if (customThemeBean!=null){
            customThemeBean.getButtonBean().setTexture1Alpha(val/255f);
            updateButtonSubject.onNext(1);
        }
    }

    ////////////////////////// font //////////////////////////
    public int[] getFontSizeValueRange() {
        // Font size slider from 10 to 35; the getter reports fontAttribute's text size through
        // pxToDp, while the setter passes the slider value to fontAttribute unchanged.
        return new int[] { 10, 35 };
    }

    public int getFontSizeValue() {
        return SystemUtils.pxToDp(fontAttribute.getTextSize());
    }

    public void setFontSizeValue(int fontSize) {
        fontAttribute.setTextSize(fontSize);
        updateCustomSubject.onNext(1);

    }

    /**
     * Reads the color from fontAttribute, so it reflects setFontColor and the template's text
     * color.
     */
    public int getFontColorValue(){
        int value = fontAttribute.getTextColor();
        return value ;
    }
    /**
     * Derives the pressed color and both shadow colors, which are adjusted by 0.8, writes all text
     * color keys, re-tints the icons and fires the 400 ms refresh.
     */
    public void setFontColor(int val){
        int colorPressed = ColorUtils.getPressedColor(val);
        fontAttribute.setTextColor(val);
        fontAttribute.setPressedTextColor(colorPressed);
        fontAttribute.setTextShadowColor(ColorUtils.adjustColor(val,0.8f));
        fontAttribute.setPressedTextShadowColor(ColorUtils.adjustColor(colorPressed,0.8f));
        // Each key stores "#" plus Integer.toHexString, so 0xFF202020 is written as "#ff202020".
        for (String s : new String[] {"Text_Color_Key", "Long_Pressed_Unselected_Text_Color_Key", "Fonts_Text_Color_Key","Setting_Text_Color_Key","Predict_AutoCorrection_Color_Key","EmojiArt_Text_Color_Key","Emoji_Text_Color_Key","EmojiArt_Type_Cell_Color_Key"}) {
            int color =val;
            keyValues.put(s, "#" + Integer.toHexString(color));
        }
        for (String s : new String[] {"EmojiArt_Type_Cell_Pressed_Color_Key","Text_Pressed_Color_Key"}) {
            keyValues.put(s, "#" + Integer.toHexString(ColorUtils.getPressedColor(val)));
        }

        updateFontColorDrawable(val, colorPressed);
        updateCustomSubject.onNext(1);
    }

    /**
     * Rebuilds the delete, shift and enter icons in the normal color and the pressed delete and
     * enter icons in the highlight color. Official styles, or no meta, tint whatever getDrawable
     * holds; drawn styles decode fresh copies from the template folder. Each result is pinned in
     * the strong cache under its file name.
     */
    private void updateFontColorDrawable(int normalColor, int hashHlColor) {
        for (String s : new String[] {  "kb_btnimage_delete",
                "kb_btnimage_capslock","kb_btnimage_enter"}) {
            String iconPath = customTemplatePath+getString(s);
            Bitmap icon = BitmapFactory.decodeFile(iconPath);
            Drawable tdr = null;
            if(buttonMeta==null||buttonMeta.isOfficial()){
                tdr =  getDrawable(s);
            }else {
                tdr =  new BitmapDrawable(FancyKeyApplication.getAppContext().getResources(), icon);
            }
            tdr.setColorFilter(ColorUtils.createTintFilter(normalColor));
            strongDrawableHashMap.put(getString(s),tdr);
        }
        for (String s : new String[] { "kb_btnimage_delete_pressed","kb_btnimage_enter_pressed" }) {
            String iconPath = customTemplatePath+getString(s);
            Bitmap icon = BitmapFactory.decodeFile(iconPath);
            Drawable tdr = null;
            if(buttonMeta==null||buttonMeta.isOfficial()){
                tdr =  getDrawable(s);
            }else {
                tdr =  new BitmapDrawable(FancyKeyApplication.getAppContext().getResources(), icon);
            }
            tdr.setColorFilter(ColorUtils.createTintFilter(hashHlColor));
            strongDrawableHashMap.put(getString(s),tdr);
        }
    }

    /**
     * Keeps the current alpha and takes only the RGB of val: a current 0x80FFFFFF with val
     * 0xFF00FF00 gives 0x8000FF00.
     */
    public void setFontColorValue(int val){
        setFontColor(Color.argb(Color.alpha(getFontColorValue()),Color.red(val),Color.green(val),Color.blue(val)));
    }
    public int[] getFontColorAlphaValueRange() {
        return new int[] { 0, 255 };
    }

    public int getFontColorAlphaValue() {
        return Color.alpha(getFontColorValue());
    }
    /**
     * Replaces only the alpha and keeps the current RGB; the extra refresh push falls inside the
     * same 400 ms window as the one setFontColor sends.
     */
    public void setFontColorAlphaValue(int val){
        setFontColor(Color.argb(val,Color.red(getFontColorValue()),Color.green(getFontColorValue()),Color.blue(getFontColorValue())));
        updateCustomSubject.onNext(1);
    }
    ////////////////////////// bar //////////////////////////
    public int getBarColorValue(){
        // The bar color is menuColor; a background load overwrites it.
        return  menuColor;
    }
    /**
     * Keeps the current bar alpha, derives the highlight color from the result, tints the menu
     * icons and notifies ThemeManager immediately, without debounce.
     */
    public void setBarColorValue(int val){
        menuColor = Color.argb(Color.alpha(menuColor),Color.red(val),Color.green(val),Color.blue(val));
        menuHighlightColor = ColorUtils.deriveMenuColor(menuColor,true);
        com.orhanobut.logger.Logger.e("setBarColorValue menuColor = "+ColorUtils.toHexColor(menuColor));
        updateIconTintColor(menuColor,menuHighlightColor);
        ThemeManager.getInstance().notifyListeners(context);
    }
    /**
     * Takes alpha and RGB from val as given, unlike setBarColorValue, which keeps the old alpha.
     */
    public void setBarColorWithAlphaValue(int val){
        menuColor = Color.argb(Color.alpha(val),Color.red(val),Color.green(val),Color.blue(val));
        menuHighlightColor = ColorUtils.deriveMenuColor(menuColor,true);
        com.orhanobut.logger.Logger.e("setBarColorWithAlphaValue menuColor = "+ColorUtils.toHexColor(menuColor));
        updateIconTintColor(menuColor,menuHighlightColor);
        ThemeManager.getInstance().notifyListeners(context);
    }
    /**
     * 修改菜单栏颜色并给图标染色，但不通知ThemeManager刷新
     */
    public void setBarColorWithoutUpdateValue(int val){
        menuColor = Color.argb(Color.alpha(menuColor),Color.red(val),Color.green(val),Color.blue(val));
        menuHighlightColor = ColorUtils.deriveMenuColor(menuColor,true);
        com.orhanobut.logger.Logger.e("setBarColorWithoutUpdateValue menuColor = "+ColorUtils.toHexColor(menuColor));
        updateIconTintColor(menuColor,menuHighlightColor);
    }
    public int[] getBarColorAlphaValueRange() {
        return new int[] { 0, 255 };
    }
    public int getBarColorAlphaValue() {
        return Color.alpha(menuColor) ;
    }
    /**
     * Changes only the alpha; the highlight color is derived again from the new color.
     */
    public void setBarColorAlphaValue(int val){
        menuColor = Color.argb(val,Color.red(menuColor),Color.green(menuColor),Color.blue(menuColor));
        menuHighlightColor = ColorUtils.deriveMenuColor(menuColor,true);
        com.orhanobut.logger.Logger.e("setBarColorAlphaValue menuColor = "+ColorUtils.toHexColor(menuColor));
        updateIconTintColor(menuColor,menuHighlightColor);
        ThemeManager.getInstance().notifyListeners(context);
    }
    ////////////////////////// tap effect //////////////////////////
    public int[] getTapEffectColorAlphaValueRange() {
        return new int[] { 0, 255 };
    }

    /**
     * Passes through getTapEffectColor from Theme, which reflects tap_effect_Color_Key.
     */
    public int getTapEffectColorValue() {
        return getTapEffectColor();
    }
    /**
     * Keeps the current alpha and takes RGB from val, stored as a decimal string: an alpha of 0xFF
     * with red 0xFF0000 gives 0xFFFF0000, stored as "-65536". No refresh event is pushed.
     */
    public void setTapEffectColorValue(int val){
        com.orhanobut.logger.Logger.e("setTapEffectColorValue color = "+val);
        int newColor  = Color.argb(Color.alpha(getTapEffectColor()),Color.red(val),Color.green(val),Color.blue(val));
        keyValues.put("tap_effect_Color_Key",String.valueOf(newColor));
    }
    ////////////////////////// swipe  //////////////////////////
    public int[] getSwipeColorAlphaValueRange() {
        return new int[] { 0, 255 };
    }

    /**
     * The swipe sliders act on the TrailStyle held by gestureConfig; it may be the instance cached
     * per name by setSwipe, so edits stay with that style.
     */
    public int getSwipeColorAlphaValue() {
        return getGestureConfig().getAlphaFrom();
    }
    public void  setSwipeColorAlphaValue(int val){
        getGestureConfig().setAlphaFrom( val);
    }


    public int getSwipeColorValue() {
        int color = getGestureConfig().getColor();
        return  Color.argb(getGestureConfig().getAlphaFrom(),Color.red(color),Color.green(color),Color.blue(color));
    }
    public void  setSwipeColorValue(int val){
        getGestureConfig().setColor(val);
    }


    /**
     * The upper bound is the current start alpha, so the slider cannot set an end alpha above the
     * start.
     */
    public int[] getSwipeAlphaGradientValueRange() {
        return new int[]{0,getGestureConfig().getAlphaFrom()};
    }
    public int getSwipeAlphaGradientValue(){
        return getGestureConfig().getAlphaTo() ;
    }
    public void setSwipeAlphaGradientValue(int val){
        getGestureConfig().setAlphaTo(val);
    }

    /**
     * Both bounds are pixel values for 1 dp and 30 dp; the distance is stored as a float and
     * truncated when read back.
     */
    public int[] getSwipeDotDistanceValueRange() {
        return new int[]{SystemUtils.dpToPx(1.0F),SystemUtils.dpToPx(30.0F)};
    }

    public int getSwipeDotDistanceValue() {
        return (int) getGestureConfig().getSampleDistance();
    }
    public void setSwipeDotDistanceValue(int val) {
        getGestureConfig().setSampleDistance((float) val);
    }


    ////////////////////////// save theme //////////////////////////

    private void save(String themeRootFolder, int keyboardWidth, int keyboardHeight, int imeHeight,boolean isPortrait) {

        // Writes one orientation folder, creating it with parents. Non-custom themes get only
        // theme.plist. Other themes first collect config keys, then either write drawn button
        // images or official assets and font-tinted icons for custom themes, or write the
        // background, the state-table icons and the buttons for new themes. theme.plist is written
        // last in each path.
        new File(themeRootFolder).mkdirs();

        // Only keyValues with the current sound name are stored; no images are written in this
        // mode.
        if (isOfficeThemeEditing) {
            Properties properties = new Properties();
            keyValues.put(KEY_THEME_SOUND, getSoundName());
            properties.putAll(keyValues);
            storePlist(properties, themeRootFolder);
        }else {
            Properties properties = new Properties();
            ///////////////////////////////////////// 1. config ////////////////////////////////////////
            if (!isCustomThemeEditing) {
                // New themes store bar colors derived from menuColor and the background name; a
                // custom theme keeps the values already in keyValues.
                keyValues.put("Predict_Text_Color_Key", ColorUtils.toHexColor(menuColor));
                keyValues.put("SegmentControl_Indicator_Color_Key", ColorUtils.toHexColor(menuHighlightColor));
                // Menu RGB with alpha 0x7f: 0xFF336699 is stored as "#7f336699".
                keyValues.put("SegmentControl_Bg_Color_Key", "#" + Integer.toHexString(Color.argb(0x7f, Color.red(menuColor),Color.green(menuColor),Color.blue(menuColor)))) ;
                // Menu RGB at alpha 0xb3, about 70% opacity: 0xFF336699 is stored as "#b3336699".
                keyValues.put("EmojiArt_Background_Color_Key", "#" + Integer.toHexString(Color.argb(0xb3, Color.red(menuColor),Color.green(menuColor),Color.blue(menuColor))));
                keyValues.put("MenuColor",ColorUtils.toHexColor(menuColor));
                keyValues.put("MenuHightlightColor",ColorUtils.toHexColor(menuHighlightColor));
                // The folder name decides the orientation; only a non-null meta writes kb_bg_name,
                // so a clipped photo leaves the old value.
                if (themeRootFolder.contains("android_portrait_")) {
                    if (backgroundMeta!=null) {
                        keyValues.put("kb_bg_name", backgroundMeta.name);
                    }
                }else{
                    if (backgroundLandscapeMeta!=null) {
                        keyValues.put("kb_bg_name", backgroundLandscapeMeta.name);
                    }
                }
            }
            // Common keys are refreshed in both branches, so theme.plist always records the
            // current sound, swipe, tap effect, button, font and size.
            keyValues.put(KEY_THEME_SOUND, getSoundName());
            keyValues.put(KEY_THEME_SWIPE, swipeMeta.name);
            keyValues.put(KEY_THEME_TAP_EFFECT, tapEffectMeta.name);
            keyValues.put("button_name", buttonMeta.name);
            keyValues.put("font_name", fontMeta.name);
            // Stored in the dp units that getFontSizeValue reports.
            keyValues.put("text_size",""+getFontSizeValue()) ;
            keyValues.put("font_type",""+fontAttribute.getFontType());
            keyValues.put("font_family",fontAttribute.getFontFamily()!=null?fontAttribute.getFontFamily():"");
            keyValues.put("font_style",""+fontAttribute.getFontStyle());
            keyValues.put("font_file",fontAttribute.getFontFileName()!=null?fontAttribute.getFontFileName():"");
            int focusColor = getMoreKeysViewFocusColor();
            keyValues.put("Long_Pressed_Selected_Color_Key", "#"  +Integer.toHexString(focusColor));
            if(isCustomThemeEditing) {
                if (!buttonMeta.isOfficial()) {
                    // Six images are written: common at 10, 15 and 20 percent width, space at 50
                    // percent under the kb_btn_space20 key, and function at 15 and 20 percent.
                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "common", 10);
                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "common", 15);
                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "common", 20);
                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "space", 50);

                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "function", 15);
                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "function", 20);
                } else {
                    // Official styles copy the style folder, tinted when a color is set, and then
                    // re-tint its icons with the text and menu colors.
                    saveOfficialButtonBackground(themeRootFolder,isPortrait);
                    saveOfficialButtonIcon(themeRootFolder);
                }
                // storePlist throws on failure, which makes save(String) return false.
                properties.putAll(keyValues);
                storePlist(properties, themeRootFolder);
                if (!buttonMeta.isOfficial()) {
                    int fontColor = fontAttribute.getTextColor();
                    // Icons marked 3 in ButtonStateTable are tinted with the text color from the
                    // template copies; official styles skip this because saveOfficialButtonIcon
                    // already tinted theirs.
                    for (Map.Entry<String, Integer> iconInfo : ButtonStateTable.stateTable.entrySet()) {
                        if (iconInfo.getValue() == 3) {
                            saveDrawableWithTintColor(fontColor, customTemplatePath + getString(iconInfo.getKey()), themeRootFolder + File.separator + getString(iconInfo.getKey()));
                        }
                    }
                }
            }else {
                ///////////////////////////////////////// 2. background ////////////////////////////////////////
                BitmapDrawable backgroundBitmapDrawable ;
                // Fails with a ClassCastException if the drawable is not a BitmapDrawable; the
                // background pipeline and chooseClipBackground always create BitmapDrawables.
                if (themeRootFolder.contains("android_portrait_")) {
                    backgroundBitmapDrawable = (BitmapDrawable) backgroundDrawable;
                } else {
                    backgroundBitmapDrawable = (BitmapDrawable) backgroundLandscapeDrawable;
                }
                int blurRadius = themeRootFolder.contains("android_portrait_")?backgroundBlur:backgroundLandscapeBlur;
                // The blurred copy is drawn with the orientation's alpha onto a new ARGB_8888
                // bitmap of the same size, so the alpha is baked into the saved PNG.
                BitmapDrawable backgroundBlurBitmapDrawable = getBlurredBackground(blurRadius, backgroundBitmapDrawable);
                Bitmap bg = Bitmap.createBitmap(backgroundBlurBitmapDrawable.getIntrinsicWidth(), backgroundBlurBitmapDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                if (bg != null) {
                    Canvas canvas = new Canvas(bg);
                    Paint paint = new Paint();
                    paint.setAlpha(themeRootFolder.contains("android_portrait_")?backgroundAlpha:backgroundLandscapeAlpha);
                    canvas.drawBitmap(backgroundBlurBitmapDrawable.getBitmap(), 0, 0, paint);
                }
                // createNewFile failures are logged, and the PNG write is still attempted.
                File bgImageFile = new File(themeRootFolder + File.separator + getString("kb_bg"));
                if (!bgImageFile.exists()) {
                    try {
                        bgImageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
                BitmapUtils.saveBitmapAsPng(bg,themeRootFolder + File.separator + getString("kb_bg"));
                ///////////////////////////////////////// 3. icon ////////////////////////////////////////
                //find a tint color
                Bitmap bitmap = backgroundBitmapDrawable.getBitmap();
                // The average color of the whole unblurred background, used for the state 2 icons
                // and the state 4 nine-patches.
                int hlColor = getTintColor(bitmap);

                int fontColor = fontAttribute.getTextColor();
                for (Map.Entry<String, Integer> iconInfo : ButtonStateTable.stateTable.entrySet()) {
                    // ButtonStateTable values pick the tint: 0 menu color, 1 menu highlight, 2
                    // average background color, 3 text color, 4 a nine-patch tinted with the
                    // average color; other values are skipped.
                    switch (iconInfo.getValue()) {
                        case 0:
                            saveDrawableWithTintColor(menuColor, customTemplatePath + getString(iconInfo.getKey()), themeRootFolder + File.separator + getString(iconInfo.getKey()));
                            break;
                        case 1:
                            saveDrawableWithTintColor(menuHighlightColor, customTemplatePath + getString(iconInfo.getKey()), themeRootFolder + File.separator + getString(iconInfo.getKey()));
                            break;
                        case 2:
                            saveDrawableWithTintColor(hlColor, customTemplatePath + getString(iconInfo.getKey()), themeRootFolder + File.separator + getString(iconInfo.getKey()));
                            break;
                        case 3:
                            saveDrawableWithTintColor(fontColor, customTemplatePath + getString(iconInfo.getKey()), themeRootFolder + File.separator + getString(iconInfo.getKey()));
                            break;
                        case 4:
                            // Nine-patch sources come from getResourcePath rather than the
                            // template folder.
                            saveNinePatchImage(hlColor, getResourcePath(getString(iconInfo.getKey())), themeRootFolder + File.separator + getString(iconInfo.getKey()));
                            break;
                        default:
                            continue;
                    }
                }
                ///////////////////////////////////////// 4. button ////////////////////////////////////////
                if (!buttonMeta.isOfficial()) {
                    // Same six button images as in the custom-theme branch, sized from this
                    // orientation's keyboard width and height.
                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "common", 10);
                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "common", 15);
                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "common", 20);
                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "space", 50);

                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "function", 15);
                    saveButtonBackground(themeRootFolder, keyboardWidth, keyboardHeight, "function", 20);
                }else {
                    saveOfficialButtonBackground(themeRootFolder,isPortrait);
                    saveOfficialButtonIcon(themeRootFolder);
                }
                properties.putAll(keyValues);
                storePlist(properties, themeRootFolder);
            }
        }



    }
    /**
     * Center crop clamped to the bitmap. A 1200×900 image for a 1080×700 keyboard gives x 60, y
     * 100 and a 1080×700 crop; an 800×600 image gives x and y 0 and the whole 800×600.
     */
    private Bitmap getClipBitmap(int keyboardWidth,int keyboardHeight ,Bitmap bitmap) {
        Bitmap backgroundBitmap;
        int x = (bitmap.getWidth() - keyboardWidth)/2;
        int y = (bitmap.getHeight() - keyboardHeight)/2;
        if (x<0){
            x=0;
        }
        if (y<0){
            y = 0;
        }
        if (keyboardWidth > bitmap.getWidth()){
            keyboardWidth = bitmap.getWidth();
        }
        if (keyboardHeight > bitmap.getHeight()){
            keyboardHeight = bitmap.getHeight();
        }
        backgroundBitmap = Bitmap.createBitmap(bitmap, x, y,
                keyboardWidth, keyboardHeight);
        return backgroundBitmap;
    }

    /**
     * The default is the focus color for white with alpha 0. Drawn styles with a bean use the fill
     * color and its fill alpha scaled to 0..255 instead.
     */
    private int getMoreKeysViewFocusColor(){
        int resultColor =ColorUtils.getFocusColor(-1,0);
        if (customThemeBean!=null&&!buttonMeta.isOfficial()) {
            int color = ColorUtils.parseColor(customThemeBean.getButtonBean().getBaseFillColor());
            int alpha = (int) (customThemeBean.getButtonBean().getBaseHueForFillColor()*255);
             resultColor = ColorUtils.getFocusColor(color, alpha);
        }
        return resultColor;
    }

    /**
     * Decodes rawPath, tints it and draws it into a bitmap before saving; rawPath and fullFilePath
     * may be the same file, as when official images are tinted in place.
     */
    private void saveDrawableWithTintColor(int hlColor, String rawPath, String fullFilePath) {
        Bitmap iconBitmap = BitmapFactory.decodeFile(rawPath);
        Drawable tdr = new BitmapDrawable(FancyKeyApplication.getAppContext().getResources(), iconBitmap);
        tdr.setColorFilter(ColorUtils.createTintFilter(hlColor));
        // 如果生成的大小是0 则使用原始iconBitmap保存
        int bitmapWidth= 0;
        int bitmapHeight = 0;
        // The hint popup keeps its intrinsic pixel size; other icons treat the intrinsic size as
        // dp and convert it to pixels before drawing.
        if (fullFilePath.endsWith(KB_HINT_POPUP_BG)){
            bitmapWidth = tdr.getIntrinsicWidth();
            bitmapHeight = tdr.getIntrinsicHeight();
        }else {
            bitmapWidth = SystemUtils.dpToPx((float) tdr.getIntrinsicWidth());
            bitmapHeight = SystemUtils.dpToPx((float) tdr.getIntrinsicHeight());
        }

        if (bitmapWidth!=0&&bitmapHeight!=0){
            Bitmap bg = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            if (bg != null) {
                Canvas canvas = new Canvas(bg);
                tdr.setBounds(0,0,bitmapWidth,bitmapHeight);
                tdr.draw(canvas);
                BitmapUtils.saveBitmapAsPng(bg, fullFilePath);
            }
        }else {
            BitmapUtils.saveBitmapAsPng(iconBitmap, fullFilePath);
        }



    }

    /**
     * The nine-patch is tinted by NinePatchUtils.tintNinePatch and written as PNG to fullFilePath,
     * which may equal rawPath.
     */
    private void saveNinePatchImage(int hlColor, String rawPath, String fullFilePath) {
        Bitmap ninePatchBitmap = BitmapFactory.decodeFile(rawPath);
        Bitmap ninePatchTintBitmap = NinePatchUtils.tintNinePatch(ninePatchBitmap,hlColor);
        BitmapUtils.saveBitmapAsPng(ninePatchTintBitmap, fullFilePath);
    }
    /**
     * Loads the kb_hint nine-patch from the theme resource path tinted with color; any exception
     * yields null, which the background pipeline stores as is.
     */
    private NinePatchDrawable tintNinePatchDrawable(String key,int color){
        String rawPath = getResourcePath(getString(key));
        NinePatchDrawable tdr = null ;
        try {
            tdr = NinePatchUtils.loadTintedNinePatchDrawable(context,rawPath,color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tdr;
    }
    private int getMenuColor(Bitmap bitmap, boolean isHighLight) {
        float menuBarHeightDp = 48.0F;
        int menuBarHeightPx = SystemUtils.dpToPx(menuBarHeightDp);
        int newColor = ColorUtils.getAverageColor(bitmap, 0,0,bitmap.getWidth(),menuBarHeightPx);
        return ColorUtils.deriveMenuColor(newColor,isHighLight);
    }

    /** Writes theme.plist; a failed write is logged and thrown, so the save reports failure. */
    private static void storePlist(Properties properties, String themeRootFolder) {
        FileOutputStream plistOut = null;
        try {
            plistOut = new FileOutputStream(themeRootFolder + File.separator + "theme.plist");
            properties.storeToXML(plistOut, null);
        } catch (Exception e) {
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(plistOut);
        }
    }

    /**
     * Averages every pixel of the bitmap, unlike the menu color, which samples only the top strip.
     */
    private int getTintColor(Bitmap bitmap){
        return  ColorUtils.getAverageColor(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight());
    }


    ////////////////////////////////////////////////////////////////////////////////
    public void saveButtonBackground(String themeFolder, int keyboardWidth, int keyboardHeight, String type, int widthRatio) {
        // Does nothing without a bean. Example: keyboardWidth 1080 with widthRatio 15 gives
        // 1080*15/100 = 162 px, and the height is a quarter of keyboardHeight. Normal and _pressed
        // images are written under the file names the key resolves to.
        if(customThemeBean!=null) {
            ButtonBean buttonBean = customThemeBean.getButtonBean();
            ButtonDrawer buttonBitmap = new ButtonDrawer(buttonBean,
                    keyboardWidth * widthRatio / 100,
                    keyboardHeight / 4);
            // A fresh drawer needs shape and inset applied and its paths rebuilt before render.
            buttonBitmap.setCornerLevel(getButtonShape());
            buttonBitmap.setInsetPercent(customThemeBean.getButtonSize());
            buttonBitmap.updatePaths();
            if (type.equals("function")) {
                buttonBitmap.render(true);
            } else {
                buttonBitmap.render(false);
            }

            // Gives keys such as kb_btn_common10 or kb_btn_function20; space always maps to
            // kb_btn_space20 whatever the width ratio.
            String btnKey = "kb_btn_" + type + widthRatio;
            if (type.equals("space")) {
                btnKey = "kb_btn_" + type + "20";
            }
            BitmapUtils.saveBitmapAsPng(buttonBitmap.getBitmap(false), themeFolder + File.separator + getString(btnKey));
            BitmapUtils.saveBitmapAsPng(buttonBitmap.getBitmap(true), themeFolder + File.separator + getString(btnKey + "_pressed"));
        }
    }

    /**
     * New themes get the "custom_" prefix and keep it as their name, so "ocean" is saved in
     * custom_ocean with android_portrait_custom_ocean and android_landscape_custom_ocean inside.
     * Any exception returns false, and for a new theme it first deletes the whole folder.
     */
    public boolean save(String themeName) {
        if (!(isCustomThemeEditing||isOfficeThemeEditing))
        this.themeName = "custom_" + themeName;
        String themeRootFolder = ThemeManager.getInstance().getThemesDirectory() + File.separator + this.themeName;
        com.orhanobut.logger.Logger.e("saveTheme themeRootFolder = "+themeRootFolder);
        try {
            //保存竖屏
            if (isOfficeThemeEditing){
                // Non-custom themes save both orientations, the swipe folder and the sound folder
                // only.
                save(themeRootFolder + File.separator + "android_portrait_" + this.themeName, keyboardWidth, keyboardHeight, imeHeight,true);
                //保存横屏
                save(themeRootFolder + File.separator + "android_landscape_" + this.themeName, keyboardWidthLandscape, keyboardHeightLandscape, imeHeightLandscape,false);

                saveGestureConfig(themeRootFolder);
                saveSoundFile(themeRootFolder);
            }else{
                com.orhanobut.logger.Logger.e("saveTheme 竖屏开始 ");
                save(themeRootFolder + File.separator + "android_portrait_" + this.themeName, keyboardWidth, keyboardHeight, imeHeight,true);

                com.orhanobut.logger.Logger.e("saveTheme 竖屏完成 ");
                //保存横屏
                save(themeRootFolder + File.separator + "android_landscape_" + this.themeName, keyboardWidthLandscape, keyboardHeightLandscape, imeHeightLandscape,false);
                com.orhanobut.logger.Logger.e("saveTheme 横竖屏完成 ");

                if (!isOfficeThemeEditing) {
                    // The preview image and the bean JSON are written only outside non-custom
                    // editing; the JSON path matches the one the constructor reads.
                    saveKeyboardPreview(themeRootFolder);
                    saveCustomThemeBean(themeRootFolder);
                }
                // Side folders are written after both orientations, so a failure in an orientation
                // skips them.
                saveGestureConfig(themeRootFolder);
                saveSoundFile(themeRootFolder);
                saveFontFile(themeRootFolder);
                saveTapEffectFile(themeRootFolder);

            }
              } catch (Exception e) {
            // Only a brand-new theme's folder is removed on failure; existing custom and
            // non-custom themes keep what was written.
            if (!isOfficeThemeEditing) {
                if (!(isCustomThemeEditing)) {
                    FileUtils.deleteQuietly(new File(themeRootFolder));
                }

            }
            Crashlytics.logException(e);
            com.orhanobut.logger.Logger.e("save fail e ="+e.toString());
            return false;
        }

        return true;
    }

    /**
     * The existing swipe folder is renamed to swipe_ as a backup, the source style folder is
     * copied in without its .txt files, and the current config is written as
     * <themeName>_swipe.txt. The backup is deleted on success and renamed back on any exception.
     */
    private void saveGestureConfig(String themeRootFolder) {
        String gesturePath = getGestureConfig().getSourcePath();
        String gestureConfigFolder = themeRootFolder + File.separator + "swipe";
        try {
            if (new File(gestureConfigFolder).exists()) {
                new File(gestureConfigFolder).renameTo(new File(gestureConfigFolder + "_"));
            } else {
                new File(gestureConfigFolder).mkdir();
            }


            if (gesturePath != null) {
                FileUtils.copyDirectory(new File(gesturePath), new File(gestureConfigFolder));
                // Copied .txt files are removed so the only config in the folder is the one
                // written below.
                for (File file : new File(gestureConfigFolder).listFiles()) {
                    if (file.getName().endsWith(".txt")) {
                        file.delete();
                    }
                }
            }

            gestureConfig.saveToFile(gestureConfigFolder + File.separator + themeName + "_" + "swipe.txt");
            FileUtils.deleteDirectory(new File(gestureConfigFolder + "_"));
        } catch (Exception e) {
            new File(gestureConfigFolder + "_").renameTo(new File(gestureConfigFolder));
        }
    }


    /**
     * Official styles store the meta's ButtonBean and color-item flag; the menu color is always
     * refreshed. Write failures become a RuntimeException so save(String) reports false.
     */
    private void saveCustomThemeBean(String themeRootFolder){
        if (customThemeBean!=null) {
            String jsonFile = themeRootFolder + File.separator + themeName + ".json";
            if (buttonMeta.isOfficial()){
                customThemeBean.setButtonBean(buttonMeta.getButtonBean());
                customThemeBean.setHasColorItem(buttonMeta.isOfficialButtonHasColorItem());
            }
            customThemeBean.setMenuColor(menuColor);
            try {
                FileUtils.writeStringToFile(new File(jsonFile), new Gson().toJson(customThemeBean),"UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    public void setKeyboardPreviewBitmap(Bitmap bitmap){
        this.previewBitmap =bitmap;
    }

    /**
     * Writes only when a preview bitmap was set. It also deletes the shared-preview PNG for this
     * theme name under the app's external sharePreview folder.
     */
    private void saveKeyboardPreview(String themeOfficialFolder) {
        //If have previewBitmap Object,update the preview.jpg
        if(previewBitmap!=null){

            File theme = new File(themeOfficialFolder);
            if(!theme.exists()) theme.mkdir();

            File oldPreview = new File(FancyKeyApplication.getAppContext().getExternalFilesDir("sharePreview") + File.separator + this.themeName+ "_preview_share"+".png");
            FileUtils.deleteQuietly(oldPreview);
            BitmapUtils.saveBitmapAsPng(previewBitmap,themeOfficialFolder + File.separator + KEYBOARD_PREVIEW_IMAGE_NAME);
        }
    }


    /**
     * The default and silent sounds leave an empty sound folder. Other sounds replace the folder's
     * contents only when the SoundManager folder lists at least one file; IOExceptions are only
     * printed.
     */
    protected void saveSoundFile(String themeRootFolder) {
        String soundFolder = themeRootFolder + File.separator + "sound";
        File soundFolderFile = new File(soundFolder);
        if(!soundFolderFile.exists()) soundFolderFile.mkdir();
        if (getSoundName().equals("default") || getSoundName().equals("silent")) {
            try {
                FileUtils.cleanDirectory(soundFolderFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File tempFile = SoundManager.getInstance().getSoundDir(getSoundName());
            if (tempFile.listFiles() != null && tempFile.listFiles().length != 0) {
                try {
                    FileUtils.cleanDirectory(soundFolderFile);
                    FileUtils.copyDirectory(tempFile,soundFolderFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * A null font file name becomes the empty string; the folder is emptied and the single current
     * font copied only when FontManager's file exists.
     */
    protected void saveFontFile(String themeRootFolder){
        String fontFolder = themeRootFolder + File.separator + "font";
        File fontFolderFile = new File(fontFolder);
        if(!fontFolderFile.exists()) fontFolderFile.mkdir();

        String currentUsedFontFileName = fontAttribute.getFontFileName()==null?"":fontAttribute.getFontFileName();
        File currentUsedFontFile = FontManager.getInstance().getFontFile(currentUsedFontFileName);
        if (currentUsedFontFile.exists()){
            try {
                FileUtils.cleanDirectory(fontFolderFile);
                FileUtils.copyFileToDirectory(currentUsedFontFile,fontFolderFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * A null effect name leaves the folder as it is; an empty or missing effect folder also leaves
     * the old files in place.
     */
    protected void saveTapEffectFile(String themeRootFolder){
        String tapFxFolder = themeRootFolder + File.separator + "tapFx";
        File tapFxFolderFile = new File(tapFxFolder);
        if(!tapFxFolderFile.exists()) tapFxFolderFile.mkdir();
        if (getTapEffectName() == null) {
        } else {
            File tempFile = EffectManager.getInstance().getEffectDir(getTapEffectName());
            if (tempFile.listFiles() != null && tempFile.listFiles().length != 0) {
                try {
                    FileUtils.cleanDirectory(tapFxFolderFile);
                    FileUtils.copyDirectory(tempFile,tapFxFolderFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * getBtnBackgroundName may return null, and then this returns null so the caller falls back to
     * Theme.
     */
    private Drawable getOfficalButtonBackground(Key key ,boolean isPortrait) {
        Drawable drawable = null;
        if (buttonMeta.isOfficial()){

            StringBuilder buttonBackgroundImage = getBtnBackgroundName(key,isPortrait);
            if (buttonBackgroundImage!=null) {
                drawable = getOfficialButtonDrawable(buttonBackgroundImage.toString());
            }
        }
        return drawable;
    }

    private Drawable getOfficalButtonBackground(Key key ,boolean isPortrait,float scale) {
        Drawable drawable = null;
        if (buttonMeta.isOfficial()){

            StringBuilder buttonBackgroundImage = getBtnBackgroundName(key,isPortrait);
            if (buttonBackgroundImage!=null) {
                drawable = getOfficialButtonDrawable(buttonBackgroundImage.toString(),scale);
            }
        }
        return drawable;
    }

    /**
     * val is a key resolved to a file name through getString. A cached drawable is reused;
     * otherwise the image is loaded from the style's portrait folder as a NinePatchDrawable when
     * it carries a nine-patch chunk, else as a BitmapDrawable. Returns null when no image loads.
     */
    public Drawable getOfficialButtonDrawable(String val){
        Drawable backgroundDrawable = null;
        String name = getString(val);
        if (name!=null) {
            if (officalButtonBackgroundDrawables.get(name) != null) {
                backgroundDrawable = officalButtonBackgroundDrawables.get(name);
            }
            if (backgroundDrawable == null) {
                String bgImageFolderName = ButtonStyleManager.getInstance().getButtonsDirectory() + File.separator + buttonMeta.getName()+ File.separator
                        + "android_portrait_" + buttonMeta.getName();
                File bgImagelFolder = new File(bgImageFolderName);
                if ((!bgImagelFolder.exists())) {
                    super.getDrawable(name);
                }
                Bitmap backgroundBitmap = loadBitmap(name, true, bgImageFolderName);
                if (backgroundBitmap==null&&TextUtils.equals(name,"kb_btn_com mon20_pressed.png")){
                    backgroundBitmap = loadBitmap("kb_btn_common20_pressed.png",true,bgImageFolderName);
                    name = "kb_btn_common20_pressed.png";
                }
                if (backgroundBitmap == null) {
                    return null;
                }
                byte[] chunk = backgroundBitmap.getNinePatchChunk();
                boolean result = NinePatch.isNinePatchChunk(chunk);
                if (result) {
                    Rect padding = new Rect();
                    NinePatchUtils.readPaddingFromChunk(chunk,padding);
                    backgroundDrawable = new NinePatchDrawable(context.getResources(), backgroundBitmap, backgroundBitmap.getNinePatchChunk(), padding, null);
                } else {
                    backgroundDrawable = (Drawable) new BitmapDrawable(context.getResources(), backgroundBitmap);
                }
                // Icon keys are never cached here; the switch methods pin them in the strong cache
                // instead.
                if ((!officialButtonIcon.contains(val))){
                    officalButtonBackgroundDrawables.put(name, backgroundDrawable);
                }
            }

            if (backgroundDrawable!=null) {
                // The tint is applied on every call, also to cached instances, using the bean's
                // official color; the hint popup is tinted although it is an icon key.
                if (customThemeBean.getOfficialBtnBackgroundColor()!=0&&(!officialButtonIcon.contains(val)||TextUtils.equals(val,"kb_hint_popup_bg")))
                backgroundDrawable.setColorFilter(ColorUtils.createTintFilter(customThemeBean.getOfficialBtnBackgroundColor()));
            }
        }
        return backgroundDrawable;
    }

    /**
     * Scale 1 uses the portrait cache and folder. Any other scale uses the landscape cache and
     * folder and scales the image: 200×150 at 0.8 becomes 160×120, without filtering.
     */
    public Drawable getOfficialButtonDrawable(String val,float scale){
        Drawable backgroundDrawable = null;
        String name = getString(val);
        if (name!=null) {
            if (officalButtonBackgroundDrawables.get(name) != null) {
                backgroundDrawable = officalButtonBackgroundDrawables.get(name);
            }
            // The portrait lookup above is discarded for non-1 scales, so the two sizes never
            // share a drawable.
            if (scale!=1){
                if (officalButtonLandscapeBackgroundDrawables.get(name) != null) {
                    backgroundDrawable = officalButtonLandscapeBackgroundDrawables.get(name);
                } else {
                    backgroundDrawable = null;
                }
            }
            if (backgroundDrawable == null) {
                String bgImageFolderName = ButtonStyleManager.getInstance().getButtonsDirectory() + File.separator + buttonMeta.getName()+ File.separator
                        + (scale==1?"android_portrait_":"android_landscape_") + buttonMeta.getName();
                File bgImagelFolder = new File(bgImageFolderName);
                if ((!bgImagelFolder.exists())) {
                    super.getDrawable(name,scale);
                }
                Bitmap backgroundBitmap = loadBitmap(name, true, bgImageFolderName);
                if (backgroundBitmap==null&&TextUtils.equals(name,"kb_btn_com mon20_pressed.png")){
                    backgroundBitmap = loadBitmap("kb_btn_common20_pressed.png",true,bgImageFolderName);
                    name = "kb_btn_common20_pressed.png";
                }
                if (scale!=1&&backgroundBitmap!=null&&backgroundBitmap.getWidth()>0&&backgroundBitmap.getHeight()>0){
                    backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, (int) (backgroundBitmap.getWidth()*scale),(int)(backgroundBitmap.getHeight()*scale),false);
                }
                if (backgroundBitmap == null) {
                    return null;
                }
                byte[] chunk = backgroundBitmap.getNinePatchChunk();
                boolean result = NinePatch.isNinePatchChunk(chunk);
                if (result) {
                    Rect padding = new Rect();
                    NinePatchUtils.readPaddingFromChunk(chunk,padding);
                    backgroundDrawable = new NinePatchDrawable(context.getResources(), backgroundBitmap, backgroundBitmap.getNinePatchChunk(), padding, null);
                } else {
                    backgroundDrawable = (Drawable) new BitmapDrawable(context.getResources(), backgroundBitmap);
                }
                if (scale==1){
                    if ((!officialButtonIcon.contains(val))){
                        officalButtonBackgroundDrawables.put(name, backgroundDrawable);
                    }
                }else {
                    if ((!officialButtonIcon.contains(val))){
                        officalButtonLandscapeBackgroundDrawables.put(name, backgroundDrawable);
                        com.orhanobut.logger.Logger.e("officalButtonLandscapeBackgroundDrawables put");
                    }
                }
            }

            if (backgroundDrawable!=null) {
                // In this form icon keys, including the hint popup, are not tinted.
                if (customThemeBean.getOfficialBtnBackgroundColor()!=0&&!officialButtonIcon.contains(val))
                    backgroundDrawable.setColorFilter(ColorUtils.createTintFilter(customThemeBean.getOfficialBtnBackgroundColor()));
            }
        }
        return backgroundDrawable;
    }

    /**
     * Copies the style's folder for this orientation into a cache folder named after the style and
     * the current time. It is tinted there when the bean has an official color, copied into the
     * theme folder and deleted. IOExceptions are logged, not thrown.
     */
    private void saveOfficialButtonBackground(String themeRootFolder, boolean isPortrait) {
        String orginalBtnPath = ButtonStyleManager.getInstance().getButtonsDirectory() + File.separator + buttonMeta.getName()+ File.separator
                +(isPortrait?"android_portrait_" + buttonMeta.getName():"android_landscape_" + buttonMeta.getName());

        File orginalBtnPathFolder = new File(orginalBtnPath);
        File newOfficialBtnFolder = new File(FancyKeyApplication.getAppContext().getCacheDir()+File.separator+buttonMeta.getName()+System.currentTimeMillis());
        newOfficialBtnFolder.mkdir();
        if (orginalBtnPathFolder.exists()){
            try {
                FileUtils.copyDirectory(orginalBtnPathFolder, newOfficialBtnFolder);
                if (customThemeBean.getOfficialBtnBackgroundColor()!=0)
                saveOfficalButtonBackgroundWithColor(newOfficialBtnFolder.getAbsolutePath(), customThemeBean.getOfficialBtnBackgroundColor());

                FileUtils.copyDirectory(newOfficialBtnFolder, new File(themeRootFolder));
                FileUtils.deleteDirectory(newOfficialBtnFolder);
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

    }

    /**
     * Tints the PNG files in btnPath in place: the five shift and delete icons and non-PNG files
     * are skipped, the space images are tinted as nine-patches with the bean's color, and all
     * other files get color.
     */
    private void saveOfficalButtonBackgroundWithColor(String btnPath, int color) {
        List<String> ingnoreRemoveFileNames = new ArrayList<>();
        ingnoreRemoveFileNames.add(getString("kb_btnimage_delete"));
        ingnoreRemoveFileNames.add(getString("kb_btnimage_capslock"));
        ingnoreRemoveFileNames.add(getString("kb_btnimage_capslock_pressed"));
        ingnoreRemoveFileNames.add(getString("kb_btnimage_delete_pressed"));
        ingnoreRemoveFileNames.add(getString("kb_btnimage_capslocktap"));
        File orignalPngFiles = new File(btnPath);
        if (orignalPngFiles.exists()){
            File[] pngFiles = orignalPngFiles.listFiles();
            if ((pngFiles!=null&&pngFiles.length>0)){
                for (int i = 0; i < pngFiles.length; i++) {
                    if (ingnoreRemoveFileNames.contains(pngFiles[i].getName())){
                        continue;
                    }
                    if (!pngFiles[i].getName().endsWith(".png")){
                        continue;
                    }
                    if (TextUtils.equals(pngFiles[i].getName(),getString("kb_btn_space20"))||TextUtils.equals(pngFiles[i].getName(),getString("kb_btn_space20_pressed"))){
                        saveNinePatchImage(customThemeBean.getOfficialBtnBackgroundColor(),pngFiles[i].getAbsolutePath(),pngFiles[i].getAbsolutePath());
                        continue;
                    }
                    saveDrawableWithTintColor(color,pngFiles[i].getAbsolutePath(),pngFiles[i].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Reads the icons that saveOfficialButtonBackground copied into the folder and overwrites
     * them: delete and shift icons in the text color, pressed delete and shift-tap in the
     * MenuColor key's color.
     */
    private void saveOfficialButtonIcon(String themeRootFolder) {

        for (String s : new String[] {  "kb_btnimage_delete",
                "kb_btnimage_capslock","kb_btnimage_capslock_pressed"}) {
            saveDrawableWithTintColor(fontAttribute.getTextColor(), themeRootFolder + File.separator + getString(s), themeRootFolder + File.separator + keyValues.get(s));
        }
        for (String s : new String[] {  "kb_btnimage_delete_pressed","kb_btnimage_capslocktap"}) {
            saveDrawableWithTintColor(getColor("MenuColor"), themeRootFolder + File.separator + getString(s), themeRootFolder + File.separator + keyValues.get(s));
        }
    }

    /**
     * Removes official icons from both drawable caches so later lookups load the theme's own
     * images.
     */
    private void switchOfficialButtonIconToNormal() {
        for (String icon : officialButtonIcon) {
            String name = getString(icon);
            if (strongDrawableHashMap.containsKey(name)){
                strongDrawableHashMap.remove(name);
            }
            if (drawableHashMap.containsKey(name)){
                drawableHashMap.remove(name);
            }
        }
    }

    /**
     * Removes the old entries, then pins each official icon that loads; icons that fail to load
     * stay uncached and are loaded again on the next lookup.
     */
    private void switchNormalIconToOfficailButtonIcon() {
        for (String icon : officialButtonIcon) {
            String name = getString(icon);
            if (strongDrawableHashMap.containsKey(name)){
                strongDrawableHashMap.remove(name);
            }
            if (drawableHashMap.containsKey(name)){
                drawableHashMap.remove(name);
            }
            Drawable officialIconDrawable = getOfficialButtonDrawable(icon);
            if (officialIconDrawable!=null)
            strongDrawableHashMap.put(name,officialIconDrawable);
        }
    }

    /**
     * Base of the pipeline events; subclass constructors set portrait, which picks the orientation
     * the event applies to.
     */
    private class PortraitLandscapeData{
        protected boolean portrait;

        public boolean isPortrait() {
            return portrait;
        }

        @Override
        public String toString() {
            return "PortraitLandscapeData{" +
                    "isPortrait=" + portrait +
                    '}';
        }
    }

    private class AlphaBlurValue extends PortraitLandscapeData{
        /**
         * An alpha from 0 to 255 in the alpha pipeline and a blur radius in the blur pipeline,
         * although the blur pipeline reads the field instead.
         */
        private int value;

        public AlphaBlurValue(int value, boolean portrait) {
            this.value = value;
            this.portrait = portrait;
        }

        @Override
        public String toString() {
            return "AlphaBlurValue{" +
                    "value=" + value +
                    ", isPortrait=" + portrait +
                    '}';
        }
    }
    /**
     * Result of the blur map step, carrying the blurred drawable to the main thread.
     */
    private class DrawableValue extends PortraitLandscapeData{
        private Drawable drawable;

        public DrawableValue(Drawable drawable, boolean portrait) {
            this.drawable = drawable;
            this.portrait = portrait;
        }



        @Override
        public String toString() {
            return "DrawableValue{" +
                    "drawable=" + drawable +
                    ", isPortrait=" + portrait +
                    '}';
        }
    }

    private class ImageFilePath extends PortraitLandscapeData{
        /**
         * Forwarded from backgroundSourceImageFile; it can be null for clipped photos, where the
         * loader uses the photo bitmap instead.
         */
        private String filePath;

        public ImageFilePath(String filePath, boolean portrait) {
            this.filePath = filePath;
            this.portrait = portrait;
        }

        @Override
        public String toString() {
            return "ImageFilePath{" +
                    "filePath='" + filePath + '\'' +
                    ", isPortrait=" + portrait +
                    '}';
        }
    }
}
