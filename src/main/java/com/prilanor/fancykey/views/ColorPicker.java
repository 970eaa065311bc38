package com.prilanor.fancykey.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilanor.fancykey.views.listener.OnColorChangeListener;

/**
 * Colour wheel: the angle picks the hue and the distance from the centre the saturation. The
 * brightness comes from a linked HSVBar, which calls onBrightnessChanged.
 */
public class ColorPicker extends View {

    private final float[] hsv = new float[]{0f, 0f, 1f};
    private Paint wheelPaint;
    private Paint thumbPaint;
    private Paint thumbBorderPaint;
    private float centerX;
    private float centerY;
    private float radius;
    private float thumbRadius;
    private HSVBar brightnessBar;
    private OnColorChangeListener listener;

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setColor(Color.WHITE);
        float density = getResources().getDisplayMetrics().density;
        thumbBorderPaint.setStrokeWidth(2f * density);
        thumbRadius = 10f * density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The thumb must fit inside the view at the rim.
        radius = Math.max(0f, Math.min(w, h) / 2f - thumbRadius);
        if (radius <= 0) {
            return;
        }
        // Hues go round the circle; the white radial gradient fades them towards the centre.
        int[] hues = new int[13];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{(i * 30) % 360, 1f, 1f});
        }
        Shader sweep = new SweepGradient(centerX, centerY, hues, null);
        Shader saturation = new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF,
                Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, saturation, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, wheelPaint);
        // The thumb sits at the hue angle and saturation distance, filled with the current colour.
        double angle = Math.toRadians(hsv[0]);
        float x = centerX + (float) (Math.cos(angle) * hsv[1] * radius);
        float y = centerY + (float) (Math.sin(angle) * hsv[1] * radius);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
        canvas.drawCircle(x, y, thumbRadius, thumbBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (radius <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                if (hue < 0) {
                    hue += 360f;
                }
                hsv[0] = hue;
                // Touches outside the wheel keep the full saturation of the rim.
                hsv[1] = Math.min(1f, (float) Math.sqrt(dx * dx + dy * dy) / radius);
                if (brightnessBar != null) {
                    brightnessBar.updateColor(getColor());
                }
                invalidate();
                notifyColorChanged();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Shows the given colour without telling the listener. Its alpha is dropped; the pickers
     * report opaque colours.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        if (brightnessBar != null) {
            // HSVBar places the thumb at 1 - value from the left, so bright colours sit left.
            brightnessBar.setOpacity(hsv[2]);
            brightnessBar.updateColor(color);
        }
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void setBrightnessBar(HSVBar bar) {
        this.brightnessBar = bar;
    }

    /**
     * Called by the linked HSVBar with the brightness (0-1) the user chose there.
     */
    public void onBrightnessChanged(float brightness) {
        hsv[2] = Math.max(0f, Math.min(1f, brightness));
        invalidate();
        notifyColorChanged();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private void notifyColorChanged() {
        if (listener != null) {
            listener.onColorChange(getColor());
        }
    }
}
