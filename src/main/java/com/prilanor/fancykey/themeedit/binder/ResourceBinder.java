/*
 * Binds each resource tile in the theme editor's grid. A tile shows the item's icon, or without
 * one a tinted placeholder image with the name drawn over it. New items get a shaking badge, and
 * the item equal to the theme's current pick gets a selected mark. The host passes three
 * callbacks: SelectedIndexProvider gives the active type index, PortraitChecker chooses the
 * background orientation, and ResourceClickListener gets the item after its tap animation ends.
 * The type constants map that index to a theme getter in metaFor and to a placeholder drawable in
 * placeholderRes.
 */
package com.prilanor.fancykey.themeedit.binder;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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
import com.prilanor.fancykey.customization.MetaData;
import com.prilanor.fancykey.holder.CommonViewHolder;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.ThemeManager;

public class ResourceBinder extends me.drakeet.multitype.ItemViewBinder {
    Context context;
    private final int typeBackground = 0;//背景资源
    private final int typeButton = 1;//按钮资源
    private final int typeFont = 2;//字体
    private final int typeEffect = 3;//特效
    private final int typeSwipe = 4;//轨迹
    private final int typeSound = 5;//声音
    /**
     * The index last read from selectedProvider during a bind; placeholderRes switches on it.
     */
    private int selectedType = typeBackground;//当前类型，默认背景
    /**
     * Rebuilt each time a holder is created, so every new badge starts the instance built last.
     */
    private RotateAnimation shakeAnimation;
    /**
     * Seven placeholder tints, cycled by list position.
     */
    private int[] colors = {0xff5741df, 0xffff5f5f, 0xffffb707, 0xfffff700, 0xff7fdf3f, 0xff4fafff,
            0xff3f5fff};//占位的颜色

    protected int placeholderColor;//文字阴影颜色
    /**
     * Asked on every bind so a change of the active type reaches tiles as they are bound again.
     */
    private SelectedIndexProvider selectedProvider;
    private ResourceClickListener clickListener;
    /**
     * Only used for the background type in metaFor.
     */
    private PortraitChecker portraitChecker;


