/*
 * Binds a native ad cell into a multi-type list: each cell is a 45dp full-width frame with a
 * centered EmojiAdView, which the holder finds by its "ad" tag. Binding asks the placement for an
 * ad. A loaded ad is bound into the cell's frame and its icon is shown in the view. A fresh token
 * tagged on the cell at each bind lets late callbacks from an earlier bind be dropped.
 * setPlacement must be called before binding, or no ad is requested.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdViewBinder;
import com.prilanor.fancykey.keyboard.views.EmojiAdView;
import com.prilanor.fancykey.util.SystemUtils;

import me.drakeet.multitype.ItemViewBinder;

public class AdAdapter extends ItemViewBinder<AdItem, AdViewHolder> {

  private NativeAdPlacement placement;

  private NativeAdViewBinder adLoader;

  /**
   * Each call also creates a new view binder, so the binder always goes with the latest placement.
   */
  public void setPlacement(NativeAdPlacement placement) {
    this.placement = placement;
    adLoader = new NativeAdViewBinder();
  }

  @NonNull @Override protected AdViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Context context = parent.getContext();
    FrameLayout view = new FrameLayout(context);
    view.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.dpToPx(45f)));
    EmojiAdView adView = new EmojiAdView(context);
    // AdViewHolder looks the ad view up by this tag, so both sides must use the same string.
    adView.setTag("ad");
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    view.addView(adView, params);

    return new AdViewHolder(view);
  }

  @Override protected void onBindViewHolder(@NonNull final AdViewHolder holder,
      @NonNull final AdItem item) {
    // With no placement the cell is left as it was and nothing is loaded.
    if (placement != null) {
      // Identity token: if the holder is rebound before the load returns, its tag changes and the
      // failure and load callbacks below return early.
      final Object bindToken = new Object();
      holder.itemView.setTag(bindToken);
      final EmojiAdView adView = holder.adView;
      adView.reset();
      adView.animateAd();
      adView.setOnClickEmojiAdListener(new EmojiAdView.EmojiAdListener() {
        @Override public void onAdClicked() {
          // Scale pop 1 → 1.3 → 0.9 → 1, with keyframes spread evenly over 300 ms.
          ValueAnimator valueAnimator = ObjectAnimator.ofFloat(1f, 1.3f, .9f, 1f);
          valueAnimator.setDuration(300);
          valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animator) {
              adView.setScaleX((Float) animator.getAnimatedValue());
              adView.setScaleY((Float) animator.getAnimatedValue());
            }
          });
          valueAnimator.start();
        }
      });
      placement.load(new AdLoadListener() {
        @Override public void onAdFailed(Throwable throwable) {
          if (holder.itemView.getTag() != bindToken) {
            return;
          }
          adView.logImpression();
        }

        @Override public void onAdLoaded(AdWrapper adWrapper) {
          if (holder.itemView.getTag() != bindToken) {
            return;
          }
          // The cast holds because onCreateViewHolder always builds the cell as a FrameLayout.
          adLoader.withContainer((ViewGroup) holder.itemView);
          adLoader.bind(adWrapper, placement);
          adView.loadAd(adWrapper.getIconUrl());
        }

        @Override public void onAdClicked() {
          adView.notifyAdClicked();
        }
      });
    }
  }
}
