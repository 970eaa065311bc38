/*
 * Draws an overlay over the whole view with a round hole cut at a given location, an arrow bitmap
 * below the hole and wrapped tip text below the arrow, then hides itself on the first touch. Every
 * constructor loads the resources and paints once through initPaints. setCircleLocation supplies
 * the hole centre, which stays at the origin until it is set.
 */
package com.prilanor.fancykey.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilanor.fancykey.R;

public class LocalThemeTipsView extends View {
    /**
     * Overlay color, painted inside a saved layer so the hole can be cleared through it.
     */
    private static final int overlayColor = Color.parseColor("#b4000000");

    private int circleRadius;
    private Paint circlePaint;
    private int[] circleLocation = new int[2];
    private Bitmap arrowBitmap;
    private int textSize;
    private String tipText;
    private TextPaint textPaint;
    private int spacing;

    public LocalThemeTipsView(Context context) {
        super(context);
        initPaints();
    }

    public LocalThemeTipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LocalThemeTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public LocalThemeTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {

        Resources resources = getResources();

        circleRadius = resources.getDimensionPixelSize(R.dimen.tips_circle_radius);
        tipText = resources.getString(R.string.local_theme_guide_tips);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.local_theme_guide_arrow);
        textSize = resources.getDimensionPixelSize(R.dimen.txt_14);
        spacing = resources.getDimensionPixelSize(R.dimen.spacing10);

        circlePaint = new Paint();
        circlePaint.setDither(true);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(resources.getColor(R.color.grey_bg));
        // CLEAR mode erases pixels wherever the circle is drawn, so the circle's paint color never
        // shows; the circle only punches the hole.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        circlePaint.setXfermode(porterDuffXfermode);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(resources.getColor(R.color.white));
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();

        // The overlay and hole go into an offscreen layer, so CLEAR erases only the layer's pixels
        // before it is composited. Cleared directly on the view canvas, it would erase whatever
        // lies beneath.
        int saveCount1 = canvas.saveLayer(0, 0, width, canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(overlayColor);
        canvas.drawCircle(circleLocation[0], circleLocation[1], circleRadius, circlePaint);
        canvas.restoreToCount(saveCount1);

        // The arrow's top-left corner sits one spacing right of the hole centre and one spacing
        // below the hole's bottom edge.
        canvas.drawBitmap(arrowBitmap, circleLocation[0] + spacing, circleLocation[1]+ circleRadius + spacing, null);

        // Moves the origin to the view's horizontal centre, one spacing below the arrow, where the
        // text layout starts drawing.
        canvas.translate(width / 2, circleLocation[1] + circleRadius + arrowBitmap.getHeight() + spacing );

        // Lines wrap at 200 pixels less than the view width, and the layout is rebuilt on every
        // draw.
        StaticLayout staticText = new StaticLayout(tipText, textPaint, getWidth()-200,Layout
                .Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        staticText.draw(canvas);
    }


    /**
     * Keeps the given array itself, with x at index 0 and y at index 1 in this view's coordinates.
     * Later writes to that array move the hole on the next draw.
     */
    public void setCircleLocation(int[] circleLocation) {
        this.circleLocation = circleLocation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, even a move, hides the view and is consumed, so nothing under the
        // overlay receives it.
        super.onTouchEvent(event);
        setVisibility(GONE);
        return true;
    }
}
