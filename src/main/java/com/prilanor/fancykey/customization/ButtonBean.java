/*
 * Holds the look of one keyboard key as plain values: colours as strings, opacities and hues as
 * floats, an on-off flag for each effect, and OrientationBean values for sizes, offsets and blur
 * radii. Every field has a getter. Only the fill colour, the two base hues and the alpha values
 * have setters, and no setter checks its value. Fields that are never assigned stay null, false or
 * 0.
 */
package com.prilanor.fancykey.customization;

import java.io.Serializable;

public class ButtonBean implements Serializable{
    /**
     * Colours are kept as the strings given; nothing in this class parses or checks their format.
     */
    private String fontColor;
    /**
     * Serializing a ButtonBean with any non-null OrientationBean field succeeds only if
     * OrientationBean is itself Serializable, since Java serialization walks every non-transient
     * field.
     */
    private OrientationBean strokeWidth;
    private String baseFillColor;
    private String baseStrokeColor;
    /**
     * gradientAlpha has a setter, while gradientColor and hasGradient do not and keep whatever
     * value they were given.
     */
    private float gradientAlpha;
    private String gradientColor;
    /**
     * Each effect has a has flag here and a separate hasProperty flag below; nothing in the class
     * ties the two, so they can disagree.
     */
    private boolean hasGradient;
    private String texture1;
    private float texture1Alpha;
    private boolean hasTexture1;
    private String texture2;
    private float texture2Alpha;
    private boolean hasTexture2;
    private boolean hasInnerShadow;
    private OrientationBean innerShadowBlurRadius;
    private OrientationBean innerShadowOffset;
    private String innerShadowColor;
    private float innerShadowAlpha;
    private boolean hasDropShadow;
    private OrientationBean dropShadowBlurRadius;
    private OrientationBean dropShadowOffset;
    private float dropShadowAlpha;
    private String dropShadowColor;
    private boolean hasInnerGlow;
    private float innerGlowAlpha;
    private OrientationBean innerGlowBlurRadius;
    private OrientationBean innerGlowOffset;
    private String innerGlowColor;
    /**
     * customFields is held as one string and returned unchanged.
     */
    private String customFields;
    /**
     * The Outter spelling is part of the field and getter names, so any code that matches fields
     * or methods by name must use it.
     */
    private boolean hasOutterGlow;
    private float outterGlowAlpha;
    private boolean hasHighlight;
    private OrientationBean highlightBlurRadius;
    private OrientationBean highlightOffset;
    /**
     * These flags, like the base hue floats, are stored apart from the colours; the class never
     * derives a colour from a hue.
     */
    private boolean useHueForFillColorSlider;
    private boolean useHueForStrokeColorSlider;
    private String highlightColor;
    private float highlightAlpha;
    private float baseHueForFillColor;
    private float baseHueForStrokeColor;
    private boolean hasFillColor;
    private boolean hasStrokeColor;
    private String outterGlowColor;
    private OrientationBean outterGlowOffset;
    private OrientationBean outterGlowBlurRadius;
    /**
     * There are eleven hasProperty flags; each has only a getter and starts as false until
     * something assigns it.
     */
    private boolean hasPropertyOutterGlow;
    private boolean hasPropertyHighlight;
    private boolean hasPropertyDropShadow;
    private boolean hasPropertyInnerShadow;
    private boolean hasPropertyFillColor;
    private boolean hasPropertyTexture2;
    private OrientationBean normalButtonInset;
    private OrientationBean normalButtonSize;
    /**
     * androidSpaceButton and functionOverlayBlack are read-only flags exposed through is-getters.
     */
    private boolean androidSpaceButton;
    private boolean hasPropertyInnerGlow;
    private boolean functionOverlayBlack;
    private boolean hasPropertyStroke;
    private boolean hasPropertyGradient;
    private boolean hasPropertyShape;
    private boolean hasPropertyTexture1;


    public boolean isAndroidSpaceButton() {
        return androidSpaceButton;
    }

    public String getBaseFillColor() {
        return baseFillColor;
    }

    /**
     * The colour is stored without any check, and hasFillColor is left unchanged by this call.
     */
    public void setBaseFillColor(String baseFillColor) {
        this.baseFillColor = baseFillColor;
    }

    public float getBaseHueForFillColor() {
        return baseHueForFillColor;
    }

    /**
     * The hue is stored as given with no wrap or clamp, so passing 400f keeps 400f.
     */
    public void setBaseHueForFillColor(float baseHueForFillColor) {
        this.baseHueForFillColor = baseHueForFillColor;
    }

    public float getBaseHueForStrokeColor() {
        return baseHueForStrokeColor;
    }

    public void setBaseHueForStrokeColor(float baseHueForStrokeColor) {
        this.baseHueForStrokeColor = baseHueForStrokeColor;
    }

    /**
     * Unlike baseFillColor, the stroke colour has no setter here.
     */
    public String getBaseStrokeColor() {
        return baseStrokeColor;
    }

    public float getDropShadowAlpha() {
        return dropShadowAlpha;
    }

    /**
     * Alpha setters store the float unchecked: setDropShadowAlpha(1.5f) keeps 1.5f, and
     * getDropShadowAlpha then returns 1.5f.
     */
    public void setDropShadowAlpha(float dropShadowAlpha) {
        this.dropShadowAlpha = dropShadowAlpha;
    }

    /**
     * OrientationBean getters return the stored object itself rather than a copy, so a caller that
     * changes it changes this bean.
     */
    public OrientationBean getDropShadowBlurRadius() {
        return dropShadowBlurRadius;
    }

