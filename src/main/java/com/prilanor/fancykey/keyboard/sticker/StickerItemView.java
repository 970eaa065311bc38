/*
 * Displays one sticker in a square image cell loaded with Fresco. It shows a progress bar while
 * loading and plays press and release animations on touch. The adapter calls bindSticker for each
 * position, which stores the listener and sticker and then either loads the URI or clears the
 * image. Controller callbacks switch between showLoading and showImage. After the next layout
 * pass, a one-shot listener makes the image square and sizes the progress bar to half its side.
 */
package com.prilanor.fancykey.keyboard.sticker;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.prilanor.fancykey.R;

public class StickerItemView extends RelativeLayout {

  private final SimpleDraweeView picView;
  private ProgressBar loadingBar;
  private StickerData sticker;
  private StickerAdapter.StickerSelectListener stickerListener;

  public StickerItemView(Context context) {
    super(context);
    inflate(context, R.layout.item_sticker, this);
    picView = (SimpleDraweeView) findViewById(R.id.pic_item);
    loadingBar = (ProgressBar) findViewById(R.id.pic_loading);
    final Animation pressedAnim = AnimationUtils.loadAnimation(context, R.anim.search_result_pressed);
    final Animation releasedAnim = AnimationUtils.loadAnimation(context, R.anim.search_result_released);
    // Returning false leaves the event unconsumed, so the click listener below still fires after
    // the release animation starts.
    picView.setOnTouchListener(new OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            if (sticker != null) {
              picView.clearAnimation();
              picView.startAnimation(pressedAnim);
            }
            break;

          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_UP:
            if (sticker != null) {
              picView.clearAnimation();
              picView.startAnimation(releasedAnim);
            }
            break;
        }
        return false;
      }
    });

    picView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // bindSticker must have run first, since it supplies both the listener and the sticker
        // passed here.
        stickerListener.onStickerSelected(sticker);
      }
    });
  }

  public void bindSticker(StickerAdapter.StickerSelectListener stickerListener, StickerData sticker) {
    this.stickerListener = stickerListener;
    this.sticker = sticker;
    if (sticker.isValid()) {
      loadImage(sticker);
    } else {
      // Clearing the controller and resetting the hierarchy keeps a reused cell from still showing
      // the previous sticker's image.
      picView.setController(null);
      picView.getHierarchy().reset();
    }
  }

  public void loadImage(StickerData sticker) {
    BaseControllerListener<ImageInfo> controllerListener =
        new BaseControllerListener<ImageInfo>() {
          @Override
          public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
            showLoading();
          }

          @Override
          public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            super.onFinalImageSet(id, imageInfo, anim);
            showImage();
          }

          @Override
          public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            showImage();
          }
        };

    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
        .setControllerListener(controllerListener)
        .setAutoPlayAnimations(true)
        .setTapToRetryEnabled(true)
        .setUri(Uri.parse(sticker.uriString))
        .build();

    picView.setController(controller);
    picView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        // The listener removes itself on its first callback, so each loadImage call resizes the
        // cell once. For a width of 200 px, the image becomes 200 by 200 and the progress bar 100
        // by 100.
        picView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int width = picView.getWidth();
        int height = (int) (width * 1.0f);

        ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        picView.setLayoutParams(layoutParams);
        layoutParams = loadingBar.getLayoutParams();
        layoutParams.width = Math.min(width, height) / 2;
        layoutParams.height = Math.min(width, height) / 2;
        loadingBar.setLayoutParams(layoutParams);
      }
    });
  }

  public void showLoading() {
    loadingBar.setVisibility(VISIBLE);
    loadingBar.bringToFront();
    // Alpha 0 hides the image content while the progress bar is in front. showImage restores full
    // alpha, 255, and brings the image back to the front.
    picView.setImageAlpha(0);
  }

  public void showImage() {
    picView.setImageAlpha(255);
    picView.bringToFront();
    loadingBar.setVisibility(GONE);
  }
}
