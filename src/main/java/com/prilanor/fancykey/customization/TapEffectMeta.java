/*
 * Describes one tap effect and plugs it into the MetaData base class. An effect can be the
 * built-in "none" or "default" entry, or one built from a cloud ParseObject. The overrides tell
 * the base where the effect's files are kept through EffectManager, and how to fetch the effect
 * list from CloudMetaLoader. They also set how often to refresh, what a download is named and
 * which entries are the defaults. Equality and the isEmpty check both compare the name only.
 */
package com.prilanor.fancykey.customization;

import android.graphics.Color;

import com.parse.ParseObject;
import com.prilanor.fancykey.cloud.CloudMetaLoader;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class TapEffectMeta extends MetaData<TapEffectMeta> implements Serializable{
    /**
     * Stays 0 unless fromParseObject or a caller sets it. Only the names "fallingstar" and
     * "circle" get a value in fromParseObject.
     */
    private int defaultTintColor = 0;

    public TapEffectMeta() {
    }

    // the display name is taken from the download URL; the last argument is not used
    public TapEffectMeta(String name, String iconURL, String downloadURL, String extra) {
        this.name = name;
        this.iconURL = iconURL;
        this.downloadURL = downloadURL;
        this.displayName = downloadURL;
    }

    //return the "none"effect meta
    public static TapEffectMeta getNoTapEffect(){
        TapEffectMeta t = new TapEffectMeta();
        t.name = "none";
        t.iconURL = "res:///2130837669";

        return t;
    }

    public static TapEffectMeta getDefaultEffect(){
        TapEffectMeta t = new TapEffectMeta();
        t.name = "default";
        t.iconURL = "res:///2130837666";

        return t;
    }

    public static TapEffectMeta fromParseObject(ParseObject o) {
        TapEffectMeta object = new TapEffectMeta();
        // Each field is read from its own key on the cloud object. For example, the name comes
        // from "tapFxName" and the icon from "previewUrl".
        object.name = o.getString("tapFxName");
        object.iconURL = o.getString("previewUrl");
        object.downloadURL = o.getString("packageUrl");
        object.displayName = o.getString("displayName");
        object.type = o.getString("type");

        if ("fallingstar".equals(object.name)){
            // A six-digit hex string parses to a fully opaque color.
            object.setDefaultTintColor(Color.parseColor("#D800FF"));
        }else if("circle".equals(object.name)){
            // In Android's ARGB int form, 0xFFFFFFFF is opaque white.
            object.setDefaultTintColor(0xFFFFFFFF);
        }

        return object;
    }

    public int getDefaultTintColor() {
        return defaultTintColor;
    }

    public void setDefaultTintColor(int defaultTintColor) {
        this.defaultTintColor = defaultTintColor;
    }

    @Override
    public String getResourceDir() {
        File d = EffectManager.getInstance().getEffectDir(name);
        if (!d.exists()){
            // mkdir creates only the last folder level, so the parent directory from EffectManager
            // has to exist already.
            d.mkdir();
        }

        return d.getAbsolutePath();
    }

    @Override
    public boolean exists() {
        return EffectManager.getInstance().getEffectFile(name).exists();
    }

    @Override
    void fetch(CloudMetaLoader.LoadCallback<TapEffectMeta> callback) {
        CloudMetaLoader.getInstance().loadTapEffects(callback);
    }

    @Override
    int getUpdateInterval() {
        // 2 * 60 * 60 * 1000 gives 7,200,000, which is two hours when counted in milliseconds.
        return  2 * 60 * 60*1000;
    }

    @Override
    public  String getDownloadName(){
        // For example, the effect "circle" downloads as "circle.zip".
        return name + ".zip";
    }

    @Override
    public List<TapEffectMeta> getDefaultRes() {
        return EffectManager.getInstance().getEffectMetas();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TapEffectMeta){
            // Two effects are equal when their names match. Icon, URLs, type and tint are not
            // compared.
            return ((TapEffectMeta)o).getName().equals(getName());
        }else{
            return false;
        }
    }

    public boolean isEmpty() {
        // True only for the entry built by getNoTapEffect, or for any effect whose name is "none".
        return name.equals("none");
    }
}
