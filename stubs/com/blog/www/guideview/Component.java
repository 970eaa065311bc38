// Stand-in for the GuideView library (com.blog.www.guideview, not served by the registry):
// a piece of content shown on the guide overlay, placed relative to the highlighted target.
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    int FIT_START = 0x10;
    int FIT_END = 0x20;
    int FIT_CENTER = 0x30;

    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    View getView(LayoutInflater inflater);

    /** One of the ANCHOR_* sides of the target the view is placed on. */
    int getAnchor();

    /** One of the FIT_* alignments along that side. */
    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
