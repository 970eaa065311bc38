package com.prilanor.fancykey.resize;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Resets the crop window to full width, with the stored top and bottom.
 */
class FullScreenRectAdjuster extends CropHelper {
    private Rect rect;

    FullScreenRectAdjuster() {
        super(null, null);
    }

        @Override
        public void adjustCropWindow(float x, float y, float aspectRatio, Rect imageRect, float snapRadius) {
            // Intentionally empty to do nothing.
        }

        @Override
        public void adjustEdges(float x, float y, Rect fullBitmapRect, float viewMargin) {
            // Intentionally empty to do nothing.
        }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    @Override
    public void onAfterCropWindow(Context context) {
        super.onAfterCropWindow(context);
        // With no context or no stored rect, the edges are left unchanged.
        if (context==null||rect==null){
            return;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Restores full width, and the vertical span comes from the copy stored at attach.
        Edge.LEFT.setCoordinate(0);
        Edge.RIGHT.setCoordinate(displayMetrics.widthPixels);
        Edge.TOP.setCoordinate(rect.top);
        Edge.BOTTOM.setCoordinate(rect.bottom);

    }
    }
