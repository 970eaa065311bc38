/*
 * Holds a button row's kind; ButtonBinder shows camera for 1 and gallery otherwise.
 */
package com.prilanor.fancykey.activity.customization;

public class ButtonItem {

    private int type;

    public ButtonItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
