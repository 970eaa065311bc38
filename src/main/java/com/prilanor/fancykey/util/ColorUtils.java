package com.prilanor.fancykey.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * Color math: alpha changes, darkening/lightening, blending, tint filters and hex strings.
 */
public class ColorUtils {

    /**
     * The color with its alpha set to fraction * 255.
     */
    public static int withAlpha(int color, float fraction) {
        return withAlpha(color, Math.round(fraction * 255));
    }

    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24);
    }

    /**
     * The color with its alpha multiplied by factor.
     */
    public static int adjustAlpha(int color, float factor) {
        return withAlpha(color, Math.round(Color.alpha(color) * factor));
    }

    public static int scaleAlpha(int color, float factor) {
        return adjustAlpha(color, factor);
    }

    /**
     * The base color shown at the given alpha fraction.
     */
    public static int blend(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    /**
     * The color with red, green and blue multiplied by factor; alpha is kept.
     */
    public static int adjustColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)),
                Math.min(255, Math.round(Color.blue(color) * factor)));
    }

    /**
     * Moves the color toward white by fraction; alpha is kept.
     */
    public static int lighten(int color, float fraction) {
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (255 - Color.red(color)) * fraction),
                Math.round(Color.green(color) + (255 - Color.green(color)) * fraction),
                Math.round(Color.blue(color) + (255 - Color.blue(color)) * fraction));
    }

    /**
     * Linear mix of two colors: ratio 0 gives from, 1 gives to.
     */
    public static int blendColors(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        return Color.argb(
                Math.round(Color.alpha(from) * inverse + Color.alpha(to) * ratio),
                Math.round(Color.red(from) * inverse + Color.red(to) * ratio),
                Math.round(Color.green(from) * inverse + Color.green(to) * ratio),
                Math.round(Color.blue(from) * inverse + Color.blue(to) * ratio));
    }

    private static double luminance(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }

    private static boolean isLight(int color) {
        return luminance(color) > 0.5;
    }

    /**
     * Pressed variant of a text color: light colors get darker, dark ones lighter.
     */
    public static int getPressedColor(int color) {
        return isLight(color) ? adjustColor(color, 0.8f) : lighten(color, 0.3f);
    }

    /**
     * Highlight of a focused key: the color at the given alpha, but at least half opaque.
     */
    public static int getFocusColor(int color, int alpha) {
        return withAlpha(color, Math.max(alpha, 0x80));
    }

    /**
     * Icon colors for a menu bar of the given background color. For highlight = true (selected
     * icons, indicators) a contrasting shade of the same hue. Otherwise (unselected icons,
     * suggestions, and under light text the base of the segment and emoji art panels) a shade that
     * stands out from the bar and from the highlight, at three quarters alpha: a half dark one on
     * a light bar, a dark one on a middle one, a light one on a very dark one.
     */
    public static int deriveMenuColor(int color, boolean highlight) {
        if (!highlight) {
            double luminance = luminance(color);
            int shade = luminance > 0.5 ? adjustColor(color, 0.55f)
                    : luminance > 0.25 ? adjustColor(color, 0.25f) : lighten(color, 0.45f);
            return withAlpha(shade, 0.75f);
        }
        return withAlpha(isLight(color) ? adjustColor(color, 0.3f) : lighten(color, 0.7f), 255);
    }

    /**
     * Average color of the region, clipped to the bitmap.
     */
    public static int getAverageColor(Bitmap bitmap, int x, int y, int width, int height) {
        width = Math.min(width, bitmap.getWidth() - x);
        height = Math.min(height, bitmap.getHeight() - y);
        if (width <= 0 || height <= 0) {
            return 0;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, x, y, width, height);
        long a = 0, r = 0, g = 0, b = 0;
        for (int pixel : pixels) {
            a += Color.alpha(pixel);
            r += Color.red(pixel);
            g += Color.green(pixel);
            b += Color.blue(pixel);
        }
        int count = pixels.length;
        return Color.argb((int) (a / count), (int) (r / count), (int) (g / count), (int) (b / count));
    }

    /**
     * Paints the drawn shape in the color, keeping its alpha.
     */
    public static ColorFilter createTintFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static ColorFilter createColorFilter(int color) {
        return createTintFilter(color);
    }

    public static ColorFilter getColorFilter(int color) {
        return createTintFilter(color);
    }

    public static Drawable toColorDrawable(int color) {
        return new ColorDrawable(color);
    }

    public static Drawable fromColor(int color) {
        return toColorDrawable(color);
    }

    /**
     * "#AARRGGBB" or "#RRGGBB", with or without "#". Null, empty or unreadable strings give 0
     * (transparent).
     */
    public static int parseColor(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        value = value.trim();
        try {
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * "#AARRGGBB", readable by parseColor.
     */
    public static String toHexColor(int color) {
        return String.format("#%08X", color);
    }

    public static String toColorString(int color) {
        return toHexColor(color);
    }

    public static String formatColor(int color) {
        return toHexColor(color);
    }

    /**
     * "AARRGGBB" without "#".
     */
    public static String toHexString(int color) {
        return String.format("%08X", color);
    }
}
