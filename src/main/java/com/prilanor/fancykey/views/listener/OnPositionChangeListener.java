package com.prilanor.fancykey.views.listener;

/**
 * Told when the thumb of an HSVBar moves. HSVBar passes the thumb position scaled to 0-255 as
 * value and zeros for the rest.
 */
public interface OnPositionChangeListener {
    void onPositionChange(float newPercent, float oldPercent, int position, int value);
}
