/*
 * Callback that receives an int position whenever that position changes.
 */
package com.prilanor.fancykey.keyboard.views.suggestion;

public interface OnSuggestionPositionListener {
    void onPositionChanged(int position);

}
