/*
 * Shows a horizontal strip of four button-shape images and keeps the current theme's button shape
 * in step with the user's pick. onCreateView wires the recycler, fills the id list, then builds
 * the adapter around it. The adapter takes its first selection from the theme. A tap stores the
 * item's list position both in the adapter and as the theme's button shape, so the theme value is
 * an index into this list.
 */
package com.prilanor.fancykey.themeedit.tool;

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
import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class ButtonShapeFragment extends Fragment {

    /**
     * Drawable resource ids in display order; a shape's index in this list is the value handed to
     * the theme.
     */
    private List<Integer> shapeIds = new ArrayList<>();
    private RecyclerView recyclerView;
    private ShapeAdapter shapeAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_button_shape, container, false);
        // Order matters: the recycler must exist before bindAdapter sets its adapter, and the list
        // must be filled before the adapter is built around it.
        initRecycler(view);
        loadShapes();
        bindAdapter();
        return view;
    }

    private void initRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.shape);
        // Without a context no layout manager is set, and bindAdapter then also skips setting the
        // adapter.
        if (getContext() != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
        }
    }

    private void loadShapes() {
        // Cleared first so a repeated onCreateView does not append the four ids a second time.
        shapeIds.clear();
        shapeIds.add(R.drawable.ca_customize_btnstyle_btnshape00);
        shapeIds.add(R.drawable.ca_customize_btnstyle_btnshape01);
        shapeIds.add(R.drawable.ca_customize_btnstyle_btnshape02);
        shapeIds.add(R.drawable.ca_customize_btnstyle_btnshape03);
    }

    private void bindAdapter() {
        // The adapter keeps this same list object, so it sees what loadShapes put in it.
        shapeAdapter = new ShapeAdapter(shapeIds);
        if (getContext() != null) {
            CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
            shapeAdapter.setSelectedShape(theme.getButtonShape());
            recyclerView.setAdapter(shapeAdapter);
        }

    }

    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
        private List<Integer> imageIds = new ArrayList<>();

        /**
         * -1 matches no position, so every item shows its plain image until a selection is set.
         */
        private int selectedShape = -1;

        public ShapeAdapter(List<Integer> ids) {
            imageIds = ids;
        }

        public void setSelectedShape(int id) {
            selectedShape = id;
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_custom_shapes_item, parent, false);
            return new ShapeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ShapeViewHolder holder, final int position) {
            try {
                holder.shapeImage.setImageURI(Uri.parse("res:///" + String.valueOf(imageIds.get(position))));
                holder.selectedImage.setImageURI(Uri.parse("res:///" + String.valueOf(imageIds.get(position))));
            } catch (Exception e) {
                Logger.e(e.getLocalizedMessage());
            }
            // The position is kept as a tag so the shared click code can read which item was
            // tapped.
            holder.shapeImage.setTag(position);
            // Exactly one of the two views is visible: the selected item shows selectedImage and
            // the rest show shapeImage.
            holder.shapeImage.setVisibility(isSelected(position) ? View.GONE : View.VISIBLE);
            holder.selectedImage.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
            holder.shapeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedShape = (int) view.getTag();
                    // Rebinds every item so the previously selected one switches back to its plain
                    // image.
                    notifyDataSetChanged();
                    if (getContext() != null) {
                        ((CustomTheme)ThemeManager.getInstance().getTheme(getContext())).setButtonShape(selectedShape);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageIds.size();
        }

        private boolean isSelected(int position) {
            // True only when the stored shape equals this position, e.g. a theme shape of 2 marks
            // the third item.
            return position == selectedShape ? true : false;
        }

        public class ShapeViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView shapeImage;
            public SimpleDraweeView selectedImage;

            public ShapeViewHolder(View itemView) {
                super(itemView);
                shapeImage = (SimpleDraweeView) itemView.findViewById(R.id.style_btn);
                selectedImage = (SimpleDraweeView) itemView.findViewById(R.id.style_btn_select);
                // A zero fade makes the swap between the two images instant on rebind.
                shapeImage.getHierarchy().setFadeDuration(0);
                selectedImage.getHierarchy().setFadeDuration(0);
                // The plain view gets the tint colour behind it and the selected view the primary
                // colour, which is what shows the selection.
                shapeImage.getHierarchy().setBackgroundImage(ColorUtils.fromColor(ContextCompat.getColor(FancyKeyApplication.getAppContext(), R.color.theme_tint)));
                selectedImage.getHierarchy().setBackgroundImage(ColorUtils.fromColor(ContextCompat.getColor(FancyKeyApplication.getAppContext(), R.color.theme_primary)));
            }
        }
    }
}
