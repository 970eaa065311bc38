package com.prilanor.fancykey.customization;

import com.prilanor.fancykey.cloud.CloudMetaLoader;
import com.prilanor.fancykey.orm.ResourceModel;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Base for downloadable resources; T is the concrete subclass, so fetch and getDefaultRes are
 * typed to it.
 */
public abstract class MetaData<T> extends ResourceModel implements Serializable {
    protected String downloadURL;
    protected String iconURL;
    protected String displayName;
    protected String type;


    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    /**
     * Loads the cloud list for this resource kind and reports it through the callback.
     */
    abstract void fetch(CloudMetaLoader.LoadCallback<T> callback);

    /**
     * it may not use a name to identify the downloaded zip file.
     * a single font need this param,compare to sound & button & etc.
     */
    public abstract String getDownloadName();

    /**
     * whether this resource exists locally; subclasses check
     * the resource's validity.
     */
    @Override
    public abstract boolean exists();

    /**
     * Built-in resources of this kind.
     */
    abstract List<T> getDefaultRes();

    /**
     * path of the resource file named after this resource inside its resource directory.
     */
    public String getResourceFilePath() {
        // Joins directory and name, e.g. name "a.ttf" in "/d" gives "/d/a.ttf"; for buttons,
        // getResourceDir may create the directory.
        return getResourceDir() + File.separator + getName();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    abstract int getUpdateInterval();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public abstract String getResourceDir();

    @Override
    public String toString() {
        // Adds this class's fields after ResourceModel's own text.
        return super.toString() + " MetaData{" +
                "displayName='" + displayName + '\'' +
                ", iconURL='" + iconURL + '\'' +
                ", downloadURL='" + downloadURL + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
