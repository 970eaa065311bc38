/*
 * Reflects the crop window horizontally across the screen when the handle is released; the drag
 * callbacks change nothing.
 */
package com.prilanor.fancykey.resize;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Mirrors the crop window horizontally across the screen.
 */
public class MirrorAdjuster extends CropHelper {


        MirrorAdjuster() {
            super(null,null);
        }

        @Override
        public void adjustCropWindow(float x, float y, float aspectRatio, Rect imageRect, float snapRadius) {
            // Intentionally empty to do nothing.
        }

        @Override
        public void adjustEdges(float x, float y, Rect fullBitmapRect, float viewMargin) {
            // Intentionally empty to do nothing.
        }

        @Override
    public void onAfterCropWindow(Context context) {
        super.onAfterCropWindow(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Both edges are read before either is written, since each new value depends on the old
        // opposite edge.
        float left = Edge.LEFT.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        // With width 1080, left 0 and right 900, the result is left 180 and right 1080.
        Edge.LEFT.setCoordinate(displayMetrics.widthPixels-right);
        Edge.RIGHT.setCoordinate(displayMetrics.widthPixels-left);
    }
}
