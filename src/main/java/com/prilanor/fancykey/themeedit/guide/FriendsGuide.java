/*
 * Describes one overlay layer for the guideview library's Component interface. It inflates
 * layer_frends with no parent, and returns fixed anchor and fit-position codes plus an x offset of
 * 0 and a y offset of 10, which the library uses to place the layer next to its target view.
 */
package com.prilanor.fancykey.themeedit.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guideview.Component;
import com.prilanor.fancykey.R;

public class FriendsGuide implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout ll= (LinearLayout) inflater.inflate(R.layout.layer_frends, null);
        return ll;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        int offset=10;
        return offset;
    }
}
