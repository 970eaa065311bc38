/*
 * Base for helpers that move one or two crop edges for a drag handle. Both edges and a single
 * EdgePair instance are fixed at construction. orderEdges rewrites that same pair on each call, so
 * adjustEdges moves the edges in whatever order was set last.
 */
package com.prilanor.fancykey.resize;

import android.content.Context;
import android.graphics.Rect;

abstract class CropHelper {
    private Edge firstEdge;
    private Edge secondEdge;

    private EdgePair edgePair;

    CropHelper(Edge edgeHorizontal, Edge edgeVertical) {
        this.firstEdge = edgeHorizontal;
        this.secondEdge = edgeVertical;

        // One EdgePair object is reused for the helper's whole life; orderEdges changes its fields
        // in place and returns it.
        edgePair = new EdgePair(firstEdge, secondEdge);
    }

    /**
     * Free, unconstrained drag: each non-null edge follows the touch with ratio 1. Helpers built
     * with one edge can leave a slot null, and that slot is skipped.
     */
    public void adjustEdges(float x, float y, Rect imageRect, float snapRadius) {
        EdgePair edgePair = getEdgePair();
        if (edgePair.start != null) {
            edgePair.start.adjustCoordinate(x, y, imageRect, snapRadius, 1);
        }
        if (edgePair.end != null) {
            edgePair.end.adjustCoordinate(x, y, imageRect, snapRadius, 1);
        }
    }

    public abstract void adjustCropWindow(float x, float y, float ratio, Rect imageRect, float snapRadius);

    public void onAfterCropWindow(Context c) {
        //do nothing
    }

    private EdgePair getEdgePair() {
        return edgePair;
    }

    /**
     * Orders the two edges by comparing the ratio of the box spanned by the
     * touch point and the opposite edges with the given ratio.
     */
    EdgePair orderEdges(float x, float y, float ratio) {

        float aspectRatio = computeCornerRatio(x, y);
        if (aspectRatio > ratio) {
            edgePair.start = secondEdge;
            edgePair.end = firstEdge;
        } else {
            edgePair.start = firstEdge;
            edgePair.end = secondEdge;
        }

        return edgePair;
    }

    /**
     * Replaces the dragged edges with the touch point and keeps the stored coordinates of the
     * others. For example, left 10, top 20, right 110, bottom 70 gives (10 - 110) / (20 - 70) = 2.
     */
    private float computeCornerRatio(float x, float y) {
        float left = (secondEdge == Edge.LEFT) ? x : Edge.LEFT.getCoordinate();
        float top = (firstEdge == Edge.TOP) ? y : Edge.TOP.getCoordinate();
        float right = (secondEdge != Edge.RIGHT) ? Edge.RIGHT.getCoordinate() : x;
        float bottom = (firstEdge != Edge.BOTTOM) ? Edge.BOTTOM.getCoordinate() : y;
        return CropMath.getSlope(left, top, right, bottom);
    }
}
