/*
 * Draws a filled circle with two rows of short stroked dashes and two longer lines near the bottom
 * that morph between a flat line and a downward chevron. onBoundsChange derives an inner rectangle
 * and resets four points, stored as eight floats, to the flat layout, and draw reads both.
 * animateIn and animateOut run animator sets that drive the point coordinates, a rotation fraction
 * and three paint colors through Property objects. animateIn swaps the fill and line colors;
 * animateOut restores them and flattens the lines.
 */
package com.prilanor.fancykey.views;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.prilanor.fancykey.util.ColorUtils;

public class MorphingIconDrawable extends Drawable {
  /**
   * Shared by every instance; each animation starts fast and eases into its end values.
   */
  private static final Interpolator interpolator = new DecelerateInterpolator();

  private Paint linePaint;
  private Paint fillPaint;
  private Paint strokePaint;

  /**
   * Layout is x0, y0, x1, y1, x2, y2, x3, y3; xIndex and yIndex map a point number to its slot.
   */
  private float[] points = new float[8];
  /**
   * Fraction of a full turn; draw multiplies it by 360 to get degrees.
   */
  private float rotation;
  /**
   * Inner rectangle, recomputed on every bounds change; all drawing and animation targets derive
   * from it.
   */
  private final RectF rect = new RectF();

  private ArgbEvaluator evaluator = new ArgbEvaluator();
  private int strokeWidth = 10;
  private int bgColor = Color.BLUE;
  private int lineColor = Color.WHITE;
  private int alpha = 255;

  /**
   * A single target value given to ObjectAnimator makes it read the start value through get, so
   * each property needs a working getter.
   */
  private Property<MorphingIconDrawable, Integer> bgColorProperty =
      new Property<MorphingIconDrawable, Integer>(Integer.class, "bg_color") {
        @Override public void set(MorphingIconDrawable object, Integer value) {
          // Color and rotation setters do not invalidate; redraws during an animation come from
          // the point setters, which run each frame in the same set.
          object.fillPaint.setColor(value);
        }

        @Override public Integer get(MorphingIconDrawable object) {
          return object.fillPaint.getColor();
        }
      };

  private Property<MorphingIconDrawable, Integer> strokeColorProperty =
      new Property<MorphingIconDrawable, Integer>(Integer.class, "bg_color") {
        @Override public void set(MorphingIconDrawable object, Integer value) {
          object.strokePaint.setColor(value);
        }

        @Override public Integer get(MorphingIconDrawable object) {
          return object.strokePaint.getColor();
        }
      };
  private Property<MorphingIconDrawable, Integer> lineColorProperty =
      new Property<MorphingIconDrawable, Integer>(Integer.class, "line_color") {
        @Override public void set(MorphingIconDrawable object, Integer value) {
          object.linePaint.setColor(value);
        }

        @Override public Integer get(MorphingIconDrawable object) {
          return object.linePaint.getColor();
        }
      };

  private Property<MorphingIconDrawable, Float> rotationProperty =
      new Property<MorphingIconDrawable, Float>(Float.class, "rotation") {
        @Override public void set(MorphingIconDrawable object, Float value) {
          object.rotation = value;
        }

        @Override public Float get(MorphingIconDrawable object) {
          return object.rotation;
        }
      };

  /**
   * Each instance binds one point number, so eight fixed instances below cover the x and y of all
   * four points.
   */
  private abstract class PointProperty extends Property<MorphingIconDrawable, Float> {
    protected int index;

    private PointProperty(int index) {
      super(Float.class, "point_" + index);
      this.index = index;
    }
  }

  private class PointXProperty extends PointProperty {

    private PointXProperty(int index) {
      super(index);
    }

    @Override public Float get(MorphingIconDrawable drawable) {
      return drawable.pointX(index);
    }

    @Override public void set(MorphingIconDrawable drawable, Float value) {
      // Writes straight into the shared points array that draw reads, then requests a redraw.
      drawable.points[drawable.xIndex(index)] = value;
      MorphingIconDrawable.this.invalidateSelf();
    }
  }

  private class PointYProperty extends PointProperty {
    private PointYProperty(int index) {
      super(index);
    }

    @Override public Float get(MorphingIconDrawable drawable) {
      return drawable.pointY(index);
    }

    @Override public void set(MorphingIconDrawable drawable, Float value) {
      drawable.points[drawable.yIndex(index)] = value;
      MorphingIconDrawable.this.invalidateSelf();
    }
  }

