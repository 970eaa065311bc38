/*
 * A text view that can draw a thin vertical divider at its trailing edge underneath its text. The
 * divider sits on the right in left-to-right layouts and on the left when the application context
 * reports right-to-left. It spans only about the text size in height and is centred vertically.
 */
package com.prilanor.fancykey.activity.customization;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;

public class SeparatorTextView extends AppCompatTextView {
    private Paint paint = new Paint();
    private Rect drawingRect = new Rect();
    private int dividerWidth;
    private boolean showDivider;

    public SeparatorTextView(Context context, boolean showDivider) {
        super(context);
        paint.setColor(getResources().getColor(R.color.unselect_text));
        paint.setStyle(Paint.Style.FILL);
        float density = getResources().getDisplayMetrics().density;
        // One density-independent pixel converted to device pixels, for example 3 at a density of
        // 3.0.
        dividerWidth = (int) (1 * density);
        paint.setStrokeWidth(dividerWidth);
        paint.setAntiAlias(true);
        this.showDivider = showDivider;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // getDrawingRect includes the scroll offsets, so the line follows the visible area.
            getDrawingRect(drawingRect);
            if (SystemUtils.isRtl(FancyKeyApplication.getAppContext())) {
                // The line sits one divider width in from the edge and is inset vertically by half
                // the gap between view height and text size; for example, a 48 px view with 30 px
                // text gives a line from top+9 to bottom-9.
                canvas.drawLine(drawingRect.left + dividerWidth, drawingRect.top + (getHeight() - getTextSize()) / 2,
                        drawingRect.left + dividerWidth, drawingRect.bottom - (getHeight() - getTextSize()) / 2, paint);
            } else {
                canvas.drawLine(drawingRect.right - dividerWidth, drawingRect.top + (getHeight() - getTextSize()) / 2,
                        drawingRect.right - dividerWidth, drawingRect.bottom - (getHeight() - getTextSize()) / 2, paint);
            }
        }
        // The divider is drawn before super.onDraw, so the text paints over the line wherever they
        // overlap.
        super.onDraw(canvas);
    }
}
