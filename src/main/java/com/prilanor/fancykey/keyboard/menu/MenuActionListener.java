/*
 * Callbacks the menu views use to report a chosen panel number, plus a refresh event.
 */
package com.prilanor.fancykey.keyboard.menu;

public interface MenuActionListener {
    void onPanelSelected(int target);

    void onRefresh();
}
