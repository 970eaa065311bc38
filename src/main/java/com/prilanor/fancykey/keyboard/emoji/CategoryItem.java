/*
 * A serializable category record with a name and an icon string. Only the two-argument constructor
 * sets them; the empty constructor leaves both null.
 */
package com.prilanor.fancykey.keyboard.emoji;

import java.io.Serializable;

public class CategoryItem implements Serializable {
    private String name;
    private String icon;

    public CategoryItem(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public CategoryItem() {
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
