/*
 * Turns a touch point and the crop window's edges into a ResizeHandle, and gives the offset
 * between the touch and the grabbed edge. findHandle checks five regions in a fixed order and
 * returns the first match: top edge, left edge, right edge, center box, then a box around the top
 * right corner. The box tests size themselves from the window width, so wide windows get larger
 * targets.
 */
package com.prilanor.fancykey.resize;

import android.util.Pair;

final class HandleDetector {


    /**
     * Order matters where regions overlap: a point near the top edge between left and right is
     * always TOP, even inside the corner box.
     */
    static ResizeHandle findHandle(float x, float y, float left, float top, float right, float bottom, float touchRadius) {
        ResizeHandle handle;
        if (isOnTopEdge(x, y, left, right, top, touchRadius)) {
            handle = ResizeHandle.TOP;
        } else if (isOnSideEdge(x, y, left, top, bottom, touchRadius)) {
            handle = ResizeHandle.LEFT;
        } else if (isOnSideEdge(x, y, right, top, bottom, touchRadius)) {
            handle = ResizeHandle.RIGHT;
        } else if (isOnCenter(x,y,left,top,right,bottom,touchRadius)){
            handle = ResizeHandle.STANDARD;
        }else if (isOnCorner(x,y,left,top,right,bottom,touchRadius)){
            handle = ResizeHandle.RESET;
        }else {
            handle = null;
        }
        return handle;
    }

    /**
     * Returns null for a null handle; only TOP_LEFT, TOP_RIGHT, LEFT, RIGHT and TOP give non-zero
     * offsets, and every other handle gets (0, 0).
     */
    static Pair<Float, Float> getHandleDelta(ResizeHandle handle, float x, float y, float left,
                                             float top, float right, float bottom) {
        final float xDelta;
        final float yDelta;
        if (handle == null) {
            return null;
        }

        switch (handle) {
            case TOP_LEFT:
                xDelta = left - x;
                yDelta = top - y;
                break;
            case TOP_RIGHT:
                xDelta = right - x;
                yDelta = top - y;
                break;
            case LEFT:
                xDelta = left - x;
                yDelta = 0;
                break;
            case RIGHT:
                xDelta = right - x;
                yDelta = 0;
                break;
            case TOP:
                xDelta = 0;
                yDelta = top - y;
                break;
            default:
                xDelta = 0;
                yDelta = 0;
                break;
        }

        return new Pair<Float, Float>(xDelta, yDelta);
    }

    /**
     * Checks if the x, y coordinate is near the top edge, between left and right.
     */
    private static boolean isOnTopEdge(float x, float y, float left, float right, float top,
                                       float targetRadius) {
        // x must be strictly between left and right, so points beyond the corners miss.
        return x > left && x < right && Math.abs(y - top) <= targetRadius;
    }

    /**
     * Checks if the x, y coordinate is near the edge.
     */
    private static boolean isOnSideEdge(float x, float y, float edgeX, float top, float bottom, float targetRadius) {
        return Math.abs(x - edgeX) <= targetRadius && y > top && y < bottom;

    }

    /**
     * Checks if the x, y coordinate is in the center of the view.
     */
    private static boolean isOnCenter(float x, float y, float left, float top, float right, float bottom, float targetRadius) {
        // Both half sizes come from the width: max(width/10, radius) across and max(width/6,
        // radius) down, so width 600 with radius 48 gives 60 and 100.
        float threshold = Math.max((right - left) / 5f / 2f,targetRadius);
        float verticalthreshold = Math.max((right - left) / 3f / 2f,targetRadius);
        float centerX = (right + left) / 2;
        float centerY = (bottom + top) / 2;
        return x > centerX - threshold && x < centerX + threshold && y > centerY - verticalthreshold && y < centerY + verticalthreshold;
    }

    /**
     * Checks if the x, y coordinate is in the area near the top right corner.
     */
    private static boolean isOnCorner(float x, float y, float left, float top, float right, float bottom, float touchRadius) {
        // The box spans right − 1.5t to right + 0.5t across and top − 0.5v to top + 1.5v down;
        // width 600 with radius 48 gives t = 100 and v = 75.
        float threshold = Math.max((right - left) / 3f / 2f,touchRadius);
        float verticalthreshold = Math.max((right - left) / 4f / 2f,touchRadius);
        float centerX = (right *2 - threshold) / 2;
        float centerY = (top *2 + verticalthreshold) / 2;
        return x > centerX - threshold && x < centerX + threshold && y > centerY - verticalthreshold && y < centerY + verticalthreshold;
    }
}