    public ResourceBinder(Context context, SelectedIndexProvider selectedProvider, ResourceClickListener clickListener, PortraitChecker checker) {
        this.context = context;
        this.selectedProvider = selectedProvider;
        this.clickListener = clickListener;
        this.portraitChecker = checker;
        // Resolved once here, so it does not follow later changes to the context's color
        // resources.
        placeholderColor = ContextCompat.getColor(context, R.color.half_grey);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected CommonViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_customize_choose_item, parent, false);
        initShake();
        return new CommonViewHolder(view);
    }

    private void initShake() {
        // Swings from -10 to 10 degrees about the view's centre, 110 ms per sweep, reversing
        // without end, which makes the badge wobble.
        shakeAnimation = new RotateAnimation(-10, 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shakeAnimation.setDuration(110);
        shakeAnimation.setRepeatCount(Animation.INFINITE);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        bindHolder((CommonViewHolder) viewHolder, (ResourceItem) item);
    }


    protected void bindHolder(@NonNull final CommonViewHolder viewHolder, @NonNull final ResourceItem item) {
        viewHolder.setText(R.id.resource_name, item.meta.getDisplayName());
        final SimpleDraweeView thumbView = (SimpleDraweeView) viewHolder.findView(R.id.resource_icon);
        // The hierarchy is built only once per view; the call after this if/else then sets the
        // placeholder from placeholderRes in both cases.
        if (thumbView.hasHierarchy()) {
            thumbView.getHierarchy().setPlaceholderImage(R.drawable.background_placeholder);
        } else {
            thumbView.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources()).setPlaceholderImage(placeholderRes()).build());
        }
        thumbView.getHierarchy().setPlaceholderImage(placeholderRes());
        final TextView tv = (TextView) viewHolder.findView(R.id.resource_name);
        // Without an icon URL the name text is shown over a fixed local image, tinted by the
        // tile's position.
        if (TextUtils.isEmpty(item.meta.getIconURL())) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(item.meta.getDisplayName());
            tv.setShadowLayer(1, 0, SystemUtils.dpToPx(1), placeholderColor);
            thumbView.setImageURI(Uri.parse("res:///2130838041"));
            // 按列表位置选占位颜色
            thumbView.getHierarchy().setActualImageColorFilter(new PorterDuffColorFilter(colors[getPosition(viewHolder) % colors.length], PorterDuff.Mode.MULTIPLY));
        } else {
            tv.setVisibility(View.GONE);
            thumbView.setImageURI(item.meta.getIconURL());
            // Clears any tint a recycled view kept from being a placeholder tile.
            thumbView.getHierarchy().setActualImageColorFilter((ColorFilter) null);
        }
        // Both branches set visibility and animation because recycled views keep the previous
        // item's badge state.
        if (item.meta.isNew()) {
            viewHolder.findView(R.id.resource_new).setVisibility(View.VISIBLE);
            viewHolder.findView(R.id.resource_new).startAnimation(shakeAnimation);
        } else {
            viewHolder.findView(R.id.resource_new).setVisibility(View.GONE);
            viewHolder.findView(R.id.resource_new).clearAnimation();
        }
        selectedType = selectedProvider.selectedIndex();
        MetaData selectedMeta = metaFor(selectedType);
        // Matching uses MetaData.equals against the theme's current pick for the active type; a
        // selected tile hides its new badge.
        if (selectedMeta != null && selectedMeta.equals(item.meta)) {
            viewHolder.findView(R.id.resource_selecte).setVisibility(View.VISIBLE);
            viewHolder.findView(R.id.resource_new).setVisibility(View.GONE);
        } else {
            viewHolder.findView(R.id.resource_selecte).setVisibility(View.GONE);
        }
        viewHolder.itemView.setContentDescription(item.label);
        // The item reaches clickListener only when grid_scale ends, so the tap animation plays out
        // before the host reacts.
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Animation anim = AnimationUtils.loadAnimation(viewHolder.itemView.getContext(), R.anim.grid_scale);
                v.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (clickListener != null) {
                            clickListener.onItemClick(item);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
    }


    @DrawableRes
    private int placeholderRes() {
        int res;
        // typeSwipe and any unknown index fall to the default drawable.
        switch (selectedType) {
            case typeBackground:
                res = R.drawable.background_placeholder;
                break;
            case typeButton:
                res = R.drawable.button_placeholder;
                break;
            case typeFont:
                res = R.drawable.font_placeholder;
                break;
            case typeSound:
                res = R.drawable.sound_placeholder;
                break;
            case typeEffect:
                res = R.drawable.swipe_placeholder;
                break;
            default:
                res = R.drawable.effect_placeholder;
        }
        return res;
    }

    private MetaData metaFor(int index) {
        MetaData meta;
        final CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(context);
        // Background asks portraitChecker for the orientation; an unknown index falls back to the
        // no-argument getBackgroundMeta().
        switch (index) {
            case typeButton:
                meta = theme.getButtonMeta();
                break;
            case typeBackground:
                meta = theme.getBackgroundMeta(portraitChecker.isPortrait());
                break;
            case typeFont:
                meta = theme.getFontMeta();
                break;
            case typeEffect:
                meta = theme.getTapEffectMeta();
                break;
            case typeSwipe:
                meta = theme.getSwipeMeta();
                break;
            case typeSound:
                meta = theme.getSoundMeta();
                break;
            default:
                meta = theme.getBackgroundMeta();
        }
        return meta;
    }


    /**
     * Its index is matched against the type constants 0 to 5 in metaFor and placeholderRes.
     */
    public interface SelectedIndexProvider {
        int selectedIndex();
    }

    /**
     * Chooses the portrait or landscape background pick when the type is background.
     */
    public interface PortraitChecker {
        boolean isPortrait();
    }

    /**
     * Called with the tapped item once its scale animation ends.
     */
    public interface ResourceClickListener {
        void onItemClick(ResourceItem item);
    }
}
