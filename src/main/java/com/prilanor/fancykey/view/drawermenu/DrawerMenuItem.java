/*
 * Holds the icon and title resource ids for one drawer entry, plus an order value and a mutable
 * selected flag that the adapter reads to colour the row's background.
 */
package com.prilanor.fancykey.view.drawermenu;

public class DrawerMenuItem {
    private int iconRes;
    private int titleRes;
    private int order;
    private boolean selected;

    public DrawerMenuItem() {
    }

    public DrawerMenuItem(int iconRes, int titleRes, int order, boolean selected) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.order = order;
        this.selected = selected;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
