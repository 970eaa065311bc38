/*
 * Angle, per-frame speed, deceleration step and remaining extra angle of the rotating item.
 * applyConfig sets these on each start, and RenderThread advances them.
 */
package com.prilanor.fancykey.keyboard.background;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.text.TextUtils;

class RotationState {
  double angle;
  double speed;
  double spacing;
  double pendingAngle;

  void rotateCanvas(String motionType, @NonNull Canvas canvas) {
    if (TextUtils.equals(motionType, "rotation")) {
      canvas.rotate((float) (angle % 360.0));
    }
  }


  void applyConfig(AnimationConfig config) {
    if (TextUtils.equals(config.motionType, "rotation")) {
      speed = Math.min(config.maxSpeed, speed + config.activeSpeed);
      spacing = speed / (config.decelerateFrames - 1);
      // For the default preset from rest: speed is 3, spacing is 3/99, the target is 150, and the
      // pending angle is 210.
      double targetAngle = (angle + speed * config.decelerateFrames / 2);
      // extra angle so that the rotation ends on a full turn
      pendingAngle = ((int) Math.ceil(targetAngle / 360)) * 360 - targetAngle;
    }
  }
}
