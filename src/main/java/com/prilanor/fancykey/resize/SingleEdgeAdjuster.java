package com.prilanor.fancykey.resize;

import android.graphics.Rect;

/**
 * Handles resizing of only one dimension: width or height.
 */
class SingleEdgeAdjuster extends CropHelper {

    private Edge edge;

    SingleEdgeAdjuster(Edge edge) {
        super(edge, null);
        this.edge = edge;
    }

    @Override
    public void adjustCropWindow(float x, float y, float aspectRatio, Rect imageRect, float snapRadius) {
        // After the dragged edge moves, the width is recomputed from the height so the ratio
        // holds.
        edge.adjustCoordinate(x, y, imageRect, snapRadius, aspectRatio);
        // Calculate the width change needed to keep the aspect ratio.
        final float oldWidth = Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate();
        final float newHeight = CropMath.scaleDelta(Edge.TOP.getCoordinate(), Edge.BOTTOM.getCoordinate(), aspectRatio);
        // The change is split evenly, so the horizontal center stays put. A width going from 300
        // to 400 moves each side out by 50.
        final float heightDiff = (newHeight - oldWidth) / 2f;

        // Adjust crop window size to maintain aspect ratio.
        Edge.LEFT.setCoordinate(Edge.LEFT.getCoordinate() - heightDiff);
        Edge.RIGHT.setCoordinate(Edge.RIGHT.getCoordinate() + heightDiff);

        // Re-adjust edges to check if it went out of bounds.
        if (Edge.LEFT.isOutsideMargin(imageRect, snapRadius) &&
                !edge.isNewRectangleOutOfBounds(Edge.LEFT, imageRect, aspectRatio)) {
            // Snapping one side shifts the other by the same amount, keeping the width, and the
            // dragged edge then re-applies the ratio.
            float offset = Edge.LEFT.snapToRect(imageRect);
            Edge.RIGHT.offset(-offset);
            edge.adjustCoordinate(aspectRatio);
        }

        if (Edge.RIGHT.isOutsideMargin(imageRect, snapRadius) &&
                !edge.isNewRectangleOutOfBounds(Edge.RIGHT, imageRect, aspectRatio)) {
            float offset = Edge.RIGHT.snapToRect(imageRect);
            Edge.LEFT.offset(-offset);
            edge.adjustCoordinate(aspectRatio);
        }
    }
}
