package com.prilanor.fancykey.resize;

import android.graphics.Rect;

/**
 * The four sides of the resize frame. Each side holds its current coordinate (x for LEFT and
 * RIGHT, y for TOP and BOTTOM) for the whole process, so every CropView and handle shares them.
 */
enum Edge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    private float coordinate;
    private float minWidth;
    private float minHeight;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    /**
     * The frame may not get narrower than minWidth or lower than minHeight when this side moves.
     */
    public void setMinSize(float minWidth, float minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    /**
     * Moves this side to the touch point (x for LEFT/RIGHT, y for TOP/BOTTOM). Within snapRadius
     * of the bounds, or beyond them, it snaps onto the bounds; it never comes closer to the
     * opposite side than the minimum size. The callers restore the aspect ratio afterwards.
     */
    public void adjustCoordinate(float x, float y, Rect imageRect, float snapRadius, float aspectRatio) {
        switch (this) {
            case LEFT:
                coordinate = x - imageRect.left < snapRadius ? imageRect.left : x;
                coordinate = Math.min(coordinate, RIGHT.coordinate - minWidth);
                break;
            case TOP:
                coordinate = y - imageRect.top < snapRadius ? imageRect.top : y;
                coordinate = Math.min(coordinate, BOTTOM.coordinate - minHeight);
                break;
            case RIGHT:
                coordinate = imageRect.right - x < snapRadius ? imageRect.right : x;
                coordinate = Math.max(coordinate, LEFT.coordinate + minWidth);
                break;
            case BOTTOM:
                coordinate = imageRect.bottom - y < snapRadius ? imageRect.bottom : y;
                coordinate = Math.max(coordinate, TOP.coordinate + minHeight);
                break;
        }
    }

    /**
     * Recomputes this side from the other three so that width / height equals aspectRatio.
     */
    public void adjustCoordinate(float aspectRatio) {
        coordinate = coordinateForRatio(LEFT.coordinate, TOP.coordinate, RIGHT.coordinate,
                BOTTOM.coordinate, aspectRatio);
    }

    private float coordinateForRatio(float left, float top, float right, float bottom, float aspectRatio) {
        switch (this) {
            case LEFT:
                return right - (bottom - top) * aspectRatio;
            case TOP:
                return bottom - (right - left) / aspectRatio;
            case RIGHT:
                return left + (bottom - top) * aspectRatio;
            default:
                return top + (right - left) / aspectRatio;
        }
    }

    /**
     * True when this side lies within margin of the matching side of rect, or beyond it.
     */
    public boolean isOutsideMargin(Rect rect, float margin) {
        switch (this) {
            case LEFT:
                return coordinate - rect.left < margin;
            case TOP:
                return coordinate - rect.top < margin;
            case RIGHT:
                return rect.right - coordinate < margin;
            default:
                return rect.bottom - coordinate < margin;
        }
    }

    /**
     * Puts this side onto the matching side of rect. Returns the old coordinate minus the new
     * one, so offsetting the opposite side by the negated value moves it along by the same
     * distance.
     */
    public float snapToRect(Rect rect) {
        float old = coordinate;
        coordinate = rectSide(rect, this);
        return old - coordinate;
    }

    /**
     * Whether snapping the given side onto imageRect (moving its opposite along) and then fitting
     * this side to aspectRatio would leave the frame outside imageRect. Nothing is changed.
     */
    public boolean isNewRectangleOutOfBounds(Edge snappedEdge, Rect imageRect, float aspectRatio) {
        float[] sides = {LEFT.coordinate, TOP.coordinate, RIGHT.coordinate, BOTTOM.coordinate};
        float shift = rectSide(imageRect, snappedEdge) - sides[snappedEdge.ordinal()];
        sides[snappedEdge.ordinal()] += shift;
        sides[opposite(snappedEdge).ordinal()] += shift;
        sides[ordinal()] = coordinateForRatio(sides[0], sides[1], sides[2], sides[3], aspectRatio);
        return sides[0] < imageRect.left || sides[1] < imageRect.top
                || sides[2] > imageRect.right || sides[3] > imageRect.bottom;
    }

    private static float rectSide(Rect rect, Edge edge) {
        switch (edge) {
            case LEFT:
                return rect.left;
            case TOP:
                return rect.top;
            case RIGHT:
                return rect.right;
            default:
                return rect.bottom;
        }
    }

    private static Edge opposite(Edge edge) {
        switch (edge) {
            case LEFT:
                return RIGHT;
            case TOP:
                return BOTTOM;
            case RIGHT:
                return LEFT;
            default:
                return TOP;
        }
    }
}
