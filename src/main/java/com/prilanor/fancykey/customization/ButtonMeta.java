/*
 * Describes one button style resource, built either from a local style file name and icon resource
 * id or from a Parse cloud record. The ButtonBean is loaded lazily: getButtonBean calls
 * loadButtonBean. For non-official styles, that method parses the style JSON file with Gson and
 * sets ten editable-item flags by substring matching on the bean's custom fields. Official styles
 * get an empty ButtonBean and no file is read. File and directory locations and the default list
 * come from the ButtonStyleManager singleton, and fetch hands the cloud request to
 * CloudMetaLoader.
 */
package com.prilanor.fancykey.customization;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.parse.ParseObject;
import com.prilanor.fancykey.cloud.CloudMetaLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.List;

public class ButtonMeta extends MetaData<ButtonMeta> implements Serializable {
    public static final String BUTTON_STYLE_0 = "buttonstyle_0.json";
    public static final String BUTTON_STYLE_1 = "buttonstyle_1.json";
    public static final String BUTTON_STYLE_2 = "buttonstyle_2.json";
    public static final String BUTTON_STYLE_3 = "buttonstyle_3.json";
    public static final String BUTTON_STYLE_4 = "buttonstyle_4.json";
    public static final String BUTTON_STYLE_5 = "buttonstyle_5.json";
    /**
     * When true, loadButtonBean reads no file and the editable-item flags stay false; it is set
     * from the Parse record or through setOfficial.
     */
    private boolean isOfficial = false;
    /**
     * Filled from the Parse key "hasColorItem" or its setter; it is independent of hasColorItem,
     * which only loadButtonBean writes.
     */
    private boolean officialButtonHasColorItem = false;
    private ButtonBean buttonBean;
    //if this button has these editable items
    private boolean hasShapeItem;
    private boolean hasColorItem;
    private boolean hasSizeItem;
    private boolean hasStrokeItem;
    private boolean hasInnerShadowItem;
    private boolean hasOuterShadowItem;
    private boolean hasHighlightItem;
    private boolean hasGradientItem;
    private boolean hasTextureItem;
    private boolean hasOuterGlowItem;

    public ButtonMeta() {

    }

    public ButtonMeta(String fileName, int iconRes) {
        name = fileName;
        displayName = fileName;
        iconURL = "res:///" + iconRes;
        downloadURL = "buttons" + File.separator + fileName;
    }

    /**
     * The Parse key "hasColorItem" goes to officialButtonHasColorItem, not to hasColorItem; the
     * editable-item flags are left for loadButtonBean to set.
     */
    public static ButtonMeta fromParseObject(ParseObject parseObject) {
        ButtonMeta buttonMeta = new ButtonMeta();
        buttonMeta.name = parseObject.getString("name");
        buttonMeta.displayName = parseObject.getString("displayName");
        buttonMeta.iconURL = parseObject.getString("iconURL");
        buttonMeta.downloadURL = parseObject.getString("downloadURL");
        buttonMeta.isOfficial = parseObject.getBoolean("isOfficial");
        buttonMeta.officialButtonHasColorItem = parseObject.getBoolean("hasColorItem");
        return buttonMeta;
    }

    @Override
    public String getResourceDir() {
        // The style directory is created on demand when absent, before its absolute path is
        // returned.
        File file = ButtonStyleManager.getInstance().getStyleDirectory(name);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    @Override
    public boolean exists() {
        // Unlike the font, sound and swipe checks, only the presence of the style file counts
        // here, not its length.
        return ButtonStyleManager.getInstance().getStyleFile(name).exists();
    }

    /**
     * Fills buttonBean and the flags. A failed open or read is logged and sent to Crashlytics,
     * leaving the flags unchanged, so a later getButtonBean tries again while buttonBean is still
     * null.
     */
    public void loadButtonBean() {
        if (!isOfficial) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(ButtonStyleManager.getInstance().getStyleFile(name));
                Gson gson = new Gson();
                buttonBean = gson.fromJson(new InputStreamReader(inputStream), ButtonBean.class);
                // Matching is a case-sensitive substring search. A customFields value of
                // "shape,color" sets hasShapeItem and hasColorItem and leaves the other eight
                // false; "outerShadow" does not match "innerShadow".
                String customFields = buttonBean.getCustomFields();
                hasShapeItem = customFields.contains("shape");
                hasColorItem = customFields.contains("color");
                hasSizeItem = customFields.contains("size");
                hasStrokeItem = customFields.contains("stroke");
                hasInnerShadowItem = customFields.contains("innerShadow");
                hasOuterShadowItem = customFields.contains("outerShadow");
                hasHighlightItem = customFields.contains("highlight");
                hasGradientItem = customFields.contains("gradient");
                hasTextureItem = customFields.contains("texture");
                hasOuterGlowItem = customFields.contains("outerGlow");
            } catch (IOException e) {
                Logger.e(e.getLocalizedMessage());
                Crashlytics.logException(e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.e(e.getLocalizedMessage());
                    }
                }
            }
        } else {
            // Official styles get an empty ButtonBean and no flag is changed.
            buttonBean = new ButtonBean();
        }
    }


    /**
     * Loading happens on the first call and again on each call while buttonBean is still null.
     */
    public ButtonBean getButtonBean() {
        if (buttonBean == null) {
            loadButtonBean();
        }
        return buttonBean;
    }

    public boolean hasShapeItem() {
        return hasShapeItem;
    }

    public boolean hasColorItem() {
        return hasColorItem;
    }

    public boolean hasSizeItem() {
        return hasSizeItem;
    }

    public boolean hasStrokeItem() {
        return hasStrokeItem;
    }

    public boolean hasOuterGlowItem() {
        return hasOuterGlowItem;
    }

    public boolean hasInnerShadowItem() {
        return hasInnerShadowItem;
    }

    public boolean hasOuterShadowItem() {
        return hasOuterShadowItem;
    }

    public boolean hasHighlightItem() {
        return hasHighlightItem;
    }

    public boolean hasGradientItem() {
        return hasGradientItem;
    }

    public boolean hasTextureItem() {
        return hasTextureItem;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    @Override
    void fetch(CloudMetaLoader.LoadCallback<ButtonMeta> callback) {
        CloudMetaLoader.getInstance().loadButtons(callback);
    }

    /**
     * Returns zero, whereas the font, sound and swipe resources return 7200000.
     */
    @Override
    int getUpdateInterval() {
        return 0;
    }

    /**
     * The archive name appends ".zip" to the full name, so a locally built "buttonstyle_0.json"
     * gives "buttonstyle_0.json.zip".
     */
    @Override
    public String getDownloadName() {
        return name + ".zip";
    }

    @Override
    public List<ButtonMeta> getDefaultRes() {
        return ButtonStyleManager.getInstance().getButtonMetas();
    }

    /**
     * Identity is the name alone; the official flag, URLs and loaded bean are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ButtonMeta) {
            return ((ButtonMeta) o).getName().equals(getName());
        } else {
            return false;
        }
    }

    public void setOfficial(boolean official) {
        isOfficial = official;
    }

    public void setOfficialButtonHasColorItem(boolean officialButtonHasColorItem) {
        this.officialButtonHasColorItem = officialButtonHasColorItem;
    }

    public boolean isOfficialButtonHasColorItem() {
        return officialButtonHasColorItem;
    }
}
