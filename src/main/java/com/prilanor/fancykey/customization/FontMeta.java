/*
 * Describes a font resource. The no-argument constructor yields a built-in font named
 * "larabieb.ttf" with family sans-serif. The other constructor and fromParseObject fill the name,
 * preview icon, download URL and display name from arguments or a Parse record. Every font file
 * lives in one shared directory from FontManager, is downloaded under its own name rather than as
 * a zip, and counts as present only when non-empty. Color, size and press color are plain settings
 * that start at zero.
 */
package com.prilanor.fancykey.customization;

import android.graphics.Typeface;

import com.parse.ParseObject;
import com.prilanor.fancykey.cloud.CloudMetaLoader;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class FontMeta extends MetaData<FontMeta> implements Serializable {
    private String fontFamily;
    /**
     * Every construction path in this class sets it to 1.
     */
    private int fontType;
    private int fontStyle;
    private int fontPressColor;//the text color when pressed
    private int fontSize;
    private int fontColor;

    /**
     * Built-in font: downloadURL is empty and displayName stays null.
     */
    public FontMeta() {
        name = "larabieb.ttf";
        iconURL = "res:///2130837651";
        fontStyle = Typeface.NORMAL;
        fontFamily = "sans-serif";
        fontType = 1;
        downloadURL = "";
    }

    /**
     * fontFamily is not set here and stays null, unlike in the no-argument constructor.
     */
    public FontMeta(String fontName, String iconURL, String fontUrl, String displayName) {
        this.name = fontName;
        this.iconURL = iconURL;
        this.downloadURL = fontUrl;
        this.displayName = displayName;
        fontStyle = Typeface.NORMAL;
        fontType = 1;
    }

    /**
     * Starting from the no-argument constructor keeps fontFamily as "sans-serif"; the Parse keys
     * then replace the name, icon, download URL and display name.
     */
    public static FontMeta fromParseObject(ParseObject parseObject) {
        FontMeta fontMeta = new FontMeta();
        fontMeta.fontType = 1;
        fontMeta.fontStyle = Typeface.NORMAL;
        fontMeta.name = parseObject.getString("fontName");
        fontMeta.iconURL = parseObject.getString("previewUrl");
        fontMeta.downloadURL = parseObject.getString("downloadUrl");
        fontMeta.displayName = parseObject.getString("displayName");
        return fontMeta;
    }

    @Override
    public String getResourceDir() {
        // One directory is returned for all fonts, whatever the name.
        return FontManager.getInstance().getFontsDirectory();
    }

    @Override
    public boolean exists() {
        File fontFile = FontManager.getInstance().getFontFile(name);
        // A zero-length file counts as absent.
        return fontFile.exists() && fontFile.length() > 0L;
    }

    @Override
    void fetch(CloudMetaLoader.LoadCallback<FontMeta> callback) {
        CloudMetaLoader.getInstance().loadFonts(callback);
    }

    @Override
    int getUpdateInterval() {
        return 7200000;
    }

    @Override
    public String getDownloadName() {
        return getName();
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    /**
     * Resolves to the font directory, a separator and the name, e.g. <fonts dir>/larabieb.ttf for
     * the built-in font.
     */
    public String getFontFile() {
        return getResourceFilePath();
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontPressColor() {
        return fontPressColor;
    }

    public void setFontPressColor(int fontPressColor) {
        this.fontPressColor = fontPressColor;
    }

    @Override
    public List<FontMeta> getDefaultRes() {
        return FontManager.getInstance().getDefaultFonts();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FontMeta) {
            return ((FontMeta) o).getName().equals(getName());
        } else {
            return false;
        }
    }
}
