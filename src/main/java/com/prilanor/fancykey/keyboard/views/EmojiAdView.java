/*
 * Shows an ad icon in the emoji area. loadAd fetches the icon through a Fresco controller and
 * shows a placeholder while it waits; when the image arrives, the icon fades and scales in and
 * emojiLoaded becomes true. animateAd then picks an animation: a short wiggle of the placeholder
 * before loading finishes, or a delayed replay of the scale-in after it. Both animations share one
 * animator field, and cancelAnimation ends the running one before another starts, so they never
 * overlap. logImpression wires clicks through AdPresenter, and notifyAdClicked forwards to the
 * registered EmojiAdListener.
 */
package com.prilanor.fancykey.keyboard.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.ad.AdPresenter;

public class EmojiAdView extends RelativeLayout {
  private ValueAnimator animator;
  private ViewGroup container;
  private SimpleDraweeView adIcon;
  private EmojiAdListener listener;
  /**
   * Set only when loadAd gets its final image and cleared by reset; it decides which branch
   * animateAd takes.
   */
  boolean emojiLoaded;


  public EmojiAdView(@NonNull Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.emoji_ad, this, true);
    container = (ViewGroup) findViewById(R.id.layout);
    adIcon = (SimpleDraweeView) findViewById(R.id.ad_icon);
  }

  public void reset() {
    emojiLoaded = false;
  }

  public void animateAd() {
    if (emojiLoaded) {
      scheduleReveal();
    } else {
      // Ending the previous animator first leaves the icon at that animation's final rotation or
      // scale before the wiggle starts.
      cancelAnimation();
      startRotation(adIcon);
    }
  }

  public void loadAd(String adIconUrl) {
    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
        .setControllerListener(new BaseControllerListener<ImageInfo>() {
          @Override
          public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
            // Clears the layout child's views and shows the placeholder while the request is
            // pending.
            container.removeAllViews();
            ((GenericDraweeHierarchy) adIcon.getHierarchy())
                .setPlaceholderImage(R.drawable.ic_emoji_ad);
          }

          @Override
          public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            super.onFinalImageSet(id, imageInfo, anim);
            // Hidden first so that the scale-in's alpha ramp is what reveals the loaded image.
            adIcon.setAlpha(0f);
            cancelAnimation();
            startScaleIn(adIcon);
            emojiLoaded = true;
          }

          @Override
          public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            // Stops any running wiggle; emojiLoaded stays false, so the next animateAd wiggles
            // again.
            cancelAnimation();
          }
        })
        .setUri(Uri.parse(adIconUrl))
        .build();
    adIcon.setController(controller);
  }

  public void logImpression() {
    AdPresenter.attachAdClickListener(adIcon, adIcon.getWindowToken(), "EmojiAd");
  }

  public void setOnClickEmojiAdListener(EmojiAdListener listener) {
    this.listener = listener;
  }

  public void notifyAdClicked() {
    if (listener != null) listener.onAdClicked();
  }

  private void scheduleReveal() {
    // getHandler is null while the view is detached, and then no reveal is scheduled.
    if (adIcon != null && adIcon.getHandler() != null) {
      adIcon.getHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          adIcon.setAlpha(0f);
          cancelAnimation();
          startScaleIn(adIcon);
        }
      }, 200);
    }
  }

  private void cancelAnimation() {
    if (animator != null) {
      // end() jumps to the final values (rotation 0 or scale 1) instead of stopping midway, then
      // the field is cleared so the next start owns it.
      animator.end();
      animator = null;
    }
  }

  private void startRotation(final View view) {
    // Keyframes tilt 15 degrees each way over 400 ms; a repeat count of 3 gives four passes, 1600
    // ms in all.
    animator = ObjectAnimator.ofFloat(view, "rotation", 0, -15, 0, 15, 0);
    animator.setDuration(400);
    animator.setRepeatMode(ValueAnimator.RESTART);
    animator.setRepeatCount(3);
    animator.setInterpolator(new LinearInterpolator());
    animator.start();
  }

  private void startScaleIn(final View view) {
    animator = ValueAnimator.ofFloat(0.3f, 1f);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        view.setScaleX((Float) animation.getAnimatedValue());
        view.setScaleY((Float) animation.getAnimatedValue());
        // Alpha rises twice as fast as the scale: at fraction 0.5 (250 ms) it already reaches 1
        // while the scale is 0.65.
        view.setAlpha(animation.getAnimatedFraction() * 2);
      }
    });
    animator.setDuration(500);
    animator.setInterpolator(new LinearInterpolator());
    animator.start();
  }

  public interface EmojiAdListener {
    void onAdClicked();
  }
}
