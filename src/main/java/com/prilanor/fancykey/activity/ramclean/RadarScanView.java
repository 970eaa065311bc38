/*
 * Draws a radar-style circle filled with a sweep gradient and turns it without stopping. Sizing
 * falls back to 300dp when the parent leaves it open. onSizeChanged fixes the center, radius and
 * gradient for the current size. While running, a Handler loop rebuilds a rotation matrix every 10
 * ms and requests a redraw. onDraw applies that matrix, so the gradient's hard edge appears to
 * sweep around the center.
 */
package com.prilanor.fancykey.activity.ramclean;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;

//雷达扫描效果
public class RadarScanView extends View implements Animatable {

    private int strokeColor;
    private int sweepColor, fillColor;
    private int measuredHeight;
    private int measuredWidth;

    private int centerX, centerY;

    private Paint strokePaint, sweepPaint;


    private int sweepAngle;
    private int radius;
    private Shader sweepShader;
    private Matrix rotationMatrix;

    public RadarScanView(Context context) {
        super(context);
        initFromAttributes(null, context);
    }

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, context);
    }

    public RadarScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs, context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RadarScanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(attrs, context);
    }

    /**
     * Hard-coded colors are defaults, and styleable indices 0, 1 and 2 override them when XML
     * attributes are present. initPaints must run after this resolution, because the paints copy
     * the colors at creation time.
     */
    private void initFromAttributes(AttributeSet attrs, Context context) {
        strokeColor = Color.parseColor("#a2a2a2");
        sweepColor = Color.parseColor("#99a2a2a2");
        fillColor = Color.parseColor("#50aaaaaa");
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadarScanView);
            strokeColor = a.getColor(0, strokeColor);
            sweepColor = a.getColor(1, sweepColor);
            fillColor = a.getColor(2, fillColor);
            a.recycle();
        }
        initPaints();
        // These 300dp defaults are what onMeasure falls back to when the parent does not fix the
        // size.
        measuredWidth = SystemUtils.dpToPx(300.0F);
        measuredHeight = SystemUtils.dpToPx(300.0F);

        rotationMatrix = new Matrix();

    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        sweepPaint = new Paint();
        sweepPaint.setColor(sweepColor);
        sweepPaint.setAntiAlias(true);

    }

    /**
     * EXACTLY uses the spec size, and AT_MOST caps the 300dp default at the spec size. Any other
     * mode takes the default as is. For example, on a density-2 screen the default is 600px, so
     * AT_MOST 400px measures 400px, while UNSPECIFIED measures 600px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int measuredWidth = widthSize;
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(this.measuredWidth, widthSize);
            } else {
                measuredWidth = this.measuredWidth;
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredHeight = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(this.measuredHeight, heightSize);
            } else {
                measuredHeight = this.measuredHeight;
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // radius holds the full smaller side, and onDraw draws with 3/7 of it. For example, a
        // 700x600 view gives radius 600, and the drawn circle has radius 600 * 3 / 7 = 257 in
        // integer math.
        radius = Math.min(w, h);
        // A SweepGradient is fixed to its center point, so it is rebuilt and reattached on every
        // size change to stay centered.
        sweepShader = new SweepGradient(centerX, centerY, Color.parseColor("#30A8D7A7"), Color.parseColor("#ffA8D7A7"));
        sweepPaint.setShader(sweepShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rotating the canvas about the center leaves the circle where it is but turns the
        // gradient. This makes the rotation visible even though the shape does not change.
        canvas.concat(rotationMatrix);
        canvas.drawCircle(centerX, centerY, radius * 3 / 7, sweepPaint);

    }

    // Rotates the sweep by 20 degrees every 10 ms while running
    private Handler rotationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 is the only tick. Each tick adds 20 degrees, builds a fresh matrix around
            // the current center and queues the next tick, so a running view always has one
            // message 0 pending. The Handler was created without a Looper, so it uses the Looper
            // of the thread that built the view.
            if (msg.what == 0) {
                sweepAngle += 20;
                rotationMatrix = new Matrix();
                rotationMatrix.postRotate(sweepAngle, centerX, centerY);
                postInvalidate();
                rotationHandler.sendEmptyMessageDelayed(0, 10);
                return true;
            }
            return false;
        }
    });

    @Override
    public void start() {

        // Each call starts its own self-reposting chain, so callers check isRunning first to avoid
        // two chains rotating at twice the speed.
        rotationHandler.sendEmptyMessage(0);
    }

    @Override
    public void stop() {
        // Removing the pending tick ends the chain. sweepAngle is kept, so a later start resumes
        // from the same angle.
        rotationHandler.removeMessages(0);
    }

    @Override
    public boolean isRunning() {
        // Running means a tick is queued, which is true between ticks once start has been called.
        return rotationHandler.hasMessages(0);
    }
}