  private PointXProperty point0XProperty = new PointXProperty(0);
  private PointYProperty point0YProperty = new PointYProperty(0);
  private PointXProperty point1XProperty = new PointXProperty(1);
  private PointYProperty point1YProperty = new PointYProperty(1);
  private PointXProperty point2XProperty = new PointXProperty(2);
  private PointYProperty point2YProperty = new PointYProperty(2);
  private PointXProperty point3XProperty = new PointXProperty(3);
  private PointYProperty point3YProperty = new PointYProperty(3);

  public MorphingIconDrawable(int strokeWidth, int bgColor, int lineColor) {
    this.strokeWidth = strokeWidth;
    this.alpha = 255;
    // Both colors pass through ColorUtils.withAlpha with an alpha of 255 before the paints are
    // built.
    this.bgColor = ColorUtils.withAlpha(bgColor, alpha);
    this.lineColor = ColorUtils.withAlpha(lineColor, alpha);
    initPaints();
  }

  public MorphingIconDrawable() {
    // Default 10 px stroke, blue fill and white lines.
    this(10, Color.BLUE, Color.WHITE);
  }

  private void initPaints() {
    // Draws the two animated lines; its color is driven by lineColorProperty.
    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setColor(lineColor);
    linePaint.setStrokeWidth(strokeWidth);
    linePaint.setStrokeCap(Paint.Cap.ROUND);

    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(bgColor);

    // Draws the dashes; its color is driven by strokeColorProperty, separately from linePaint.
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(lineColor);
    strokePaint.setStrokeWidth(strokeWidth);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
  }

  @Override protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // The inset is half of the center x, so bounds (0, 0, 200, 200) give an inset of 50 and an
    // inner rectangle from 50 to 150.
    int strokeInset = bounds.centerX()/2;
    rect.left = bounds.left + strokeInset;
    rect.right = bounds.right - strokeInset;
    rect.top = bounds.top + strokeInset;
    rect.bottom = bounds.bottom - strokeInset;

