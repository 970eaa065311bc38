package com.prilanor.fancykey.themeedit.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guideview.b;
import com.prilanor.fancykey.R;

public class FriendsGuide implements b {

    /**
     * Inflates with no parent, so the root's layout_* attributes are ignored. The layout root must
     * be a LinearLayout, or the cast throws.
     */
    @Override
    public View a(LayoutInflater inflater) {
        LinearLayout ll= (LinearLayout) inflater.inflate(R.layout.layer_frends, null);
        return ll;
    }

    @Override
    public int a() {
        return 4;
    }

    @Override
    public int b() {
        return 48;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public int d() {
        int offset=10;
        return offset;
    }
}
