/*
 * Builds a ShapeDrawable that fills its shape with a color and draws a text label centered in its
 * bounds, with an optional border in a darker shade of the fill. Callers get a Builder from
 * builder(), optionally change text color or shape, then call build(text, color), which passes
 * every setting to the private constructor. draw lets the superclass fill the shape, then strokes
 * the border, then draws the label. A width, height or font size of -1 is resolved from the
 * current bounds at each draw.
 */
package com.prilanor.fancykey.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import com.prilanor.fancykey.FancyKeyApplication;

/**
 * Shape drawable that draws a centered text label, with an optional border.
 */
public class LetterIconDrawable extends ShapeDrawable {
  /**
   * Label drawn at the center; the constructor uppercases it when the builder's uppercase flag is
   * set.
   */
  private final String text;
  private final Paint textPaint;
  private final Paint strokePaint;
  /**
   * Border width in pixels; 0, the builder default, skips the border entirely.
   */
  private final int strokeWidth;
  /**
   * Kept so drawBorder can stroke an outline that matches the shape the superclass fills.
   */
  private final RectShape shape;
  private final int color;
  /**
   * -1 means "use the bounds" when drawing, and is also what getIntrinsicHeight reports.
   */
  private final int height;
  private final int width;
  /**
   * -1 means half the smaller of the resolved width and height.
   */
  private final int fontSize;
  private final float cornerRadius;

  private LetterIconDrawable(Builder builder) {
    // The superclass fills this shape with getPaint(), which is set to the fill color at the end
    // of the constructor.
    super(builder.shape);

    // shape properties
    shape = builder.shape;
    height = builder.height;
    width = builder.width;
    cornerRadius = builder.cornerRadius;

    // text and color
    text = builder.uppercase ? builder.text.toUpperCase() : builder.text;
    color = builder.color;

    // text paint settings
    fontSize = builder.fontSize;
    textPaint = new Paint();
    textPaint.setColor(builder.textColor);
    textPaint.setAntiAlias(true);
    textPaint.setFakeBoldText(builder.bold);
    textPaint.setStyle(Style.FILL);
    textPaint.setTypeface(builder.typeface);
    textPaint.setTextAlign(Align.CENTER);
    textPaint.setStrokeWidth(builder.strokeWidth);

    // border paint settings
    strokeWidth = builder.strokeWidth;
    strokePaint = new Paint();
    // The border is the fill color darkened, so it reads as an edge of the same hue.
    strokePaint.setColor(darkenColor(color));
    strokePaint.setStyle(Style.STROKE);
    strokePaint.setStrokeWidth(strokeWidth);

    // drawable paint color
    Paint paint = getPaint();
    paint.setColor(color);
  }

  public static Builder builder() {
    return new Builder();
  }

  /*************************
   * Darken color by 10%
   *
   * @param color
   * @return darker color
   */
  private int darkenColor(int color) {
    // Each channel is scaled by 0.9 and truncated, so 200 becomes 180 and 255 becomes 229;
    // Color.rgb drops the input alpha, so the result is opaque.
    return Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f), (int) (Color.blue(color) * 0.9f)) ;
  }

  @Override public void draw(Canvas canvas) {
    // The shape is filled first so the border and label paint over it.
    super.draw(canvas);
    Rect bounds = getBounds();

    // draw border
    if (strokeWidth > 0) {
      drawBorder(canvas);
    }

    // draw text
    int count = canvas.save();
    // Text coordinates below are relative to the drawable's top-left corner; the saved state is
    // restored once the label is drawn.
    canvas.translate(bounds.left, bounds.top);
    // Negative stored sizes fall back to the bounds, so a builder-default drawable scales with
    // whatever bounds it is given.
    int width = (this.width < 0) ? bounds.width() : this.width;
    int height = (this.height < 0) ? bounds.height() : this.height;

    // get text size
    int fontSize = (this.fontSize < 0) ? (Math.min(width, height) / 2) : this.fontSize;

    // With a negative stored size, 96x64 bounds give min(96, 64) / 2 = 32.
    textPaint.setTextSize(fontSize);
    // Ascent is negative, so subtracting the mean of descent and ascent centers the glyph box
    // vertically: ascent -30 and descent 8 give -11, placing the baseline 11 px below the middle.
    canvas.drawText(text, width / 2, height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2),
        textPaint);

    canvas.restoreToCount(count);
  }

  private void drawBorder(Canvas canvas) {
    RectF rect = new RectF(getBounds());
    // A stroke is centered on its path, so insetting by half its width keeps the whole border
    // inside the bounds; integer division makes a width of 3 inset by 1.
    rect.inset(strokeWidth / 2, strokeWidth / 2);
    // OvalShape and RoundRectShape both extend RectShape, so they must be tested before the plain
    // rectangle fallback.
    if (shape instanceof OvalShape) {
      canvas.drawOval(rect, strokePaint);
    } else if (shape instanceof RoundRectShape) {
      canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
    } else {
      canvas.drawRect(rect, strokePaint);
    }
  }

  public void setTextColor(int textColor) {
    this.textPaint.setColor(textColor);
    this.invalidateSelf();
  }

  /**
   * Only the label paint changes; the fill and border paints keep their alpha.
   */
  @Override public void setAlpha(int alpha) {
    textPaint.setAlpha(alpha);
  }

  @Override public void setColorFilter(ColorFilter cf) {
    textPaint.setColorFilter(cf);
  }

  @Override public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override public int getIntrinsicWidth() {
    return width;
  }

  @Override public int getIntrinsicHeight() {
    return height;
  }

  /**
   * Defaults: gray fill, white text, no border, plain rectangle, sizes taken from the bounds, no
   * bold or uppercase.
   */
  public static class Builder {
    private String text;
    private int color;
    public int textColor;
    private int strokeWidth;
    private int height;
    private int width;
    public float cornerRadius;
    private RectShape shape;
    private Typeface typeface;
    private int fontSize;
    private boolean bold;
    private boolean uppercase;

    private Builder() {
      text = "";
      color = Color.GRAY;
      textColor = Color.WHITE;
      strokeWidth = 0;
      shape = new RectShape();
      height = width = -1;
      // The typeface is loaded from the app assets each time a Builder is created, which needs the
      // application context to be available.
      typeface = Typeface.createFromAsset(FancyKeyApplication.getAppContext().getAssets(),
          "fonts/fancykey-android.ttf");
      fontSize = -1;
      bold = false;
      uppercase = false;
    }

    public Builder setTextColor(int textColor) {
      this.textColor = textColor;
      return this;
    }

    public Builder rectShape() {
      shape = new RectShape();
      return this;
    }


    /**
     * Text and fill color are supplied here rather than through setters; the constructor reads
     * every other field as it stands.
     */
    public LetterIconDrawable build(String text, int color) {
      this.color = color;
      this.text = text;
      return new LetterIconDrawable(this);
    }
  }
}
