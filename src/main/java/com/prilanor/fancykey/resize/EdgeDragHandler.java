/*
 * Moves one dragged edge of the crop window, resizes the window vertically about its existing
 * center to a height derived from its width, and then pulls it back when the top or bottom crosses
 * the image rect's snap margin. All four coordinates live on the shared Edge constants, so each
 * step reads what the previous step wrote.
 */
package com.prilanor.fancykey.resize;

import android.graphics.Rect;

class EdgeDragHandler extends CropHelper {

    private Edge edge;

    EdgeDragHandler(Edge edge) {
        super(null, edge);
        this.edge = edge;
    }

    @Override
    public void adjustCropWindow(float x,
                                 float y,
                                 float targetDy,
                                 Rect imageRect,
                                 float snapRadius) {
        edge.adjustCoordinate(x, y, imageRect, snapRadius, targetDy);
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        float height = bottom - top;
        float newDy = CropMath.divideDelta(left, right, targetDy);
        // Half of the height change goes to each side, so the midpoint stays put: top 100, bottom
        // 300 and newDy 260 give offsetY 30, so top becomes 70 and bottom 330.
        float offsetY = (newDy - height) / 2;
        Edge.TOP.setCoordinate(top - offsetY);
        Edge.BOTTOM.setCoordinate(bottom + offsetY);
        if (Edge.TOP.isOutsideMargin(imageRect, snapRadius)
                && !edge.isNewRectangleOutOfBounds(Edge.TOP, imageRect, targetDy)) {
            float offset = Edge.TOP.snapToRect(imageRect);
            Edge.BOTTOM.offset(-offset);
            edge.adjustCoordinate(targetDy);
        }
        if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius)
                && !edge.isNewRectangleOutOfBounds(Edge.BOTTOM, imageRect, targetDy)) {
            float offset = Edge.BOTTOM.snapToRect(imageRect);
            Edge.TOP.offset(-offset);
            edge.adjustCoordinate(targetDy);
        }
    }
}
