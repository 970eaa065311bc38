/*
 * Describes one keyboard background that can be read from a Parse row, found on disk through
 * BackgroundManager and refreshed from the cloud through CloudMetaLoader. The overrides supply
 * what MetaData needs for this kind of resource: the folder, the download name, the default list,
 * the refresh interval and the way to fetch.
 */
package com.prilanor.fancykey.customization;

import com.parse.ParseObject;
import com.prilanor.fancykey.cloud.CloudMetaLoader;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BackgroundMeta extends MetaData<BackgroundMeta> implements Serializable {

    public BackgroundMeta() {
    }

    /**
     * createdAt and isClicked are set only by this constructor; fromParseObject leaves them at
     * null and false.
     */
    public BackgroundMeta(String name, String displayName, Date createdAt, boolean isClicked, String iconURL, String downloadURL, String type) {
        this.name = name;
        this.displayName = displayName;
        this.createdAt = createdAt;
        this.isClicked = isClicked;
        this.iconURL = iconURL;
        this.downloadURL = downloadURL;
        this.type = type;
    }

    public static BackgroundMeta fromParseObject(ParseObject object) {
        BackgroundMeta ret = new BackgroundMeta();
        ret.displayName = object.getString("displayName");
        // The Parse keys differ from the field names: bkImage fills downloadURL and previewImage
        // fills iconURL.
        ret.downloadURL = object.getString("bkImage");
        ret.iconURL = object.getString("previewImage");
        ret.name = object.getString("name");
        ret.type = object.getString("type");
        return ret;
    }

    @Override
    public String getResourceDir() {
        return BackgroundManager.getInstance().getBackgroundsDir();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof BackgroundMeta){
            // Two entries are equal when they resolve to the same resource file path, whatever
            // their other fields hold.
            return ((BackgroundMeta) obj).getResourceFilePath().equals(getResourceFilePath());
        }
        return false;
    }

    @Override
    public boolean exists() {
        File bgFile = BackgroundManager.getInstance().getBackgroundFile(name);
        // An empty file counts as absent, so a zero-length file left on disk is treated as
        // missing.
        return bgFile.exists() && bgFile.length() > 0;
    }

    @Override
    public void fetch(CloudMetaLoader.LoadCallback<BackgroundMeta> callback) {
        // The callback receives the background list from CloudMetaLoader; this instance's own
        // fields are not used.
        CloudMetaLoader.getInstance().loadBackgrounds(callback);
    }

    @Override
    public int getUpdateInterval() {
        return 7200000;
    }

    @Override
    public String getDownloadName() {
        // The download is named by name alone.
        return name;
    }

    @Override
    public List<BackgroundMeta> getDefaultRes() {
        return BackgroundManager.getInstance().getDefaultBackgrounds();
    }
}
