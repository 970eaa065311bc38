/*
 * Callbacks through which CleanTaskView asks KeyboardTopView to show or hide it.
 */
package com.prilanor.fancykey.keyboard.views.top;

public interface TopViewActionHandler {
    void onDismiss();

    void onShow();
}
