/*
 * Shows a horizontal list of four button-shape drawables and stores the tapped one in the current
 * custom theme. onCreateView works in a fixed order: it sets the layout manager, fills the shape
 * id list, then creates the adapter with the theme's current shape as the selection. The adapter
 * shares the fragment's shapeIds list and treats an item as selected when its position equals
 * selectedShape, showing the highlighted image instead of the plain one. A tap writes the tapped
 * position back to the theme through ThemeManager and redraws every item.
 */
package com.prilanor.fancykey.activity.customization;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class ButtonShapeFragment extends Fragment{

    private RecyclerView shapeList;
    /**
     * Drawable resource ids in display order; the adapter holds this same list, so a position here
     * is the value stored as the theme's button shape.
     */
    private List<Integer> shapeIds = new ArrayList<>();

    private ShapeAdapter shapeAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_button_shape, container, false);

        // Order matters: the RecyclerView field must be set before setupAdapter attaches the
        // adapter, and the list must be filled before the adapter reports its item count.
        initRecyclerView(rootView);
        loadShapes();
        setupAdapter();
        return rootView;
    }

    private void initRecyclerView(View rootView) {
        shapeList = (RecyclerView) rootView.findViewById(R.id.shape);
        // Without a context neither the layout manager nor, later, the adapter is set, so the list
        // stays empty.
        if (getContext() != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            shapeList.setLayoutManager(linearLayoutManager);
            // Changes to the items never resize the list, so RecyclerView can skip measuring
            // itself again when the adapter reports changes.
            shapeList.setHasFixedSize(true);
        }
    }

    private void loadShapes() {
        // Cleared first so that a repeated onCreateView, for example after the view is recreated,
        // does not append four more ids.
        shapeIds.clear();
        shapeIds.add(R.drawable.ca_customize_btnstyle_btnshape00);
        shapeIds.add(R.drawable.ca_customize_btnstyle_btnshape01);
        shapeIds.add(R.drawable.ca_customize_btnstyle_btnshape02);
        shapeIds.add(R.drawable.ca_customize_btnstyle_btnshape03);
    }

    private void setupAdapter() {
        shapeAdapter = new ShapeAdapter(shapeIds);
        if (getContext() != null) {
            CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
            // The theme's stored shape is used as a position in shapeIds, so a stored 2 highlights
            // the third drawable.
            shapeAdapter.setSelectedShape(customTheme.getButtonShape());
            shapeList.setAdapter(shapeAdapter);
        }
    }

    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
        private List<Integer> shapeIds = new ArrayList<>();
        /**
         * Holds a list position rather than a drawable id; -1 matches no position, so nothing is
         * highlighted.
         */
        private int selectedShape = -1; // -1 indicates no shape is selected

        public ShapeAdapter(List<Integer> shapeIds) {
            this.shapeIds = shapeIds;
        }

        public void setSelectedShape(int selectedShape) {
            this.selectedShape = selectedShape;
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ShapeViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return shapeIds.size();
        }

        private boolean isSelected(int shapeId) {
            // Called with a position, so this compares the bound position against the stored
            // selected position.
            return shapeId == selectedShape;
        }


        public ShapeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_custom_shapes_item, parent, false);
            return new ShapeViewHolder(itemView);
        }

        public void bindItem(ShapeViewHolder holder, int position) {
            try {
                holder.shapeImage.setImageURI(Uri.parse("res:///" + shapeIds.get(position)));
                holder.selectedImage.setImageURI(Uri.parse("res:///" + shapeIds.get(position)));
            } catch (Exception e) {
                com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
            }
            // The tag carries the bound position to the click listener, because this holder may
            // later be reused for another position.
            holder.shapeImage.setTag(position);
            // Exactly one of the two images is visible: the highlighted one for the selected
            // position, the plain one for every other position.
            holder.shapeImage.setVisibility(isSelected(position) ? View.GONE : View.VISIBLE);
            holder.selectedImage.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
            holder.shapeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the adapter's selection first, then redraws every item so that the
                    // previously selected one reverts to its plain image.
                    selectedShape = (Integer) v.getTag();
                    notifyDataSetChanged();
                    if (getContext() != null) {
                        CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
                        // Stores the position as the theme's button shape; without a context only
                        // the on-screen selection changes.
                        customTheme.setButtonShape(selectedShape);
                    }
                }
            });
        }


        public class ShapeViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView shapeImage;
            public SimpleDraweeView selectedImage;

            public ShapeViewHolder(View itemView) {
                super(itemView);
                shapeImage = (SimpleDraweeView) itemView.findViewById(R.id.style_btn);
                selectedImage = (SimpleDraweeView) itemView.findViewById(R.id.style_btn_select);
                // A zero fade makes the swap between the plain and the selected image instant on
                // each rebind.
                shapeImage.getHierarchy().setFadeDuration(0);
                selectedImage.getHierarchy().setFadeDuration(0);
                // Unselected shapes sit on the theme_tint colour and selected ones on
                // theme_primary, both resolved through the application context.
                shapeImage.getHierarchy().setBackgroundImage(ColorUtils.toColorDrawable(ContextCompat.getColor(FancyKeyApplication.getAppContext(), R.color.theme_tint)));
                selectedImage.getHierarchy().setBackgroundImage(ColorUtils.toColorDrawable(ContextCompat.getColor(FancyKeyApplication.getAppContext(),R.color.theme_primary)));
            }
        }
    }

}
