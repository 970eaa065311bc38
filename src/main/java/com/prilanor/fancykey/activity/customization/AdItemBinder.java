/*
 * Binds an ad row in the customization list. Each bind clears the row's ad container and requests
 * a native ad from the placement. When the ad arrives, it goes to a NativeAdViewBinder, and its
 * icon is loaded into the background image with Fresco. The background image wobbles in a looping
 * rotation while it waits, then switches to a scale-plus-rotation loop once the icon is set. Both
 * animator sets are fields of the binder, not of a holder, so each bind cancels whatever animation
 * the previous bind started. Device models listed in a string resource skip all animation.
 */
package com.prilanor.fancykey.activity.customization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdViewBinder;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.common.SparseViewHolder;
import com.prilanor.fancykey.ad.AdPresenter;

class AdItemBinder extends me.drakeet.multitype.ItemViewBinder {


    /**
     * Source of native ads, shared by every row this binder binds.
     */
    private NativeAdPlacement adPlacement;
    /**
     * One view binder reused for every loaded ad; its container is pointed at the current row's
     * layout before each bind.
     */
    private NativeAdViewBinder adLoader;
    /**
     * Looping wobble built by startRotationAnimation; null after cancelAnimations.
     */
    private AnimatorSet rotationAnimator;
    /**
     * Scale-plus-rotation loop built by startScaleAnimation once an icon is set; null after
     * cancelAnimations.
     */
    private AnimatorSet scaleAnimator;
    /**
     * True when Build.MODEL matches an entry of the crash-model list. Every animator call checks
     * it, so both animator fields stay null while it is true.
     */
    private boolean animationDisabled;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindAd((AdViewHolder) holder, (AdItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    /**
     * Reads the crash-model list once. TextUtils.equals tolerates a null Build.MODEL, and the loop
     * stops at the first match.
     */
    AdItemBinder(NativeAdPlacement adPlacement) {
        this.adPlacement = adPlacement;
        this.adLoader = new NativeAdViewBinder();
        String[] innerModels = FancyKeyApplication.getAppContext().getResources().getStringArray(R.array.animtion_crash_model);
        animationDisabled = false;
        if (innerModels.length > 0) {
            for (String model : innerModels) {
                if (TextUtils.equals(model, Build.MODEL)) {
                    animationDisabled = true;
                    break;
                }
            }
        }
    }

    @NonNull
    protected AdViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.customize_choose_ad_item, parent, false);
        return new AdViewHolder(view);
    }

