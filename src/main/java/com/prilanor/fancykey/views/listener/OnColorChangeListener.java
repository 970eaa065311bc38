package com.prilanor.fancykey.views.listener;

/**
 * Told the new colour whenever the user changes it in a ColorPicker.
 */
public interface OnColorChangeListener {
    void onColorChange(int color);
}
