/*
 * Holds metadata for one theme, built from a Parse record by fromParseObject, and derives remote
 * and local image locations from it. Two JSON string columns, extraInfo and categoryInfo, are
 * decoded with Gson into font, sound, effect and tag fields. A failure in either makes the factory
 * return null rather than a partly filled object. name and createdAt are inherited from
 * ResourceModel.
 */
package com.prilanor.fancykey.themes;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.parse.ParseObject;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.orm.ResourceModel;
import com.prilanor.fancykey.util.SystemUtils;

import java.io.File;
import java.util.Map;

public class ThemeMeta extends ResourceModel {
    String packageSize;

    String previewURL;
    String themeTitle;  // title to show on UI
    String packageURL;
    /**
     * fromParseObject does not set this field; setIconURL can.
     */
    String iconURL;

    String fontName;
    String soundName;
    String tapEffect;
    String swipeEffect;
    String backgroundEffect;

    int minVersionRequired;     // required fancykey version
    boolean themeInCarousel;

    String themeApp;
    boolean newTag;
    boolean hotTag;
    String category;


    public static ThemeMeta fromParseObject(ParseObject obj) {
        ThemeMeta meta = new ThemeMeta();
        meta.previewURL = obj.getString("previewUrl");
        meta.name = obj.getString("themeName");
        meta.themeTitle = obj.getString("displayName");
        meta.packageURL = obj.getString("packageUrl");
        meta.packageSize = obj.getString("packageSize");
        meta.themeApp = obj.getString("themeApp");
        meta.minVersionRequired = obj.getInt("availableVersion");
        meta.themeInCarousel = obj.getBoolean("themeInCarousel");
        meta.createdAt = obj.getDate("createdAt");

        //more info
        String moreInfo = obj.getString("extraInfo");
        // Gson returns null for a null extraInfo, so a record without it throws on the first get
        // and the method returns null. Values are cast to String, so a JSON number or boolean in
        // the map also throws here.
        try {
            Gson gson = new Gson();
            Map<String, String> moreInfoMap = gson.fromJson(moreInfo, Map.class);
            meta.fontName = moreInfoMap.get("fontName");
            meta.soundName = moreInfoMap.get("soundName");
            meta.tapEffect = moreInfoMap.get("tapFxName");
            meta.swipeEffect = moreInfoMap.get("swipeName");
            meta.backgroundEffect = moreInfoMap.get("bgFxName");
        } catch (Exception e) {
            return null;
        }
        // categoryInfo is optional: without it, newTag and hotTag stay false and category stays
        // null.
        if (obj.has("categoryInfo")) {
            String categoryInfoStr = obj.getString("categoryInfo");
            try {
                Gson gson = new Gson();
                Map<String, String> categoryInfoMap = gson.fromJson(categoryInfoStr, Map.class);
                // Boolean.valueOf is true only for the string "true", in any letter case, and a
                // missing key gives false. A JSON boolean rather than a string fails the String
                // cast, and the method returns null.
                meta.newTag = Boolean.valueOf(categoryInfoMap.get("newTag"));
                meta.hotTag = Boolean.valueOf(categoryInfoMap.get("hotTag"));
                meta.category = categoryInfoMap.get("category");
            } catch (Exception e) {
                return null;
            }
        }


        return meta;
    }

    public String getBannerURL() {
        // Rewrites the preview path into a density-specific banner path:
        // ".../themes/preview/theme_preview_neon.jpg" becomes ".../banner/<density>/neon.jpg",
        // with the density name from SystemUtils. previewURL must be non-null.
        return previewURL.replace("themes/preview/theme_preview_", "banner/" + SystemUtils.getDensityName(FancyKeyApplication.getAppContext()) + "/");
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public String getLocalPreviewURL() {
        String previewURL = ThemeManager.getInstance().getThemesDirectory()
                + File.separator + name + File.separator + "preview.jpg";
        if(!new File(previewURL).exists()){
            return null;
        }
        return "file://" + previewURL;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getThemeTitle() {
        return themeTitle;
    }

    public String getPackageURL() {
        return packageURL;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public int getMinVersionRequired() {
        return minVersionRequired;
    }

    public boolean isThemeInCarousel() {
        return themeInCarousel;
    }

    public String getFontName() {
        return fontName;
    }

    public String getSoundName() {
        return soundName;
    }

    public String getTapEffect() {
        return tapEffect;
    }

    public String getSwipeEffect() {
        return swipeEffect;
    }

    public String getBackgroundEffect() {
        return backgroundEffect;
    }


    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setThemeTitle(String themeTitle) {
        this.themeTitle = themeTitle;
    }

    public void setPackageURL(String packageURL) {
        this.packageURL = packageURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public void setMinVersionRequired(int minVersionRequired) {
        this.minVersionRequired = minVersionRequired;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public void setTapEffect(String tapEffect) {
        this.tapEffect = tapEffect;
    }

    public void setSwipeEffect(String swipeEffect) {
        this.swipeEffect = swipeEffect;
    }

    public void setBackgroundEffect(String backgroundEffect) {
        this.backgroundEffect = backgroundEffect;
    }

    public boolean isDefault() {
        // Compares with the default_theme string resource, so the check follows the current
        // resource value rather than a constant in code.
        return TextUtils.equals(name, FancyKeyApplication.getAppContext().getResources().getString(R.string.default_theme));
    }




    /**
     * Returns the themeApp column read in fromParseObject.
     */
    public String getThemePackageName() {
        return themeApp;
    }

    public boolean hasHotTag() {
        return hotTag;
    }

    public boolean hasNewTag() {
        return newTag;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
