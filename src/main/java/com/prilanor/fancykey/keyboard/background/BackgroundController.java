/*
 * Operations a keyboard background offers: normal or blurred drawing, resizing, showing,
 * animating, hiding, detaching.
 */
package com.prilanor.fancykey.keyboard.background;

import com.prilanor.fancykey.keyboard.Metric;

public interface BackgroundController {

  void showBackground();

  void applyMetric(Metric metric);

  void showBlurredBackground();

  void show();

  void startAnimation();

  void hide();

  void detach();
}
