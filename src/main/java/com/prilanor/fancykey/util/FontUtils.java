/*
 * Sets a Roboto typeface loaded from the app's assets on TextViews, either across a whole view
 * tree or on one view. Both methods cast the context to Activity, so any other Context throws
 * ClassCastException.
 */
package com.prilanor.fancykey.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

    public static void applyFontRecursive(ViewGroup viewGroup, Context context, boolean regular) {
        Typeface tf;
        Activity activity = (Activity) context;
        if (regular)
            tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        else
            tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            // TextView subclasses such as Button are matched too; views that are neither a
            // TextView nor a ViewGroup are left as they are.
            if (child instanceof TextView)
                ((TextView)child).setTypeface(tf);
            else if (child instanceof ViewGroup)
                applyFontRecursive((ViewGroup)child, activity, regular);
        }
    }

    public static void applyFont(View child, Context context, boolean regular) {
        Typeface tf;
        Activity activity = (Activity) context;
        if (regular)
            tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        else
            tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");

            // A view that is not a TextView is ignored.
            if (child instanceof TextView)
                ((TextView)child).setTypeface(tf);
    }
}
