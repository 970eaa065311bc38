/*
 * Draws a round cursor pad and turns touches into listener calls. onTouchEvent maps each press
 * through findArea to one of five areas and stores it in pressed, and fire passes it to the
 * listener. onDraw reads pressed and selectState to colour the pressed arrow or the centre. An
 * arrow fires at once on press, and the repeat runnable then fires it again through the handler
 * until release, cancel or detachment removes it. The centre fires only on release, and only if
 * the touch also ends inside it.
 */
package com.prilanor.fancykey.keyboard.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Cursor pad of the selection tools: four arrows around a select button. An arrow moves the
 * cursor once on press and keeps moving it while held; the centre button toggles selection.
 */
public class DirectionView extends View {

    public interface DirectionListener {
        void onSelectToggled();

        void onUp();

        void onRight();

        void onDown();

        void onLeft();
    }

    /**
     * NONE means no touch is held. UP to LEFT run from 1 to 4, so onDraw can loop over them and
     * turn each code into a rotation.
     */
    private static final int NONE = -1;
    private static final int CENTER = 0;
    private static final int UP = 1;
    private static final int RIGHT = 2;
    private static final int DOWN = 3;
    private static final int LEFT = 4;
    /**
     * A held arrow fires once on press, again after 400 ms, then every 80 ms. Held for one second,
     * it fires at 0, 400, 480 … 960 ms, which is nine calls.
     */
    private static final int REPEAT_DELAY_MS = 400;
    private static final int REPEAT_INTERVAL_MS = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Handler handler = new Handler();
    private DirectionListener listener;
    private int color = Color.WHITE;
    private int pressedColor = Color.LTGRAY;
    private int selectColor = Color.GRAY;
    private boolean selectState;
    private int pressed = NONE;

    /**
     * It reposts itself after each call, so it runs until removeCallbacks stops it. It reads
     * pressed afresh on each run.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            fire(pressed);
            handler.postDelayed(this, REPEAT_INTERVAL_MS);
        }
    };

    public DirectionView(Context context) {
        super(context);
    }

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(DirectionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows whether selection is on; the centre button is filled while it is.
     */
    public void setSelectState(boolean selectState) {
        this.selectState = selectState;
        invalidate();
    }

    public void setColors(int color, int pressedColor, int selectColor) {
        this.color = color;
        this.pressedColor = pressedColor;
        this.selectColor = selectColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        float arrow = radius * 0.25f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.04f);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);

        // Selection wins over press feedback: while selection is on, the centre is filled with
        // selectColor even when it is pressed.
        paint.setStyle(selectState ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(selectState ? selectColor : pressed == CENTER ? pressedColor : color);
        canvas.drawCircle(cx, cy, radius * 0.3f, paint);

        paint.setStyle(Paint.Style.FILL);
        for (int direction = UP; direction <= LEFT; direction++) {
            paint.setColor(pressed == direction ? pressedColor : color);
            canvas.save();
            // Each arrow is built pointing up at the top, and then the canvas is turned clockwise
            // about the centre: UP 0°, RIGHT 90°, DOWN 180°, LEFT 270°. save and restore undo the
            // turn before the next arrow.
            canvas.rotate((direction - UP) * 90, cx, cy);
            float tipY = cy - radius * 0.85f;
            path.reset();
            path.moveTo(cx, tipY);
            path.lineTo(cx - arrow, tipY + arrow);
            path.lineTo(cx + arrow, tipY + arrow);
            path.close();
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on ACTION_DOWN lets this view receive the rest of the gesture.
                // Moves are ignored, so sliding onto another arrow keeps repeating the first one.
                pressed = findArea(event.getX(), event.getY());
                if (pressed != CENTER && pressed != NONE) {
                    fire(pressed);
                    handler.postDelayed(repeat, REPEAT_DELAY_MS);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting the finger away from the centre cancels the toggle.
                if (pressed == CENTER && findArea(event.getX(), event.getY()) == CENTER) {
                    fire(CENTER);
                }
                // falls through
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                pressed = NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the repeat runnable would keep calling the listener after the view has
        // left the window.
        handler.removeCallbacks(repeat);
        pressed = NONE;
    }

    /**
     * The centre circle is the select button; around it the side the touch leans to most.
     */
    private int findArea(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // Uses the same radius as onDraw. On a 200×200 view the radius is 90 and the centre
        // button's radius is 27. A touch at (150, 120) gives dx 50 and dy 20, so RIGHT. Points
        // beyond the ring still map to an arrow, and when |dx| equals |dy| the result is UP or
        // DOWN.
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        if (Math.hypot(dx, dy) <= radius * 0.3f) {
            return CENTER;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? RIGHT : LEFT;
        }
        return dy > 0 ? DOWN : UP;
    }

    private void fire(int area) {
        if (listener == null) {
            return;
        }
        switch (area) {
            case CENTER:
                listener.onSelectToggled();
                break;
            case UP:
                listener.onUp();
                break;
            case RIGHT:
                listener.onRight();
                break;
            case DOWN:
                listener.onDown();
                break;
            case LEFT:
                listener.onLeft();
                break;
            default:
                break;
        }
    }
}
