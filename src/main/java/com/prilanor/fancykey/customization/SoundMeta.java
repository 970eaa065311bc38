/*
 * Describes a sound resource, including two special instances built by static factories: a silent
 * one and a default one. Cloud records supply the name, download URL and display name through
 * fromParseObject. Local files live in a per-name directory from SoundManager, count as present
 * only when non-empty, and are downloaded as <name>.zip.
 */
package com.prilanor.fancykey.customization;

import com.parse.ParseObject;
import com.prilanor.fancykey.cloud.CloudMetaLoader;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class SoundMeta extends MetaData<SoundMeta> implements Serializable {

    public static final String NO_SOUND = "silent";
    public static final String DEFAULT_SOUND = "default";

    public SoundMeta() {

    }

    public SoundMeta(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    /**
     * Silent choice: it has an icon, but displayName and downloadURL stay null.
     */
    public static SoundMeta getNoSound() {
        SoundMeta soundMeta = new SoundMeta();
        soundMeta.name = NO_SOUND;
        soundMeta.iconURL = "res:///2130837669";
        return soundMeta;
    }

    /**
     * Default choice: name and displayName are both "default", with no icon.
     */
    public static SoundMeta getDefaultSound() {
        SoundMeta soundMeta = new SoundMeta();
        soundMeta.name = DEFAULT_SOUND;
        soundMeta.displayName = DEFAULT_SOUND;
        return soundMeta;
    }

    /**
     * No Parse key supplies an icon, so iconURL stays null.
     */
    public static SoundMeta fromParseObject(ParseObject parseObject) {
        SoundMeta soundMeta = new SoundMeta();
        soundMeta.name = parseObject.getString("soundName");
        soundMeta.downloadURL = parseObject.getString("downloadUrl");
        soundMeta.displayName = parseObject.getString("displayName");
        return soundMeta;
    }

    @Override
    public String getResourceDir() {
        return SoundManager.getInstance().getSoundDir(name).getAbsolutePath();
    }

    @Override
    public boolean exists() {
        File soundFile = SoundManager.getInstance().getSoundFile(name);
        // An empty sound file is treated as missing.
        return soundFile.exists() && soundFile.length() > 0L;
    }

    @Override
    void fetch(CloudMetaLoader.LoadCallback<SoundMeta> callback) {
        CloudMetaLoader.getInstance().loadSounds(callback);
    }


    @Override
    int getUpdateInterval() {
        return 7200000;
    }


    @Override
    public String getDownloadName() {
        // For example, the default sound downloads as "default.zip".
        return name + ".zip";
    }

    @Override
    public List<SoundMeta> getDefaultRes() {
        return SoundManager.getInstance().getSounds();
    }

    @Override
    public boolean equals(Object o) {
        // Compared by name only, so any instance named "silent" equals the one from getNoSound.
        if (o instanceof SoundMeta) {
            return ((SoundMeta) o).getName().equals(getName());
        } else {
            return false;
        }
    }
}
