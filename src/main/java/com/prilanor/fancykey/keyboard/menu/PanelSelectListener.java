/*
 * Single callback that reports a chosen panel by its number.
 */
package com.prilanor.fancykey.keyboard.menu;

public interface PanelSelectListener {
    void onPanelSelected(int target);
}
