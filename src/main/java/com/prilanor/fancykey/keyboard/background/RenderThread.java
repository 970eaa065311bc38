/*
 * Background loop that animates an AnimationView's item. Each pass sleeps until
 * frameIntervalMillis has passed since the last frame, advances the view's RotationState, and
 * draws one frame on the locked surface. The rotation first uses up pendingAngle at constant
 * speed, then slows by spacing each frame until speed falls to minSpeed, at which point the loop
 * ends on its own. running is volatile so flag changes made on the UI thread reach the loop.
 */
package com.prilanor.fancykey.keyboard.background;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class RenderThread extends Thread {
  private final SurfaceHolder holder;
  volatile boolean running = false;

  private AnimationView view;
  boolean paused = false;

  RenderThread(SurfaceHolder holder, AnimationView view) {
    this.holder = holder;
    this.view = view;
  }

  void setRunning(boolean running) {
    this.running = running;
  }

  void requestStop() {
    this.running = false;
    //请求终止
  }

  @Override
  public void run() {
    super.run();
    Canvas canvas;

    while (running) {
      canvas = null;
      // On the first pass lastTime is 0, so elapsed is huge and the first frame is drawn without
      // sleeping.
      view.timer.currentTime = System.currentTimeMillis();
      view.timer.elapsed = view.timer.currentTime - view.timer.lastTime;
      if (view.timer.elapsed < view.config.frameIntervalMillis) {
        try {
          // An interrupt only cuts the sleep short; the running check below decides whether to go
          // on.
          Thread.sleep(view.config.frameIntervalMillis - view.timer.elapsed);
        } catch (InterruptedException e) {
        }
      }
      // Checking again after the sleep stops a frame from being drawn after a stop request.
      if (!running) {
        break;
      }

      // The next interval is measured from this point, after the sleep.
      view.timer.lastTime = System.currentTimeMillis();
      if (view.rotation.pendingAngle > 0) {
        // The pending angle is used up at full speed. For example, with speed 10 and 25 pending,
        // the steps are +10, +10, +5, and then deceleration begins.
        if (view.rotation.pendingAngle > view.rotation.speed) {
          view.rotation.angle += view.rotation.speed;
          view.rotation.pendingAngle -= view.rotation.speed;
        } else {
          view.rotation.angle += view.rotation.pendingAngle;
          view.rotation.pendingAngle = 0;
        }
        try {
          canvas = holder.lockCanvas();
          synchronized (holder) {
            view.drawFrame(canvas);
          }
        } finally {
          if (canvas != null) {
            holder.unlockCanvasAndPost(canvas);
          }
        }
      } else if (view.rotation.speed > view.config.minSpeed) {
        // Each frame turns by the current speed and then lowers it by spacing. The last step adds
        // only spacing and sets the speed to 0.
        if (view.rotation.speed > view.rotation.spacing) {
          view.rotation.angle += view.rotation.speed;
          view.rotation.speed -= view.rotation.spacing;
        } else {
          view.rotation.angle += view.rotation.spacing;
          view.rotation.speed = 0;
        }
        try {
          canvas = holder.lockCanvas();
          synchronized (holder) {
            view.drawFrame(canvas);
          }
        } finally {
          if (canvas != null) {
            holder.unlockCanvasAndPost(canvas);
          }
        }
      } else {
        //终止了
        view.rotation.speed = 0;
        // Ends the loop and lets the thread terminate, so the next startRendering creates a new
        // thread.
        running = false;
      }
    }
  }
}