    protected void bindAd(@NonNull final AdViewHolder holder, @NonNull final AdItem item) {
        // Rebinding the item the holder already shows is skipped, so a refresh neither requests a
        // second ad nor restarts the animation.
        if (holder.item == item) {
            return;
        }

        holder.item = item;
        final SimpleDraweeView bgImage = (SimpleDraweeView) holder.findView(R.id.bg_image);
        final ViewGroup layout = (ViewGroup) holder.findView(R.id.layout);

        // Drops the previous ad's views before a new ad may be added.
        layout.removeAllViews();

        // Animations are skipped on device models listed as crashing
        if (!animationDisabled) {
            // prepare to animation
            cancelAnimations();
            // Order matters: cancel stops and releases both loops, the reset undoes any leftover
            // scale or rotation, and only then is a fresh rotation set built. It is started at the
            // end of this method.
            resetTransform(bgImage);
            startRotationAnimation(bgImage);
        }

        // When this flag is set no ad is requested, and the row keeps only the rotation loop.
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            adPlacement.load(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdWrapper adWrapper) {
                    // A late ad for an item this holder no longer shows is not drawn.
                    if (holder.item != item) {
                        return;
                    }
                    // The container is set before bind so the ad's views land in this row's
                    // layout.
                    adLoader.withContainer(layout);
                    adLoader.bind(adWrapper, adPlacement);
                    BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onSubmit(String id, Object callerContext) {
                            // While the icon request runs, the background image is drawn over the
                            // ad views.
                            super.onSubmit(id, callerContext);
                            bgImage.bringToFront();
                        }

                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                                    @Nullable Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            // Once the icon is final, the ad container goes back on top of the
                            // image.
                            layout.bringToFront();

                            if (!animationDisabled) {
                                // update to animation
                                cancelAnimations();
                                resetTransform(bgImage);
                                startScaleAnimation(bgImage);
                                // startScaleAnimation only builds the set, so it has to be started
                                // here.
                                scaleAnimator.start();
                            }
                        }
                    };

                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(listener)
                            .setUri(Uri.parse(adWrapper.getIconUrl()))
                            .build();
                    bgImage.setController(controller);
                }

                @Override
                public void onAdFailed(Throwable throwable) {
                    // On failure the background image gets the presenter's click handler under the
                    // tag "CustomizedTheme".
                    AdPresenter.attachAdClickListener(bgImage, bgImage.getWindowToken(), "CustomizedTheme");
                }

                @Override
                public void onAdClicked() {
                }
            });

        }

        // Started last, after the load call, so the rotation runs whether loading was skipped or
        // the ad is still pending.
        if (!animationDisabled) {
            rotationAnimator.start();
        }
    }


    /**
     * Builds, without starting, a 1500 ms set that scales both axes and rotates together after a
     * 300 ms delay. With a linear interpolator the ten scale values give nine equal steps of about
     * 167 ms: hold 1.0, rise to 1.1, hold, fall back, hold 1.0.
     */
    private void startScaleAnimation(View view) {
        scaleAnimator = new AnimatorSet();
        //scale up to 1.1, hold, then back to 1.0
        ObjectAnimator sizeAnimationX = ObjectAnimator.ofFloat(view,
                "scaleX", 1, 1, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f, 1f);
        ObjectAnimator sizeAnimationY = ObjectAnimator.ofFloat(view,
                "scaleY", 1, 1, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f, 1f);
        // Twelve values give eleven steps of about 136 ms, swinging between -5 and 5 degrees and
        // settling back at 0.
        ObjectAnimator rotationAnimation =
                ObjectAnimator.ofFloat(view, "rotation", 0, 0, -5, -5, 5, -5, 5, -5, 5, -5, 0, 0);

        scaleAnimator.playTogether(sizeAnimationX, sizeAnimationY, rotationAnimation);
        scaleAnimator.setDuration(1500);
        //加入延迟
        scaleAnimator.setStartDelay(300);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        // The loop listener restarts the set after each natural end, 300 ms delay included, so one
        // start keeps it going until cancelAnimations.
        LoopAnimatorListener listener = new LoopAnimatorListener();
        scaleAnimator.addListener(listener);
    }

    /**
     * The same wobble as the scale set's rotation, on its own; it is also built without starting
     * and looped by a LoopAnimatorListener.
     */
    private void startRotationAnimation(View view) {
        rotationAnimator = new AnimatorSet();
        ObjectAnimator rotationAnimation =
                ObjectAnimator.ofFloat(view, "rotation", 0, 0, -5, -5, 5, -5, 5, -5, 5, -5, 0, 0);
        rotationAnimator.play(rotationAnimation);

        rotationAnimator.setDuration(1500);
        //加入延迟
        rotationAnimator.setStartDelay(300);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        LoopAnimatorListener listener = new LoopAnimatorListener();
        rotationAnimator.addListener(listener);
    }

    /**
     * Cancel fires onAnimationCancel before the end callback, so the loop listener sees its flag
     * and does not restart. The fields are then cleared, so a later call does nothing.
     */
    public void cancelAnimations() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator.end();
            rotationAnimator = null;
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator.end();
            scaleAnimator = null;
        }
    }

    /**
     * Returns the view to its neutral transform, since a cancelled loop can leave it mid-swing.
     */
    private void resetTransform(View bgImage) {
        bgImage.setScaleX(1);
        bgImage.setScaleY(1);
        bgImage.setRotation(0);
    }

    /**
     * Turns a one-shot animator into an endless loop. Each natural end calls start again, while a
     * cancel marks the run so its trailing end does not.
     */
    private static class LoopAnimatorListener extends AnimatorListenerAdapter {

        boolean cancelled = false;

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Cleared on every start, so a set started again after an earlier cancel loops as
            // before.
            this.cancelled = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (!cancelled) {
                animation.start();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            this.cancelled = true;
        }
    }


    /**
     * Remembers which AdItem it shows, so bindAd can skip repeats and ignore ad callbacks for
     * items it no longer holds.
     */
    static class AdViewHolder extends SparseViewHolder {
        private AdItem item;

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