    // Any bounds change puts the points back in the flat layout, discarding an animateIn state.
    updatePoints();
  }

  // positions = { 0->left/bottom, 1->centerX/bottom, 2->centerX/bottom, 3->right/bottom }
  private void updatePoints() {
    points[0] = rect.left;
    points[1] = rect.bottom;
    points[2] = rect.centerX();
    points[3] = rect.bottom;
    points[4] = rect.centerX();
    points[5] = rect.bottom;
    points[6] = rect.right;
    points[7] = rect.bottom;
  }

  private float pointX(int index) {
    return points[xIndex(index)];
  }

  private float pointY(int index) {
    return points[yIndex(index)];
  }

  private int xIndex(int pointIndex) {
    // Point 2 maps to slot 4 for x and slot 5 for y.
    return pointIndex * 2;
  }

  private int yIndex(int pointIndex) {
    return xIndex(pointIndex) + 1;
  }

  @Override public void draw(Canvas canvas) {
    // The radius is the inner rectangle's center x: for bounds (0, 0, 200, 200) it is 100, so the
    // circle centered at (100, 100) fills the bounds.
    final float radius = rect.centerX();
    canvas.drawCircle(rect.centerX(), rect.centerY(), radius, fillPaint);

    // draw line above
    canvas.save();
    // Dash length is a fifteenth of the inner width: 100 / 15 ≈ 6.67 px in the example above.
    float key_height = rect.width()/15F;
    // The top row is lowered by one full stroke width so round caps stay below rect.top.
    float half_stroke = strokePaint.getStrokeWidth();
    canvas.drawLine(rect.left, rect.top + half_stroke, rect.left + key_height, rect.top + half_stroke,strokePaint);
    // The top row has five dashes: one at each edge, one centered on radius, and two placed midway
    // between those.
    canvas.drawLine(
        (radius-0.5F*key_height+rect.left+key_height)/2-0.5F*key_height, rect.top + half_stroke,
        (radius-0.5F*key_height+rect.left+key_height)/2+0.5F*key_height, rect.top + half_stroke,strokePaint);
    canvas.drawLine(radius-0.5F*key_height, rect.top + half_stroke, radius + 0.5F*key_height, rect.top + half_stroke,strokePaint);
    canvas.drawLine(
        (rect.right-key_height+radius+0.5F*key_height)/2-0.5F*key_height, rect.top + half_stroke,
        (rect.right-key_height+radius+0.5F*key_height)/2+0.5F*key_height, rect.top + half_stroke,strokePaint);
    canvas.drawLine(rect.right - key_height, rect.top + half_stroke, rect.right, rect.top + half_stroke,strokePaint);

    //draw middle row
    canvas.drawLine(rect.left + key_height, rect.centerY(), rect.left + 2*key_height , rect.centerY(),strokePaint);
    // The middle row has four dashes on the center line, inset one dash from each edge, with two
    // placed midway toward the center.
    canvas.drawLine((rect.left + 2*key_height + radius+key_height)/2-0.5F*key_height, rect.centerY(),
        (rect.left + 2*key_height + radius+key_height)/2+0.5F*key_height, rect.centerY(),strokePaint);
    canvas.drawLine((rect.right - 2*key_height + radius-key_height)/2-0.5F*key_height, rect.centerY(),
        (rect.right - 2*key_height + radius-key_height)/2+0.5F*key_height, rect.centerY(),strokePaint);
    canvas.drawLine(rect.right - 2*key_height, rect.centerY(), rect.right - key_height, rect.centerY(),strokePaint);
    canvas.restore();

    // draw line1
    canvas.save();
    // Each line turns about its own midpoint; rotation runs from 0 to 1, so it ends a full turn
    // later at the same angle.
    canvas.rotate(360 * rotation, (pointX(0) + pointX(1)) / 2, (pointY(0) + pointY(1)) / 2);
    // The line starts two dash lengths right of point 0 and is raised by one stroke width.
    canvas.drawLine(pointX(0) + 2*key_height, pointY(0) - strokePaint.getStrokeWidth(), pointX(1), pointY(1) - strokePaint.getStrokeWidth(), linePaint);
    canvas.restore();

    // draw line2
    canvas.save();
    canvas.rotate(360 * rotation, (pointX(2) + pointX(3)) / 2, (pointY(2) + pointY(3)) / 2);
    canvas.drawLine(pointX(2), pointY(2) - strokePaint.getStrokeWidth(), pointX(3) - 2*key_height, pointY(3) - strokePaint.getStrokeWidth(), linePaint);
    canvas.restore();
  }

  /**
   * Moves points 0 and 3 up to the vertical center while 1 and 2 stay at bottom center, forming a
   * chevron; the fill becomes the line color, the lines become the background color and the dashes
   * become the line color.
   */
  public void animateIn(boolean animate) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(ObjectAnimator.ofFloat(this, point0XProperty, rect.left),
        ObjectAnimator.ofFloat(this, point0YProperty, rect.centerY()),
        ObjectAnimator.ofFloat(this, point1XProperty, rect.centerX()),
        ObjectAnimator.ofFloat(this, point1YProperty, rect.bottom),
        ObjectAnimator.ofFloat(this, point2XProperty, rect.centerX()),
        ObjectAnimator.ofFloat(this, point2YProperty, rect.bottom),
        ObjectAnimator.ofFloat(this, point3XProperty, rect.right),
        ObjectAnimator.ofFloat(this, point3YProperty, rect.centerY()),
        ObjectAnimator.ofFloat(this, rotationProperty, 0f, 1f),
        ObjectAnimator.ofObject(this, strokeColorProperty, evaluator, lineColor),
        ObjectAnimator.ofObject(this, lineColorProperty, evaluator, bgColor),
        ObjectAnimator.ofObject(this, bgColorProperty, evaluator, lineColor)
    );
    // A zero duration applies the end values with no visible transition.
    animatorSet.setDuration(animate ? 300 : 0);
    animatorSet.setInterpolator(interpolator);
    animatorSet.start();
  }

  /**
   * Returns all four points to the bottom edge and the fill, line and dash colors to their
   * constructor values.
   */
  public void animateOut(boolean animate) {
    AnimatorSet animatorSet = new AnimatorSet();
    float key_height = rect.width()/15F;
    animatorSet.playTogether(ObjectAnimator.ofFloat(this, point0XProperty, rect.left),
        ObjectAnimator.ofFloat(this, point0YProperty, rect.bottom),
        ObjectAnimator.ofFloat(this, point1XProperty, rect.centerX()),
        ObjectAnimator.ofFloat(this, point1YProperty, rect.bottom),
        ObjectAnimator.ofFloat(this, point2XProperty, rect.centerX()),
        ObjectAnimator.ofFloat(this, point2YProperty, rect.bottom),
        ObjectAnimator.ofFloat(this, point3XProperty, rect.right),
        ObjectAnimator.ofFloat(this, point3YProperty, rect.bottom),
        ObjectAnimator.ofFloat(this, rotationProperty, 0f, 1f),
        ObjectAnimator.ofObject(this, strokeColorProperty, evaluator, lineColor),
        ObjectAnimator.ofObject(this, lineColorProperty, evaluator, lineColor),
        ObjectAnimator.ofObject(this, bgColorProperty, evaluator, bgColor)
    );

    animatorSet.setDuration(animate ? 300 : 0);
    animatorSet.setInterpolator(interpolator);
    animatorSet.start();
  }

  @Override public void setAlpha(int alpha) {
  }

  @Override public void setColorFilter(ColorFilter cf) {
  }

  @Override public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
