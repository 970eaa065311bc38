/*
 * Lets panels ask for a dialog of a given type with result callbacks, or hide the visible panels.
 */
package com.prilanor.fancykey.keyboard;

import android.support.annotation.NonNull;

public interface DialogRequestHandler {
    void requestDialog(int type, @NonNull DialogActionListener actionListener);

    void hidePanel();
}
