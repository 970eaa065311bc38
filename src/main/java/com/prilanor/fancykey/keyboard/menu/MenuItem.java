/*
 * Menu entry that Gson fills from menu.json. It holds theme drawable keys for the normal and
 * selected icons and the panel number the entry opens. Icons are looked up in the current theme on
 * every call, so a theme switch takes effect at the next draw.
 */
package com.prilanor.fancykey.keyboard.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeManager;

import java.io.Serializable;

public class MenuItem implements Serializable {
    /**
     * Theme drawable key; getIconFont returns this same string.
     */
    protected String icon;
    protected String iconSelected;
    private String name;
    /**
     * Panel number passed to onPanelSelected and matched by setCurrentPanel.
     */
    private int target;

    public Drawable getIcon(Context context, boolean selected) {
        Theme theme = ThemeManager.getInstance().getTheme(context);
        return (selected ? theme.getDrawable(iconSelected) : theme.getDrawable(icon));
    }

    public Drawable getIndicatorIcon(Context context) {
        return ThemeManager.getInstance().getTheme(context).getDrawable(Theme.ICON_MENU_INDICATOR);
    }

    public String getIconFont() {
        return icon;
    }

    public int getTargetPanel() {
        return target;
    }
}
