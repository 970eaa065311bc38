/*
 * Serializable holder of optional extra fields: ad, overlay, video preview, follow and install
 * URLs, and a delete flag. It also holds show-in, share, country, package and platform strings,
 * and the names of a theme, font, sound, tap effect, swipe and background effect. Every field is a
 * plain value with a getter and a setter, with no validation or parsing.
 */
package com.prilanor.fancykey.customization;

import java.io.Serializable;

public class ParseExtraInfo implements Serializable {
    /**
     * String fields start null and delete starts false until a setter or the three-name
     * constructor assigns them.
     */
    private String adUrl;//ad url
    private String overlayImageUrl;
    private boolean delete;
    /**
     * Kept as a raw string; nothing here interprets it.
     */
    private String showIn;
    private String videoPreviewURL;
    /**
     * These three names are the only fields the second constructor fills.
     */
    private String fontName;
    private String soundName;
    private String tapFxName;
    private String swipeName;
    private String share;
    private String country;
    private String packageName;
    /**
     * themeName and bgFxName have no constructor parameter and are set only through their setters.
     */
    private String themeName;
    private String bgFxName;
    /**
     * followUrl and followUrlBrowser are separate values with separate accessors; nothing here
     * derives one from the other.
     */
    private String followUrl;
    private String followUrlBrowser;
    private String platform;
    private String installUrl;

    /**
     * Leaves every field at its default; values arrive through the setters.
     */
    public ParseExtraInfo() {

    }

    /**
     * Sets only the font, sound and tap effect names; every other field stays null or false.
     */
    public ParseExtraInfo(String fontName, String soundName, String tapFxName) {
        this.fontName = fontName;
        this.soundName = soundName;
        this.tapFxName = tapFxName;
    }

    public String getVideoPreviewURL() {
        return videoPreviewURL;
    }

    public void setVideoPreviewURL(String videoPreviewURL) {
        this.videoPreviewURL = videoPreviewURL;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public String getTapFxName() {
        return tapFxName;
    }

    public void setTapFxName(String tapFxName) {
        this.tapFxName = tapFxName;
    }

    public void setSwipeName(String swipeName) {
        this.swipeName = swipeName;
    }

    public String getSwipeName() {
        return swipeName;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getOverlayImageUrl() {
        return overlayImageUrl;
    }

    public void setOverlayImageUrl(String overlayImageUrl) {
        this.overlayImageUrl = overlayImageUrl;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getShowIn() {
        return showIn;
    }

    public void setShowIn(String showIn) {
        this.showIn = showIn;
    }

    public String getBgFxName() {
        return bgFxName;
    }

    public void setBgFxName(String bgFxName) {
        this.bgFxName = bgFxName;
    }

    public void setFollowUrl(String followUrl) {
        this.followUrl = followUrl;
    }

    public String getFollowUrl() {
        return followUrl;
    }

    public String getFollowUrlBrowser() {
        return followUrlBrowser;
    }

    public void setFollowUrlBrowser(String followUrlBrowser) {
        this.followUrlBrowser = followUrlBrowser;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }
}
