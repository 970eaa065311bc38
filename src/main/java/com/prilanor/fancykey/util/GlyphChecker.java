/*
 * Judges whether the default Paint can draw a string: from API 23 it asks hasGlyph, below that it
 * compares text widths.
 */
package com.prilanor.fancykey.util;

import android.graphics.Paint;
import android.os.Build;

public class GlyphChecker {


    public static boolean canRender(String str) {
        Paint paint = new Paint();

        if (Build.VERSION.SDK_INT >= 23) {
            return paint.hasGlyph(str);
        } else {
            // Compare the text width with the width of a reference emoji
            double difference = 1.2;
            double differenceBase = 0.9;
            float textWidth = paint.measureText(str);
            float emojiWidth = paint.measureText("\uD83D" + "\uDE04");

            // Accepted only when strictly between 0.9 and 1.2 times the reference width; e.g. a 40
            // px reference accepts widths above 36 and below 48.
            return textWidth < emojiWidth * difference && textWidth > emojiWidth * differenceBase;
        }
    }
}
