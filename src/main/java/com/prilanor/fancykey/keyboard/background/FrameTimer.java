/*
 * Millisecond timestamps that RenderThread uses to pace frames at the configured interval.
 */
package com.prilanor.fancykey.keyboard.background;

class FrameTimer {
  long currentTime;
  long lastTime;
  long elapsed;
}
