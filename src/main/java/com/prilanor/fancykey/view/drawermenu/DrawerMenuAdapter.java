/*
 * Turns a list of drawer menu items into RecyclerView rows, each with a localized title, an icon
 * and a background that marks the selected item. Callers pass items to the constructor or replace
 * them later through setItems. Either way the items are copied into the adapter's own list, and
 * setItems then redraws every row. A listener registered through setOnMenuItemClickListener
 * receives the position of a tapped row. The context passed in is used to inflate rows and to
 * resolve strings, drawables and colours.
 */
package com.prilanor.fancykey.view.drawermenu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenuAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own list, filled by addAll, so adding to or removing from the caller's list
     * does not reach the adapter until setItems runs again.
     */
    private List<DrawerMenuItem> items;
    private OnMenuItemClickListener listener;
    private Context context;

    public DrawerMenuAdapter(Context context, @NonNull List<DrawerMenuItem> items) {
        this.context = context;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
    }

    public void setItems(@NonNull List<DrawerMenuItem> items) {
        this.items.clear();
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        // Refreshes every row, since any item may have changed or moved.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_drawer, parent, false));
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final MenuViewHolder viewHolder = (MenuViewHolder) holder;

        // Only the row at adapter position 3 shows its divider. Every other row sets GONE
        // explicitly, because a recycled holder may still be VISIBLE from an earlier bind.
        if (viewHolder.getAdapterPosition() == 3) {
            ((MenuViewHolder) holder).divider.setVisibility(View.VISIBLE);
        }else {
            ((MenuViewHolder) holder).divider.setVisibility(View.GONE);
        }

        viewHolder.title.setText(context.getString(items.get(position).getTitleRes()));
        FontUtils.applyFont(viewHolder.title, context, true);
        viewHolder.icon.setImageDrawable(context.getResources().getDrawable(items.get(position).getIconRes()));

        // The background is set in both branches so a recycled row does not keep the selected
        // colour from its previous item.
        if (items.get(position).isSelected()) {
            viewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.menu_selected_color));
        } else {
            viewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than captured at bind time,
                // so it stays correct after items move. A holder no longer in the adapter reports
                // a negative position, and the bounds check skips it.
                int index = viewHolder.getAdapterPosition();
                if (index >= 0 && index < items.size()) {
                    listener.onItemClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views by id once at creation, so binding does not search the hierarchy
     * again.
     */
    private class MenuViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private ImageView icon;
        private TextView title;
        private View divider;

        private MenuViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.drawer_menu_linear);
            icon = (ImageView) itemView.findViewById(R.id.drawer_menu_iv);
            title = (TextView) itemView.findViewById(R.id.drawer_menu_tv);
            divider = itemView.findViewById(R.id.drawer_menu_divider);
        }
    }


}
