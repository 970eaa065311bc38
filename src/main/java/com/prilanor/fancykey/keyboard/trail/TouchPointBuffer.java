/*
 * Growable array of TouchPoint objects with a separate logical size, so a caller can empty it with
 * setSize(0) and refill it while reusing the point objects already allocated. Capacity at least
 * doubles when an add overflows.
 */
package com.prilanor.fancykey.keyboard.trail;

import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

import java.util.Arrays;

public class TouchPointBuffer {

    private TouchPoint[] points;
    private int size;

    public TouchPointBuffer(int capacity) {
        allocate(capacity);
    }

    public TouchPoint getPoint(int i) {
        if (i >= size) throw new ArrayIndexOutOfBoundsException("length=" + size + "; index=" + i);
        return points[i];
    }

    public TouchPoint getLast() {
        return size > 0 ? points[size - 1] : null;
    }

    /**
     * Reuses the object left in a slot from before a size reset, so a TouchPoint obtained earlier
     * through getPoint or getLast can change under a later add.
     */
    public void add(float x, float y) {
        ensureCapacity(size + 1);

        if (points[size] == null)
            points[size] = new TouchPoint(x, y);
        else {
            points[size].x = x;
            points[size].y = y;
        }

        size++;
    }

    /**
     * Copies only the first size references, not the points themselves.
     */
    public TouchPoint[] toArray() {
        return Arrays.copyOf(points, size);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void allocate(int capacity) {
        points = new TouchPoint[capacity];
    }

    private void ensureCapacity(int minCapacity) {
        int newCapacity = newCapacity(minCapacity);
        if (newCapacity > 0)
            points = Arrays.copyOf(points, newCapacity);
    }

    // 0 when the current array is already large enough
    private int newCapacity(int minCapacity) {
        int oldCapacity = points.length;
        if (oldCapacity < minCapacity) {
            // Example: length 256 with minCapacity 257 gives 512; length 0 with minCapacity 1
            // gives 1, because doubling 0 stays 0.
            int newCapacity = oldCapacity * 2;
            return minCapacity <= newCapacity ? newCapacity : minCapacity;
        }
        return 0;
    }

}
