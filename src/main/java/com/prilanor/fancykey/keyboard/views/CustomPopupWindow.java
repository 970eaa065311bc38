/*
 * A PopupWindow subclass that adds no members of its own.
 */
package com.prilanor.fancykey.keyboard.views;

import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {
}
