/*
 * Binds the bar color row by placing one shared color-picker fragment in the row's container view.
 * The fragment is made once in the constructor through the factory with the BarColor key. Each
 * bind adds it to the activity's support fragment manager only if it is not yet added, so
 * rebinding the row does not add it twice. The context must be an AppCompatActivity for the cast
 * in bindHolder to hold.
 */
package com.prilanor.fancykey.themeedit.binder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.holder.CommonViewHolder;
import com.prilanor.fancykey.themeedit.tool.CustomColorFragment;
import com.prilanor.fancykey.themeedit.tool.ToolFragmentFactory;
import com.prilanor.fancykey.util.FontUtils;

/**
 *
 * 栏颜色自定义
 */

public class BarColorBinder extends me.drakeet.multitype.ItemViewBinder {
    private Context context;
    private final String barKey = "BarColor";
    /**
     * Created once per binder and reused by every bind of the row.
     */
    CustomColorFragment colorFragment;

    public BarColorBinder(Context context) {
        this.context = context;
        colorFragment = (CustomColorFragment) ToolFragmentFactory.createFragment(barKey);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected CommonViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_custom_menu_bar_color, parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        bindHolder((CommonViewHolder) viewHolder, (BarColorTag) item);
    }


    protected void bindHolder(@NonNull CommonViewHolder viewHolder, @NonNull BarColorTag item) {
        // Adding a fragment instance that is already added would fail, so later binds skip the
        // transaction.
        if (!colorFragment.isAdded()) {
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.bar_color_container, colorFragment);
            // commitAllowingStateLoss lets the add run even after the activity saved its state;
            // the add can then be lost on restore. R.id.bar_color_container must be in the
            // hierarchy when the transaction runs.
            transaction.commitAllowingStateLoss();
        }
        FontUtils.applyFont((View) viewHolder.findView(R.id.bar_color_tv), context, false);
    }
}