    public String getDropShadowColor() {
        return dropShadowColor;
    }

    public OrientationBean getDropShadowOffset() {
        return dropShadowOffset;
    }

    public String getFontColor() {
        return fontColor;
    }

    public float getGradientAlpha() {
        return gradientAlpha;
    }

    public void setGradientAlpha(float gradientAlpha) {
        this.gradientAlpha = gradientAlpha;
    }

    public String getGradientColor() {
        return gradientColor;
    }

    /**
     * Boolean getters drop the get prefix and share their field's name, so hasDropShadow() returns
     * the field hasDropShadow.
     */
    public boolean hasDropShadow() {
        return hasDropShadow;
    }

    public boolean hasFillColor() {
        return hasFillColor;
    }

    public boolean hasGradient() {
        return hasGradient;
    }

    public boolean hasHighlight() {
        return hasHighlight;
    }

    public boolean hasInnerGlow() {
        return hasInnerGlow;
    }

    public boolean hasInnerShadow() {
        return hasInnerShadow;
    }

    public boolean hasOutterGlow() {
        return hasOutterGlow;
    }

    public boolean hasStrokeColor() {
        return hasStrokeColor;
    }

    public boolean hasTexture1() {
        return hasTexture1;
    }

    public boolean hasTexture2() {
        return hasTexture2;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    public void setHighlightAlpha(float highlightAlpha) {
        this.highlightAlpha = highlightAlpha;
    }

    public OrientationBean getHighlightBlurRadius() {
        return highlightBlurRadius;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public OrientationBean getHighlightOffset() {
        return highlightOffset;
    }

    public float getInnerGlowAlpha() {
        return innerGlowAlpha;
    }

    public void setInnerGlowAlpha(float innerGlowAlpha) {
        this.innerGlowAlpha = innerGlowAlpha;
    }

    public OrientationBean getInnerGlowBlurRadius() {
        return innerGlowBlurRadius;
    }

    public String getInnerGlowColor() {
        return innerGlowColor;
    }

    public OrientationBean getInnerGlowOffset() {
        return innerGlowOffset;
    }

    public float getInnerShadowAlpha() {
        return innerShadowAlpha;
    }

    public void setInnerShadowAlpha(float innerShadowAlpha) {
        this.innerShadowAlpha = innerShadowAlpha;
    }

    public OrientationBean getInnerShadowBlurRadius() {
        return innerShadowBlurRadius;
    }

    public String getInnerShadowColor() {
        return innerShadowColor;
    }

    public OrientationBean getInnerShadowOffset() {
        return innerShadowOffset;
    }

    public OrientationBean getNormalButtonInset() {
        return normalButtonInset;
    }

    public OrientationBean getNormalButtonSize() {
        return normalButtonSize;
    }

    public float getOutterGlowAlpha() {
        return outterGlowAlpha;
    }

    public void setOutterGlowAlpha(float outterGlowAlpha) {
        this.outterGlowAlpha = outterGlowAlpha;
    }

    public OrientationBean getOutterGlowBlurRadius() {
        return outterGlowBlurRadius;
    }

    public String getOutterGlowColor() {
        return outterGlowColor;
    }

    public OrientationBean getOutterGlowOffset() {
        return outterGlowOffset;
    }

    /**
     * Stroke width is an OrientationBean rather than a number, like every size, offset and blur
     * value in this class.
     */
    public OrientationBean getStrokeWidth() {
        return strokeWidth;
    }

    public String getTexture1() {
        return texture1;
    }

    public float getTexture1Alpha() {
        return texture1Alpha;
    }

    public void setTexture1Alpha(float texture1Alpha) {
        this.texture1Alpha = texture1Alpha;
    }

    public String getTexture2() {
        return texture2;
    }

    public float getTexture2Alpha() {
        return texture2Alpha;
    }

    public void setTexture2Alpha(float texture2Alpha) {
        this.texture2Alpha = texture2Alpha;
    }

    /**
     * The two hue-slider flags are read-only and default to false.
     */
    public boolean isUseHueForFillColorSlider() {
        return useHueForFillColorSlider;
    }

    public boolean isUseHueForStrokeColorSlider() {
        return useHueForStrokeColorSlider;
    }

    /**
     * hasPropertyShape is the only hasProperty flag with no matching has flag, and
     * hasPropertyStroke matches hasStrokeColor only loosely by name.
     */
    public boolean hasPropertyShape() {
        return hasPropertyShape;
    }

    public boolean hasPropertyFillColor() {
        return hasPropertyFillColor;
    }

    public boolean hasPropertyStroke() {
        return hasPropertyStroke;
    }

    public boolean hasPropertyInnerShadow() {
        return hasPropertyInnerShadow;
    }

    public boolean hasPropertyDropShadow() {
        return hasPropertyDropShadow;
    }

    public boolean hasPropertyHighlight() {
        return hasPropertyHighlight;
    }

    public boolean hasPropertyGradient() {
        return hasPropertyGradient;
    }

    public boolean hasPropertyTexture1() {
        return hasPropertyTexture1;
    }

    public boolean hasPropertyTexture2() {
        return hasPropertyTexture2;
    }

    public boolean hasPropertyInnerGlow(){
        return hasPropertyInnerGlow;
    }

    public boolean hasPropertyOutterGlow() {
        return hasPropertyOutterGlow;
    }

    public boolean isFunctionOverlayBlack() {
        return functionOverlayBlack;
    }

    /**
     * customFields has no setter, so it keeps the value it was given.
     */
    public String getCustomFields() {
        return customFields;
    }
}
