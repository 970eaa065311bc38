/*
 * Callbacks a dialog invokes for its positive, negative and cancel outcomes.
 */
package com.prilanor.fancykey.keyboard;

public interface DialogActionListener {
    void onPositive();

    void onNegative();

    void onCancel();
}
