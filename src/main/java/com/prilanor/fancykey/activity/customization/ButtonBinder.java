/*
 * Binds the camera and gallery buttons of the customization list. Each item's type picks the
 * button image and which activity action a tap calls, and every button is tinted with the theme's
 * primary color.
 */
package com.prilanor.fancykey.activity.customization;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;

public class ButtonBinder extends me.drakeet.multitype.ItemViewBinder {
    /**
     * Owner whose openCamera and openGallery the buttons call; also the context used to resolve
     * the tint color.
     */
    CustomThemeActivity activity;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindButton((SparseViewHolder) holder, (ButtonItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createButtonHolder(inflater, parent);
    }

    public ButtonBinder(CustomThemeActivity activity) {
        this.activity = activity;
    }

    @NonNull
    protected SparseViewHolder createButtonHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customize_choose_button_item, parent, false);
        return new SparseViewHolder(view);
    }

    protected void bindButton(@NonNull SparseViewHolder holder, @NonNull ButtonItem item) {
        // Every button row reports the same content description, whatever its type.
        holder.itemView.setContentDescription("default");

        final int itemType = item.getType();
        ImageView imageView = ((ImageView) holder.findView(R.id.customize_bg_btn));

        // MULTIPLY keeps the drawable's shape and shading while tinting it with the theme color.
        imageView.setColorFilter(ContextCompat.getColor(this.activity, R.color.theme_primary), PorterDuff.Mode.MULTIPLY);
        // Type 1 is the camera button; any other value gives the gallery button. The listener is
        // set on every bind, so a recycled view never keeps the other button's action.
        if (itemType == 1) {
            imageView.setImageResource(R.drawable.selector_customize_button_camera);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openCamera();
                }
            });
        } else {
            imageView.setImageResource(R.drawable.selector_customize_button_photos);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openGallery();
                }
            });
        }
    }
}
