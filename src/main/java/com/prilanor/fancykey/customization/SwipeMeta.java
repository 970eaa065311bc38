/*
 * Describes a swipe effect resource and which of its properties a user may change: color, alpha
 * and distance. The no-argument constructor gives the built-in "default" effect, with color and
 * alpha changeable and distance fixed. fromParseObject starts from it, replaces every field it
 * maps, and derives the three flags from the record's "changeableProperty" list. Files sit in a
 * per-name directory from SwipeEffectManager, and the effect counts as present only when its
 * <name>.txt file there is non-empty.
 */
package com.prilanor.fancykey.customization;

import com.parse.ParseObject;
import com.prilanor.fancykey.cloud.CloudMetaLoader;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class SwipeMeta extends MetaData<SwipeMeta> implements Serializable {
    private boolean canColorChange;//if support user to change color
    private boolean canAlphaChange;//if support user to change alpha
    private boolean canDistanceChange;//if support user to change distance

    /**
     * Built-in effect: downloadURL and displayName stay null.
     */
    public SwipeMeta() {
        name = "default";
        iconURL = "res:///2130837671";
        canDistanceChange = false;
        canAlphaChange = true;
        canColorChange = true;
    }

    public SwipeMeta(String name, String iconURL, String downLoadURL, String displayName, boolean canColorChange, boolean canAlphaChange, boolean canDistanceChange) {
        this.name = name;
        this.iconURL = iconURL;
        this.downloadURL = downLoadURL;
        this.displayName = displayName;
        this.canColorChange = canColorChange;
        this.canAlphaChange = canAlphaChange;
        this.canDistanceChange = canDistanceChange;
    }

    public static SwipeMeta fromParseObject(ParseObject parseObject) {
        SwipeMeta swipeMeta = new SwipeMeta();
        swipeMeta.name = parseObject.getString("swipeName");
        swipeMeta.iconURL = parseObject.getString("previewUrl");
        swipeMeta.downloadURL = parseObject.getString("packageUrl");
        swipeMeta.displayName = parseObject.getString("displayName");
        // The flags come only from list membership and override the constructor defaults.
        // ["color", "distance"] gives color true, alpha false and distance true, and an empty list
        // turns all three off.
        List changeableProperty = parseObject.getList("changeableProperty");
        swipeMeta.setCanColorChange(changeableProperty.contains("color"));
        swipeMeta.setCanAlphaChange(changeableProperty.contains("alpha"));
        swipeMeta.setCanDistanceChange(changeableProperty.contains("distance"));
        return swipeMeta;
    }

    public boolean isCanDistanceChange() {
        return canDistanceChange;
    }

    public void setCanDistanceChange(boolean canDistanceChange) {
        this.canDistanceChange = canDistanceChange;
    }

    public boolean isCanColorChange() {
        return canColorChange;
    }

    public void setCanColorChange(boolean canColorChange) {
        this.canColorChange = canColorChange;
    }

    public boolean isCanAlphaChange() {
        return canAlphaChange;
    }

    public void setCanAlphaChange(boolean canAlphaChange) {
        this.canAlphaChange = canAlphaChange;
    }

    @Override
    public String getResourceDir() {
        return SwipeEffectManager.getInstance().getEffectDir(name).getAbsolutePath();
    }

    @Override
    public boolean exists() {
        // Only the "<name>.txt" file is checked, e.g. "default.txt" inside the default effect's
        // directory; other files in that directory are not looked at.
        File file = new File(SwipeEffectManager.getInstance().getEffectDir(name), name + ".txt");
        return file.exists() && file.length() > 0L;
    }


    @Override
    void fetch(CloudMetaLoader.LoadCallback<SwipeMeta> callback) {
        CloudMetaLoader.getInstance().loadSwipes(callback);
    }

    @Override
    int getUpdateInterval() {
        return 7200000;
    }

    @Override
    public String getDownloadName() {
        // The package archive is "<name>.zip", e.g. "default.zip".
        return name + ".zip";
    }

    @Override
    public List<SwipeMeta> getDefaultRes() {
        return SwipeEffectManager.getInstance().getSwipeMetas();
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by name only; the capability flags are ignored.
        if (o instanceof SwipeMeta) {
            return ((SwipeMeta) o).getName().equals(getName());
        } else {
            return false;
        }
    }
}
