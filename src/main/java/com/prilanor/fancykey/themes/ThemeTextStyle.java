/*
 * Builds the key text appearance for a theme in the constructor from Theme values: typeface, pixel
 * text sizes, colors, shadow colors and font offsets. applyFont and setTextSize later replace the
 * typeface or sizes in place, and the getters give renderers the current values. Shadow colors are
 * derived from the text colors only in the constructor, so setTextColor and setPressedTextColor
 * leave them as they were.
 */
package com.prilanor.fancykey.themes;

import android.graphics.Typeface;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.ColorUtils;
import com.prilanor.fancykey.util.SystemUtils;

import java.io.File;

public class ThemeTextStyle {
    private int pressedTextColor;
    private int textShadowColor;
    private int pressedTextShadowColor;
    private int fontType;
    private String fontFamily;
    private int fontStyle;
    private String fontFile;
    private int fontOffsetX;
    private int fontOffsetY;
    private Typeface typeface;
    private int textSize;
    private int compactTextSize;
    private int halfTextSize;
    private int textColor;

    public ThemeTextStyle(Theme theme) {
        this.fontType = theme.getInt("font_type", 0);
        fontFamily = theme.getString("font_family", "");
        fontStyle = theme.getInt("font_style", 0);
        fontFile = theme.getString("font_file");
        // Offsets are stored in pixels here, while applyFont stores its dx and dy exactly as
        // passed.
        fontOffsetX = SystemUtils.dpToPx(theme.getInt("font_offset_x", 0));
        fontOffsetY = SystemUtils.dpToPx(theme.getInt("font_offset_y", 0));

        textColor = theme.getColor("Text_Color_Key");
        pressedTextColor = theme.getColor("Text_Pressed_Color_Key");
        textShadowColor = ColorUtils.scaleAlpha(textColor, 0.8f);
        pressedTextShadowColor = ColorUtils.scaleAlpha(pressedTextColor, 0.8f);

        if(fontFile != null){
            // Keeps only the last path segment, so "fonts/neon.ttf" becomes "neon.ttf", which
            // theme.getFontFile then resolves.
            final int index = fontFile.lastIndexOf("/");
            if(index != -1) {
                fontFile = fontFile.substring(index + 1);
            }
        }

        // Type 0 uses a system family. Any other type loads the file; if loading throws, the
        // exception is logged to Crashlytics and the family is used instead.
        if(fontType == 0){
            typeface = Typeface.create(fontFamily, fontStyle);
        }else{
            try{
                typeface = Typeface.create(Typeface.createFromFile(theme.getFontFile(fontFile)), fontStyle);
            }catch(Exception e){
                Crashlytics.logException(e);
                typeface = Typeface.create(fontFamily, fontStyle);
            }
        }

        int padding = 0;

        // The default is 22 dp; with padding at 0 the subtraction changes nothing.
        int tempTextSize = theme.getInt("text_size", 22);
        tempTextSize = SystemUtils.dpToPx(tempTextSize) - padding;
        // the resize type is read but currently has no effect
        if (theme.getInt("resize_type", 0) != 0){
        }
        textSize = tempTextSize;
        // Derived sizes truncate: a 66 px text size gives 49 px compact and 33 px half.
        compactTextSize = (int)(textSize * 0.75);
        halfTextSize = (int)(textSize * 0.5);
    }

    public void applyFont(int type, int style, String fontFamily, File fontFile, int dx, int dy) {
        // Type 0 uses the family and type 1 the file. On a failure the method returns before any
        // field changes, so the old typeface and its settings stay together. Any other type keeps
        // the old typeface but still overwrites the stored fields.
        if(type == 0){
            try{
                typeface = Typeface.create(fontFamily, style);
            }catch(Exception e){
                e.printStackTrace();
                return;
            }
        }else if(type == 1){
            try{
                typeface = Typeface.create(Typeface.createFromFile(fontFile), style);
            }catch(Exception e){
                e.printStackTrace();
                return;
            }
        }

            this.fontType = type;
            this.fontFamily = fontFamily;
            this.fontStyle = style;
            this.fontFile = fontFile == null ? null : fontFile.getAbsolutePath();
            this.fontOffsetX = dx;
            this.fontOffsetY = dy;

    }

    public void setTextSize(int textSizeDp){
        final int padding = 0;
        int tempTextSize = SystemUtils.dpToPx(textSizeDp);
        // A size of 0 px, for example from 0 dp, falls back to the preview_text_size dimension.
        if(tempTextSize == 0){
            tempTextSize = FancyKeyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.preview_text_size);
        }
        tempTextSize = tempTextSize - padding;
        this.textSize = tempTextSize;
        // The compact and half sizes are recomputed here because they are not derived when read.
        this.compactTextSize = (int)(this.textSize * 0.75);
        this.halfTextSize = (int)(this.textSize * 0.5);
    }

    public int getTextSize() {
        return this.textSize;
    }

    public int getCompactTextSize() {
        return this.compactTextSize;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getPressedTextColor() {
        return pressedTextColor;
    }

    public void setPressedTextColor(int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
    }

    public int getHalfTextSize() {
        return this.halfTextSize;
    }

    public int getTextShadowColor() {
        return textShadowColor;
    }

    public void setTextShadowColor(int textShadowColor) {
        this.textShadowColor = textShadowColor;
    }

    public int getPressedTextShadowColor() {
        return pressedTextShadowColor;
    }

    public void setPressedTextShadowColor(int pressedTextShadowColor) {
        this.pressedTextShadowColor = pressedTextShadowColor;
    }

    public int getFontType() {
        return this.fontType;
    }

    public String getFontFamily() {
        return this.fontFamily;
    }

    public int getFontStyle() {
        return this.fontStyle;
    }

    public String getFontFile() {
        return this.fontFile;
    }

    /**
     * File name only: applyFont stores an absolute path, a theme plist a bare name.
     */
    public String getFontFileName() {
        return this.fontFile == null ? null : new File(this.fontFile).getName();
    }

    /**
     * Text size in dp.
     */
    public int getSize() {
        // Converts back from pixels, so the result may differ from the dp value passed to
        // setTextSize by rounding in the conversion.
        return SystemUtils.pxToDp(this.textSize);
    }

    public Typeface getTypeface(){
        return this.typeface;
    }

    public int getFontOffsetX(){
        return this.fontOffsetX;
    }

    public int getFontOffsetY(){
        return this.fontOffsetY;
    }
}
