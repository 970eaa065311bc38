/*
 * Moves a corner of a crop window while keeping a fixed aspect ratio, using the edge pair and
 * ordering it inherits from its parent class.
 */
package com.prilanor.fancykey.resize;

import android.graphics.Rect;

class CornerHelper extends CropHelper {
    CornerHelper(Edge horizontalEdge, Edge verticalEdge) {
        super(horizontalEdge, verticalEdge);
    }

    @Override
    public void adjustCropWindow(float x, float y, float ratio, Rect imageRect, float snapRadius) {
        // The edge whose ratio side the touch favours becomes primary and follows the touch; the
        // other edge is placed from the ratio alone.
        EdgePair activeEdges = orderEdges(x, y, ratio);
        Edge primaryEdge = activeEdges.start;
        Edge secondaryEdge = activeEdges.end;

        primaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, ratio);
        secondaryEdge.adjustCoordinate(ratio);

        // If the ratio-driven edge leaves the image rect beyond the snap radius, it is clamped to
        // the rect and the primary edge is then recomputed from the ratio, so the ratio still
        // holds.
        if (secondaryEdge.isOutsideMargin(imageRect, snapRadius)) {
            secondaryEdge.snapToRect(imageRect);
            primaryEdge.adjustCoordinate(ratio);
        }
    }
}
