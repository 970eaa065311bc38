/*
 * View helpers that set a background through the setter the running API level offers, set a layout
 * height, or set a floating action button's icon. The background and height aliases all call
 * setBackground and setHeight, so a change to those two reaches every alias.
 */
package com.prilanor.fancykey.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.FloatingActionButton;

public class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        // View.setBackground exists only from API 16; earlier versions have only
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void applyBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void applyDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    /**
     * Sets the layout height; a view without layout params gets match-parent width.
     */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        // Setting the params back, even after changing them in place, makes the view request a new
        // layout.
        view.setLayoutParams(params);
    }

    public static void setViewHeight(View view, int height) {
        setHeight(view, height);
    }

    public static void setKeyboardHeight(View view, int height) {
        setHeight(view, height);
    }

    public static void setButtonIcon(FloatingActionButton button, Drawable icon) {
        // The false argument sets the icon without an animation.
        button.setIcon(icon, false);
    }
}
