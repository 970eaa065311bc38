// Stand-in for the maker's native input engine (JNI library not shipped): a touch position in
// keyboard pixels.
package com.prilanor.fkinputengineandroid.fkinputengine;

public class TouchPoint {
    public float x;
    public float y;

    public TouchPoint() {
    }

    public TouchPoint(float x, float y) {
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
