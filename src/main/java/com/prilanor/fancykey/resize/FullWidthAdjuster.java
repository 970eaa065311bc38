package com.prilanor.fancykey.resize;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Stretches the crop window to the full screen width.
 */
public class FullWidthAdjuster extends CropHelper {

        FullWidthAdjuster() {
            super(null,null);
        }

        /**
         * Drags are ignored, so the stretch happens only when the handle is released.
         */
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
            // Only the horizontal edges change, and top and bottom keep their values.
            Edge.LEFT.setCoordinate(0);
            Edge.RIGHT.setCoordinate(displayMetrics.widthPixels);
        }
    }
