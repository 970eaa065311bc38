/*
 * Ties each kind of drag handle to one helper instance that moves the crop edges. Enum constants
 * are singletons, so each helper, together with its reused edge pair, is shared by every use of
 * that handle.
 */
package com.prilanor.fancykey.resize;

import android.content.Context;
import android.graphics.Rect;

enum ResizeHandle {
    TOP_LEFT(new CornerHelper(Edge.TOP, Edge.LEFT)),
    TOP_RIGHT(new CornerHelper(Edge.TOP, Edge.RIGHT)),
    LEFT(new EdgeDragHandler(Edge.LEFT)),
    TOP(new SingleEdgeAdjuster(Edge.TOP)),
    RIGHT(new EdgeDragHandler(Edge.RIGHT)),

    EXCHANGE(new MirrorAdjuster()),
    FILL_HORIZONTAL(new FullWidthAdjuster()),
    RESET(new FullScreenRectAdjuster()),
    STANDARD(new StandardEdgeAdjuster());

    private CropHelper mHelper;

    ResizeHandle(CropHelper helper) {
        this.mHelper = helper;
    }

    public CropHelper getHandle() {
        return mHelper;
    }

    /**
     * Without a ratio the helper's free adjustEdges path runs, and each edge follows the touch on
     * its own.
     */
    public void updateCropWindow(float x, float y, Rect imageRect, float snapMargin) {
        mHelper.adjustEdges(x, y, imageRect, snapMargin);
    }

    /**
     * With a ratio the subclass's adjustCropWindow runs; for corner handles this keeps the window
     * at the given aspect ratio.
     */
    public void updateCropWindow(float x, float y, float ratio, Rect imageRect, float snapMargin) {
        mHelper.adjustCropWindow(x, y, ratio, imageRect, snapMargin);
    }

    /**
     * Passes the finished-drag notice to the helper; the base helper ignores it.
     */
    public void onAfterCropWindow(Context c) {
        mHelper.onAfterCropWindow(c);
    }
}
