/*
 * Callbacks a keyboard view uses to report committed text with its touch point, raw touch points,
 * swipe start, setting toggles and visibility changes.
 */
package com.prilanor.fancykey.keyboard;

import com.prilanor.fancykey.common.FloatPoint;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

public interface KeyboardListener {
    void onCommit(String text, FloatPoint touchPoint);

    void onTouchPoints(TouchPoint[] points);

    void onSwipeStart();

    void onToggle(String columnName, boolean currentValue);

    void onVisibilityChanged(boolean visibility);
}
