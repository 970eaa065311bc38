package com.prilanor.fancykey.views;

/**
 * The colour picker's listener types under one name, for callers that take them from here.
 * They are the views.listener types, so either kind can be passed to ColorPicker and HSVBar.
 */
public final class ColorPickerCallbacks {

    private ColorPickerCallbacks() {
    }

    public interface OnColorChangeListener extends com.prilanor.fancykey.views.listener.OnColorChangeListener {
    }

    public interface OnPositionChangeListener extends com.prilanor.fancykey.views.listener.OnPositionChangeListener {
    }
}
