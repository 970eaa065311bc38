/*
 * A LinearLayout that inflates the drawer layout into itself and binds the RecyclerView inside it;
 * callers fetch that list through getDrawerRecycler to attach an adapter. Both shorter
 * constructors chain into the three-argument one, so inflation and binding run once whichever
 * constructor is used.
 */
package com.prilanor.fancykey.view.drawermenu;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.R;

public class DrawerMenu extends LinearLayout {

    @BindView(R.id.drawer_recycler)
    RecyclerView drawerRecycler;

    public DrawerMenu(@NonNull Context context) {
        this(context, null);
    }

    public DrawerMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerMenu(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_drawer_menu, this);
        // Binding has to follow inflate, because the recycler view only exists in this hierarchy
        // once the layout has been added.
        ButterKnife.bind(this);
    }

    public RecyclerView getDrawerRecycler() {
        return drawerRecycler;
    }
}
