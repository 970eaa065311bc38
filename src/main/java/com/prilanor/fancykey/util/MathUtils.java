/*
 * Clamps an integer between bounds given in either order, and measures straight-line distance
 * between two points.
 */
package com.prilanor.fancykey.util;

public class MathUtils {
    public static int clamp(int value, int min, int max) {
        // Reversed bounds are swapped first, so clamp(15, 10, 0) returns 10.
        if (max <= min) {
            int tmp = max;
            max = min;
            min = tmp;
        }
        return Math.min(max, Math.max(min, value));
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x2 - x1, 2.0d) + Math.pow(y2 - y1, 2.0d));
    }
}
