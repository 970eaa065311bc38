/*
 * Renders text split on newline characters as stacked lines, each moved down by its own measured
 * height, 20 px from the left edge. measure sums the line heights and takes the widest line plus
 * 40 px as the intrinsic size. Both the public constructor and create rescale a base size of 40
 * toward a target height, capped at 1.5 times, and then measure again. The bounds rectangle serves
 * as scratch space for measure and draw.
 */
package com.prilanor.fancykey.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class MultiLineTextDrawable extends Drawable {
  private final String[] lines;
  private final Paint paint;
  private Rect bounds;

  private int intrinsicWidth;
  private int intrinsicHeight;
  private int color;
  private int textSize = 40;
  private MultiLineTextDrawable(@NonNull String text) {
    // An empty string still yields one empty line.
    this.lines = text.split("\n");
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(this.textSize);

    this.bounds = new Rect();
    measure();
  }

  public MultiLineTextDrawable(@NonNull String text, int dstHeight) {
    this(text);
    // Factor is dstHeight over the measured height, capped at 1.5 and truncated: two 30 px lines
    // give 60, so dstHeight 30 gives size 20 and dstHeight 300 gives 60.
    textSize = (int) (textSize*Math.min(1.5,dstHeight*1.0f/this.intrinsicHeight));
    paint.setTextSize(this.textSize);
    measure();
  }

  public static MultiLineTextDrawable create(@NonNull String text, int dstHeight) {
    MultiLineTextDrawable drawable = new MultiLineTextDrawable(text);
    // Divides dstHeight by the measured width, padding included, rather than by the height the
    // other constructor uses.
    float t = dstHeight*1.0f/drawable.intrinsicWidth;
    float scale = (float) Math.min(1.5, t);
    drawable.scaleText(scale);
    return drawable;
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    int saveCount = canvas.save();
    // The 20 px offset is the left half of the 40 px padding that measure adds to the width.
    canvas.translate(getBounds().left + 20, getBounds().top);
    for (String line : lines) {
      // Each line's tight text bounds give its own height, so lines of differing glyph heights get
      // differing row spacing.
      paint.getTextBounds(line, 0, line.length(), bounds);
      float baseline = paint.getFontMetrics().descent;
      //use different offsets if need LEFT/RIGHT/FILL alignment
      canvas.drawText(line, 0, bounds.height() - baseline, paint);
      //move cursor to the beginning of the next line
      canvas.translate(0, bounds.height());
    }
    canvas.restoreToCount(saveCount);
  }

  @Override public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
    invalidateSelf();
  }

  @Override public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  private void scaleText(float scale){
    // The compound assignment truncates: 40 × 0.75 gives 30, and 40 × 0.33 gives 13.
    this.textSize *= scale;
    paint.setTextSize(this.textSize);
    measure();
    invalidateSelf();
  }

  public void setColor(int color){
    this.color = color;
    paint.setColor(color);
    invalidateSelf();
  }

  @Override
  public int getIntrinsicWidth() {
    return intrinsicWidth;
  }

  @Override
  public int getIntrinsicHeight() {
    return intrinsicHeight;
  }

  private void measure(){
    intrinsicHeight = intrinsicWidth = 0;
    for (String line : lines) {
      paint.getTextBounds(line, 0, line.length(), bounds);
      // Width is the widest line; height is the sum of all line heights.
      intrinsicWidth = bounds.width()>intrinsicWidth?bounds.width():intrinsicWidth;
      intrinsicHeight += bounds.height();
    }
    intrinsicWidth += 20*2;
  }
}
