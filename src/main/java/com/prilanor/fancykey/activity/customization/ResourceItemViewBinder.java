/*
 * Binds ResourceItem entries into grid cells that show an icon or a name fallback, a "new" badge
 * and a selection mark, and forwards taps to the owning CustomThemeActivity. The activity supplies
 * the current category, which picks the placeholder image, and the currently selected metadata,
 * which decides where the selection mark appears. A tap plays a scale animation; when it ends, the
 * binder reports the item to the activity, clears its new flag and redraws the whole adapter so
 * the selection mark moves.
 */
package com.prilanor.fancykey.activity.customization;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.common.SparseViewHolder;

import me.drakeet.multitype.ItemViewBinder;

public class ResourceItemViewBinder extends ItemViewBinder<ResourceItem, SparseViewHolder> {
    /**
     * Tint colours for icon-less items, picked in turn by adapter position.
     */
    private int[] tintColors = new int[]{-11058721, -41121, -18681, -2304, -8396993, -11554817, -12623873};
    /**
     * Shadow colour for the name text drawn over icon-less items, read once in the constructor.
     */
    protected int greyColor;
    CustomThemeActivity activity;

    /**
     * A single looping animation that the binder shares among the "new" badges it shows.
     */
    private RotateAnimation shakeAnimation;


    @Override
    protected void onBindViewHolder(@NonNull SparseViewHolder holder, @NonNull ResourceItem item){
        bindResource(holder,item);

    }

    @NonNull
    @Override
    protected SparseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater,parent);
    }

    public ResourceItemViewBinder(CustomThemeActivity activity) {
        this.activity = activity;
        greyColor = ContextCompat.getColor(activity, R.color.half_grey);
    }

    @NonNull
    protected SparseViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent){
        final View root= LayoutInflater.from(parent.getContext()).inflate(R.layout.customize_choose_item, parent, false);
        // Each holder creation replaces the shared animation, and later binds start whichever
        // instance is current.
        initShakeAnimation();
        return new SparseViewHolder(root);
    }

    private void initShakeAnimation() {
        // Swings between -10 and 10 degrees around the view's centre, 110 ms each way, and
        // reverses indefinitely until clearAnimation is called.
        shakeAnimation = new RotateAnimation(-10, 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shakeAnimation.setDuration(110);
        shakeAnimation.setRepeatCount(Animation.INFINITE);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
    }

    protected void bindResource(@NonNull final SparseViewHolder holder, @NonNull final ResourceItem item){
        holder.setText(R.id.resource_name, item.metaData.getDisplayName());
        SimpleDraweeView draweeView = (SimpleDraweeView) holder.findView(R.id.resource_icon);

        if (draweeView.hasHierarchy()) {
            draweeView.getHierarchy().setPlaceholderImage(R.drawable.background_placeholder);
        } else {
            draweeView.setHierarchy(new GenericDraweeHierarchyBuilder(activity.getResources())
                    .setPlaceholderImage(getPlaceholderRes()).build());
        }
        // The category placeholder is applied whichever branch ran above, so it is what shows
        // while the icon loads.
        draweeView.getHierarchy().setPlaceholderImage(getPlaceholderRes());

        TextView resourceNameView = (TextView) holder.findView(R.id.resource_name);
        // Items without an icon URL show their name over a tinted built-in image instead.
        if (TextUtils.isEmpty(item.metaData.getIconURL())) {
            resourceNameView.setVisibility(View.VISIBLE);
            resourceNameView.setText(item.metaData.getDisplayName());
            resourceNameView.setShadowLayer(1.0f,0.0f,SystemUtils.dpToPx(1.0f),greyColor);
            draweeView.setImageURI(Uri.parse("res:///2130838041"));
            // Cycles through the seven colours by position; for example, position 9 gives 9 % 7 =
            // 2, the third colour.
            int color = tintColors[getPosition(holder) % tintColors.length];
            // MULTIPLY tints the image with the colour; the else branch removes the filter so that
            // a recycled cell does not keep an old tint.
            draweeView.getHierarchy().setActualImageColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        } else {
            resourceNameView.setVisibility(View.GONE);
            draweeView.setImageURI(item.metaData.getIconURL());
            draweeView.getHierarchy().setActualImageColorFilter((ColorFilter) null);
        }


        // Both branches set the badge's visibility and animation, so a recycled cell never keeps a
        // stale badge or a running shake.
        if(item.metaData.isNew()){
            holder.findView(R.id.resource_new).setVisibility(View.VISIBLE);
            holder.findView(R.id.resource_new).startAnimation(shakeAnimation);
        } else {
            holder.findView(R.id.resource_new).setVisibility(View.GONE);
            holder.findView(R.id.resource_new).clearAnimation();
        }

        // The selection mark takes precedence over the badge: a selected item hides "new" even
        // when its flag is set.
        if(activity.getCurrentMeta().equals(item.metaData)){
            holder.findView(R.id.resource_selecte).setVisibility(View.VISIBLE);
            holder.findView(R.id.resource_new).setVisibility(View.GONE);
        }else {
            holder.findView(R.id.resource_selecte).setVisibility(View.GONE);
        }

        holder.itemView.setContentDescription(item.contentDescription);

        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The animation is loaded on each tap, and the selection is reported only in
                // onAnimationEnd, so the effect plays before the list changes.
                Animation animation = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.grid_scale);
                v.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        activity.onMetaSelected(item.metaData);
                        if(item.metaData.isNew()){
                            // 消除new标记
                            item.metaData.setClicked(true);
                        }
                        // Redraws every cell so the old selection mark disappears and the new one
                        // appears, with its badge cleared.
                        getAdapter().notifyDataSetChanged();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    @DrawableRes
    private int getPlaceholderRes() {
        // Category 3 and any value not listed below keep the effect placeholder.
        @DrawableRes int res = R.drawable.effect_placeholder;
        switch (activity.getCurrentCategory()) {
            case 0:
                res = R.drawable.background_placeholder;
                break;
            case 1:
                res = R.drawable.button_placeholder;
                break;
            case 2:
                res = R.drawable.font_placeholder;
                break;
            case 4:
                res = R.drawable.swipe_placeholder;
                break;
            case 5:
                res = R.drawable.sound_placeholder;
                break;
        }
        return res;
    }
}
