/*
 * Holds an x and y coordinate as floats; both are set at construction and can only be read
 * afterwards.
 */
package com.prilanor.fancykey.common;

public class FloatPoint {
    private float x;
    private float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
