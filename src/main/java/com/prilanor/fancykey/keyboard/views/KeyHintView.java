/*
 * Draws an enlarged hint popup above a pressed key on a transparent layout. setKey or
 * setKeyAtPosition stores the key, the case and an offset, then requests a redraw. onDraw sizes
 * the popup from the theme's background drawable or from the key, places it over the key within
 * the screen, and centers the key's hint text in it. While attached, the view listens to
 * ThemeManager, and onComplete rebuilds the paint from the theme.
 */
package com.prilanor.fancykey.keyboard.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.keyboard.Key;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeTextStyle;
import com.prilanor.fancykey.util.SystemUtils;

public class KeyHintView extends RelativeLayout implements ThemeCallback {

    private Key currentKey;
    private Paint paint;
    private boolean uppercase;
    private int offsetX;
    private int offsetY;

    public KeyHintView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
        // Layouts skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());
        // Called here so the paint exists and matches the theme before the first draw.
        onComplete();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onComplete() {
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setColor(theme.getColor("Long_Pressed_Unselected_Text_Color_Key"));
        paint.setTextAlign(Paint.Align.CENTER);
        ThemeTextStyle key = theme.getFontAttribute();
        if (key != null) {
            // Hint text is 1.5 times the theme's key text size; without a font attribute, the
            // previous or default size stays.
            paint.setTextSize(key.getTextSize() * 1.5f);
        }
        invalidate();
    }

    public void setKey(Key key, boolean uppercase, int x, int y) {
        this.currentKey = key;
        this.uppercase = uppercase;
        this.offsetY = y;
        this.offsetX = x;
        invalidate();
    }

    public void setKeyAtPosition(Key key, boolean uppercase, int [] location) {
        // Anything other than a two-element x, y array is ignored and the previous key remains.
        if (location != null && location.length == 2) {
            setKey(key, uppercase, location[0], location[1]);
        }
    }

    public Key getCurrentKey() {
        return currentKey;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (currentKey == null) {
            return;
        }
        Theme theme = ThemeManager.getInstance().getTheme(getContext());

        Drawable bg = theme.getDrawable("kb_hint_popup_bg");

        // The default size is 1.5 key widths by 1.4 key heights; a popup background replaces it
        // with its intrinsic size.
        float hintWidth = 1.5f * currentKey.getWidth();
        float hintHeight = currentKey.getHeight() * 1.4f;

        if (bg == null) {
            Drawable drawable = theme.getDrawable("kb_hint");
            bg = drawable;
        } else {
            hintWidth = bg.getIntrinsicWidth();
            hintHeight = bg.getIntrinsicHeight();
        }


        if (bg == null) {
            // When neither drawable is available, the theme name and the kind of context are
            // recorded, and the text is still drawn without a background.
            SystemUtils.recordNonFatal(theme.getName());
            SystemUtils.recordNonFatal(getContext() instanceof Activity ? "activity" : "service");
        }

        // Centers the hint over the key, then clamps it to the screen: a 100 px key at x 0 gives a
        // 150 px hint starting at -25, which is moved to 1.
        float drawX = currentKey.getX() - (hintWidth - currentKey.getWidth()) / 2.0f + offsetX;

        final int screenWidth = SystemUtils.getScreenWidth(FancyKeyApplication.getAppContext());
        if (drawX <= 0.0f) {
            drawX = 1.0f;
        }
        if (drawX + hintWidth >= screenWidth) {
            drawX = screenWidth - hintWidth - 1.0f;
        }

        // The hint's bottom edge lines up with the key's top edge, shifted by offsetY.
        final float drawY = offsetY + (currentKey.getY() - hintHeight);

        canvas.translate(drawX, drawY);

        if (null != bg) {
            bg.setBounds(0, 0, (int) hintWidth, (int) hintHeight);
            bg.draw(canvas);
        }

        final float centerX = hintWidth / 2.0f;
        final float centerY = hintHeight / 2.0f - (paint.descent() + paint.ascent()) / 2.0f;
        canvas.drawText(uppercase ? currentKey.getHint().toString().toUpperCase() : currentKey.getHint().toString(), centerX, centerY, paint);
        // Undoing the translate restores the canvas for anything drawn after this view.
        canvas.translate(-drawX, -drawY);
    }
}
