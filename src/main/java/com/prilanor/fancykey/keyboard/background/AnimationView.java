/*
 * A SurfaceView that draws a background drawable and, over it, an item drawable rotated about a
 * pivot given by the config. startRendering feeds the config into RotationState and starts a
 * RenderThread, or re-flags an existing one; that thread advances the rotation and calls drawFrame
 * once per frame. redraw and redrawBackground instead draw a single frame on the calling thread.
 * The size cached in onSizeChanged, together with the item's intrinsic size, fixes where and how
 * large the item appears. The render thread reads and writes the rotation, timer and config fields
 * directly.
 */
package com.prilanor.fancykey.keyboard.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AnimationView extends SurfaceView implements SurfaceHolder.Callback {
  RotationState rotation;
  FrameTimer timer;
  /**
   * Used until setConfig replaces it, for example when the theme supplies its own config.
   */
  AnimationConfig config = AnimationConfig.createDefault();
  Drawable bgDrawable;
  Drawable itemDrawable;
  /**
   * Set only in onSizeChanged. An item drawable given after the last size change is therefore
   * drawn with the sizes read earlier, or 0 if there were none.
   */
  int itemWidth;
  int itemHeight;
  private int width;
  private int height;
  private RenderThread renderThread;


  public AnimationView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {


    rotation = new RotationState();
    timer = new FrameTimer();

    getHolder().addCallback(this);
    setFocusable(true);
  }

  public void setBgDrawable(Drawable drawable) {
    bgDrawable=drawable;
    // Before layout, getWidth and getHeight are 0; onSizeChanged later resets the bounds to the
    // real size.
    bgDrawable.setBounds(0, 0, getWidth(), getHeight());
  }

  public void setItemDrawable(Drawable drawable) {
    itemDrawable = drawable;
  }

  public void setConfig(AnimationConfig config) {
    this.config = config;
  }

  public void drawFrame(Canvas canvas) {
    if (canvas != null) {
      drawBackground(canvas);
      drawItem(canvas);
    }
  }

  private void drawItem(Canvas canvas) {
    if (itemDrawable != null) {
      canvas.save();

      // This moves the origin to the pivot. For a 1080x600 view at 0.5 and 0.5, the pivot is (540,
      // 300).
      canvas.translate(width * config.relativePositionX, height * config.relativePositionY);
      // The bounds are centred on the origin, so the rotation turns the item about its own centre.
      // Integer division makes an odd width of 101 span -50 to 50.
      itemDrawable.setBounds(-itemWidth / 2, -itemHeight / 2, itemWidth / 2, itemHeight / 2);
      rotation.rotateCanvas(config.motionType, canvas);
      itemDrawable.draw(canvas);
      // Undoes the translate and rotate, so the next draw starts from an untransformed canvas.
      canvas.restore();
    }
  }

  private void drawBackground(Canvas canvas) {
    if (bgDrawable!= null) {
      bgDrawable.draw(canvas);
    }
  }

  /**
   * Only clears the flag and interrupts the thread; the thread exits at its next check of running.
   * reset joins afterwards when it needs the thread to be gone.
   */
  public void stopRendering() {
    if (renderThread != null && renderThread.running) {
      renderThread.setRunning(false);
      boolean retry = true;
      while (retry) {
        try {
          // Wakes the thread from its frame sleep, so it sees running as false without waiting out
          // the rest of the interval.
          renderThread.interrupt();
          retry = false;
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }


  }

  public void startRendering() {
    // Runs on every start, so repeated starts add activeSpeed to the current speed, up to
    // maxSpeed, and recompute the pending angle.
    rotation.applyConfig(config);
    // A Thread cannot be started twice, so a finished thread is replaced by a new instance.
    if (renderThread == null || renderThread.getState() == Thread.State.TERMINATED) {
      renderThread = new RenderThread(getHolder(), this);
      renderThread.setRunning(true);
      renderThread.start();
    } else if (!renderThread.isAlive() || !renderThread.running) {
      renderThread.setRunning(true);
    }
  }

  /**
   * Joins the render thread before zeroing, so the thread cannot keep changing the angle
   * afterwards. The next start then begins from rest at angle 0.
   */
  public void reset() {
    stopRendering();
    if (renderThread != null) {
      try {
        renderThread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    rotation.speed = 0;
    rotation.angle = 0;
  }

  /**
   * Draws one frame on the calling thread at the current angle. Callers use it after reset, once
   * the render thread has ended.
   */
  public void redraw() {
    Canvas canvas = null;
    try {
      // lockCanvas returns null while the surface is unavailable; both draws are then skipped, and
      // so is the unlock.
      canvas = getHolder().lockCanvas();
      if (canvas != null && bgDrawable != null) {
        bgDrawable.draw(canvas);
      }
      if (canvas != null && itemDrawable != null){
        drawItem(canvas);
      }
    } finally {
      if (canvas != null) {
        getHolder().unlockCanvasAndPost(canvas);
      }
    }
  }

  public void redrawBackground() {
    Canvas canvas = null;
    try {
      canvas = getHolder().lockCanvas();
      if (canvas != null && bgDrawable != null) {
        bgDrawable.draw(canvas);
      }
    } finally {
      if (canvas != null) {
        getHolder().unlockCanvasAndPost(canvas);
      }
    }
  }

  public  void onRelease(){
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    width = w;
    height = h;
    if (bgDrawable != null) {
      bgDrawable.setBounds(0, 0, width, height);
    }
    if (itemDrawable != null) {
      itemWidth = itemDrawable.getIntrinsicWidth();
      itemHeight = itemDrawable.getIntrinsicHeight();
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    com.orhanobut.logger.Logger.d((Object) "surfaceCreated: ");
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    Canvas canvas = null;
    try {
      // If the canvas is null, drawFrame draws nothing and the finally block skips the unlock.
      canvas = surfaceHolder.lockCanvas();
      //调整高度后 重画一下
      drawFrame(canvas);

    } finally {
      if (canvas != null) {

        surfaceHolder.unlockCanvasAndPost(canvas);
      }
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    if (null != renderThread) {
      renderThread.setRunning(false);
      renderThread.requestStop();
    }
  }


}
