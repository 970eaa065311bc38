/*
 * Draws the keys of a keyboard layout into an off-screen ARGB bitmap, copies that bitmap onto the
 * view with a fade-and-slide entry animation, and then draws an optional touch-trail overlay on
 * top. Redraw work is tracked by a whole-layout dirty flag plus a set of dirty keys. invalidateAll
 * forces a full repaint, invalidateKey queues one key while no full repaint is pending, and onDraw
 * repaints only the queued keys through a clip region when the canvas allows it. Theme changes
 * arrive through onComplete, which invalidates everything and restarts the animation unless a
 * CustomTheme is active. Touch lookup returns the nearest drawable key, and the bitmap is created
 * on demand while drawing and recycled on detach.
 */
package com.prilanor.fancykey.keyboard.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.common.FloatPoint;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.keyboard.Key;
import com.prilanor.fancykey.keyboard.KeyboardLayout;
import com.prilanor.fancykey.keyboard.ModifierState;
import com.prilanor.fancykey.keyboard.trail.TouchPointBuffer;
import com.prilanor.fancykey.keyboard.trail2.TrailPainter;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeTextStyle;
import com.prilanor.fancykey.util.SystemUtils;

import java.util.HashSet;
import java.util.List;

/**
 * A view that renders the keys of a {@link KeyboardLayout} into a cached bitmap.
 */
@SuppressLint("ViewConstructor")
public class KeyboardView extends View implements ThemeCallback {
    /**
     * Reused on every buffer repaint to avoid allocation; it holds either the full view bounds or
     * the union of the dirty key rectangles.
     */
    private final Region keyClipRegion = new Region();
    /**
     * Draws into cacheBitmap. onDraw binds a bitmap to it whenever ensureBuffer creates a new one,
     * and releaseBitmap unbinds it.
     */
    private final Canvas bufferCanvas = new Canvas();
    /**
     * Shared by all drawing steps. Its alpha is 255 while keys are painted into the buffer and
     * keyAlpha when the buffer is copied to the screen. Label drawing also overwrites its color,
     * typeface, size and alignment for each key.
     */
    private final Paint paint = new Paint();
    private final Rect tempRect = new Rect();
    /**
     * Starting vertical offset of the entry animation, 20dp in pixels; translateY moves from this
     * value down to 0.
     */
    private final int baseOffset = SystemUtils.dpToPx(20.0f);
    private KeyboardLayout layout;
    private ModifierState keyStateProvider;
    private Typeface iconTypeface;
    /**
     * True means the next buffer repaint redraws every key. It starts true, so the first draw is
     * always a full one.
     */
    private boolean dirty = true;
    /**
     * Keys to repaint on a partial update. Only invalidateKey adds to it, and only while dirty is
     * false; every buffer repaint clears it.
     */
    private HashSet<Key> dirtyKeys = new HashSet<>();
    private Bitmap cacheBitmap;
    /**
     * Alpha used when copying the cached bitmap to the screen, from 0 to 255, driven by
     * setKeyboardAnimation.
     */
    private int keyAlpha = 0xff;
    private int translateY = 0;
    private ObjectAnimator keyboardAnimator;
    private TrailPainter overlayDrawer;
    /**
     * Trail state drawn by overlayDrawer. onDraw sets it to null after one use.
     */
    private TouchPointBuffer overlayState;
    private Paint layerPaint = new Paint();
    /**
     * A value of exactly 1.0 selects the unscaled drawing path. Any other value multiplies text
     * and icon sizes and is passed to the theme for backgrounds; key positions are never scaled.
     */
    private float scale = 1.0f;

    public KeyboardView(Context context, KeyboardLayout initialLayout,
                        ModifierState state) {
        // The view renders through a software layer. The icon typeface is loaded once from assets
        // here and reused by every label pass that draws glyph icons.
        super(context);
        layout = initialLayout;
        this.keyStateProvider = state;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        iconTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/fancykey-android.ttf");
    }

    public void setLayout(KeyboardLayout initialLayout) {
        // Replacing the layout forces a full repaint, and any keys queued for the old layout are
        // discarded.
        layout = initialLayout;
        invalidateAll();
    }

    public KeyboardLayout getKeyboardLayout() {
        return layout;
    }

    public void setOverlay(TrailPainter drawer, TouchPointBuffer state) {
        // Both must be non-null for onDraw to draw the trail. The state is used for one frame
        // only, so callers have to set it again for every frame they want the trail shown.
        overlayDrawer = drawer;
        overlayState = state;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for theme callbacks, then runs onComplete at once so the first appearance gets
        // a full repaint and the entry animation. onDetachedFromWindow removes the listener.
        ThemeManager.getInstance().addListener(this, getContext());
        onComplete();
    }

    @Override
    public void onComplete() {
        // Called when the theme is ready or has changed. Every key is invalidated because
        // backgrounds, colors and icons come from the current theme on each draw.
        invalidateAll();
        boolean custom = ThemeManager.getInstance().getTheme(getContext()) instanceof CustomTheme;
        if (!custom) {
            // The animator is created once and reused. ObjectAnimator resolves the property name
            // "keyboardAnimation" to setKeyboardAnimation and calls it with values from 0 to 1
            // over 750 ms.
            if (keyboardAnimator == null) {
                keyboardAnimator = ObjectAnimator.ofFloat(KeyboardView.this,
                        "keyboardAnimation", 0.0f, 1.0f).setDuration(750);
            }
            // Cancelling a running animation before starting it again makes it restart from 0
            // instead of continuing. With a CustomTheme this block is skipped, and keyAlpha and
            // translateY keep their current values.
            if (keyboardAnimator.isRunning()) {
                keyboardAnimator.cancel();
            }
            keyboardAnimator.start();
        }
    }

    public void setKeyboardAnimation(float delta) {
        // Maps animation progress to opacity and offset. For example, delta 0.5 with baseOffset
        // 60px (20dp at 3x density) gives keyAlpha 127 and translateY 30. At delta 1 the keyboard
        // is fully opaque and not shifted.
        keyAlpha = (int) (0xff * delta);
        translateY = (int) (baseOffset - baseOffset * delta);
        // Only the final copy in onDraw uses these values, so the cached bitmap is not repainted
        // on each animation frame.
        postInvalidate();
    }

    /**
     * Scans every key of every row and returns the one with the smallest value from
     * distanceSquared for the point, with coordinates cut to int. Because the comparison is
     * strict, a tie keeps the key found first. It returns null when the layout has no eligible
     * keys.
     */
    public Key findKeyAt(FloatPoint point) {
        int closestDistance = Integer.MAX_VALUE;
        Key closestKey = null;
        for (int row = 0; row < layout.getRowCount(); row++) {
            List<Key> keys = layout.getRow(row);
            for (int keyId = 0; keyId < keys.size(); keyId++) {
                Key key = keys.get(keyId);
                // key types 4 and 3 are never drawn or hit
                if (key.getKeyType() == 4) {
                    continue;
                }
                if (key.getKeyType() == 3) {
                    continue;
                }
                int distance = key.distanceSquared((int) point.getX(), (int) point.getY());
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestKey = key;
                }
            }
        }
        return closestKey;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (null != layout) {
            setMeasuredDimension(layout.getWidth(), layout.getHeight());
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    public void setScale(float scale) {
        // The new scale only reaches the cached bitmap on the next buffer repaint, which onDraw
        // does only when dirty, dirtyKeys or a missing bitmap calls for it.
        this.scale = scale;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (layout != null) {
            // The buffer is repainted only when something changed; otherwise the cached bitmap is
            // copied as it is.
            if (dirty || !dirtyKeys.isEmpty() || cacheBitmap == null) {
                // A newly created bitmap holds no pixels, so a full repaint is forced and the
                // buffer canvas is rebound to the new bitmap.
                if (ensureBuffer()) {
                    dirty = true;
                    bufferCanvas.setBitmap(cacheBitmap);
                }
                // Keys are painted fully opaque into the buffer, so the animation alpha is applied
                // exactly once, when the buffer is copied.
                paint.setAlpha(0xff);
                if (scale == 1.0f) {
                    drawAllKeys(bufferCanvas);
                } else {
                    drawAllKeysScaled(bufferCanvas, scale);
                }
            }

            // save and restore keep the animation offset from moving the overlay drawn below.
            paint.setAlpha(keyAlpha);
            canvas.save();
            canvas.translate(0, translateY);
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
            canvas.restore();

            if (null != overlayState && null != overlayDrawer) {
                // The trail is drawn into a separate layer that is blended onto the view through
                // layerPaint when restore is called.
                canvas.saveLayer(null, layerPaint, Canvas.ALL_SAVE_FLAG);
                overlayDrawer.drawTrail(canvas, overlayState);
                canvas.restore();
                overlayState = null; // clear after one-time use
            }
        }
    }

    /**
     * Repaints the buffer at natural size, either in full or only for the keys queued in
     * dirtyKeys.
     */
    private void drawAllKeys(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        // Label drawing reads the theme's font attribute, so a missing one is first recorded as a
        // non-fatal with the theme name and the kind of context that holds the view.
        if (ThemeManager.getInstance().getTheme(getContext()).getFontAttribute() == null) {
            SystemUtils.recordNonFatal(ThemeManager.getInstance().getTheme(getContext()).getName());
            SystemUtils.recordNonFatal((getContext() instanceof Activity ? "activity" : "service"));
        }
        // A partial update needs no full repaint pending and at least one queued key. For example,
        // after a full draw, a single invalidateKey call leaves dirty false and one key queued, so
        // only that key is redrawn.
        final boolean partialUpdate = !dirty && !dirtyKeys.isEmpty();
        final boolean hardwareAccelerated = canvas.isHardwareAccelerated();
        // Hardware-accelerated canvases always take the full path: the whole view is cleared and
        // every key is redrawn.
        if (!partialUpdate || hardwareAccelerated) {
            keyClipRegion.set(0, 0, width, height);
        } else {
            keyClipRegion.setEmpty();
            for (Key key : dirtyKeys) {
                int keyX = key.getX();
                int keyY = key.getY();
                tempRect.set(keyX, keyY, keyX + key.getWidth(), keyY
                        + key.getHeight());
                keyClipRegion.union(tempRect);
            }
        }
        if (!hardwareAccelerated) {
            // Clipping is applied only on software canvases. REPLACE drops any clip left from an
            // earlier repaint, so a narrower old region does not carry over.
            canvas.clipRegion(keyClipRegion, Region.Op.REPLACE);
        }
        // Clears only the clipped area to transparent. On a partial update the pixels of other
        // keys stay in the buffer untouched.
        canvas.drawColor(0x000000, PorterDuff.Mode.CLEAR);
        if (!partialUpdate || hardwareAccelerated) {
            for (int row = 0; row < layout.getRowCount(); row++) {
                List<Key> keys = layout.getRow(row);
                for (int keyId = 0; keyId < keys.size(); keyId++) {
                    Key key = keys.get(keyId);
                    drawKey(canvas, key);
                }
            }
        } else {
            for (Key key : dirtyKeys) {
                drawKey(canvas, key);
            }
        }
        // The buffer now matches the layout, so the pending state is reset.
        dirtyKeys.clear();
        dirty = false;
    }

    private void drawKey(Canvas canvas, Key key) {
        if (key.getKeyType() == 4) {
            return;
        }
        if (key.getKeyType() == 3) {
            return;
        }
        // Moves into key-local coordinates so background, label and icon all draw from (0,0).
        // Moving back afterwards keeps the origin right for the next key; without it the offsets
        // would add up. The icon is drawn last, on top of the label.
        canvas.translate(key.getX(), key.getY());
        drawKeyBackground(canvas, key);
        drawKeyLabel(canvas, key, paint);
        drawKeyIcon(canvas, key);
        canvas.translate(-key.getX(), -key.getY());
    }

    /**
     * Does the same steps as drawAllKeys but draws each key through drawKeyScaled. The clip region
     * still uses unscaled key bounds, because scaling changes only sizes inside each key.
     */
    private void drawAllKeysScaled(Canvas canvas, float scale) {
        final int width = getWidth();
        final int height = getHeight();
        if (ThemeManager.getInstance().getTheme(getContext()).getFontAttribute() == null) {
            SystemUtils.recordNonFatal(ThemeManager.getInstance().getTheme(getContext()).getName());
            SystemUtils.recordNonFatal((getContext() instanceof Activity ? "activity" : "service"));
        }
        final boolean partialUpdate = !dirty && !dirtyKeys.isEmpty();
        final boolean hardwareAccelerated = canvas.isHardwareAccelerated();
        if (!partialUpdate || hardwareAccelerated) {
            keyClipRegion.set(0, 0, width, height);
        } else {
            keyClipRegion.setEmpty();
            for (Key key : dirtyKeys) {
                int keyX = key.getX();
                int keyY = key.getY();
                tempRect.set(keyX, keyY, keyX + key.getWidth(), keyY
                        + key.getHeight());
                keyClipRegion.union(tempRect);
            }
        }
        if (!hardwareAccelerated) {
            canvas.clipRegion(keyClipRegion, Region.Op.REPLACE);
        }
        canvas.drawColor(0x000000, PorterDuff.Mode.CLEAR);
        if (!partialUpdate || hardwareAccelerated) {
            for (int row = 0; row < layout.getRowCount(); row++) {
                List<Key> keys = layout.getRow(row);
                for (int keyId = 0; keyId < keys.size(); keyId++) {
                    Key key = keys.get(keyId);
                    drawKeyScaled(canvas, key, scale);
                }
            }
        } else {
            for (Key key : dirtyKeys) {
                drawKeyScaled(canvas, key, scale);
            }
        }
        dirtyKeys.clear();
        dirty = false;
    }

    private void drawKeyScaled(Canvas canvas, Key key, float scale) {
        if (key.getKeyType() == 4) {
            return;
        }
        if (key.getKeyType() == 3) {
            return;
        }
        // Position is not scaled; only the parts drawn inside the key receive the scale.
        canvas.translate(key.getX(), key.getY());
        drawKeyBackgroundScaled(canvas, key, scale);
        drawKeyLabelScaled(canvas, key, paint, scale);
        drawKeyIconScaled(canvas, key, scale);
        canvas.translate(-key.getX(), -key.getY());
    }

    private void drawKeyBackground(Canvas canvas, Key key) {
        // The theme chooses the drawable from the key and its pressed state, and it is stretched
        // over the full key bounds. A null drawable draws nothing.
        Drawable background = ThemeManager.getInstance().getTheme(getContext()).getBackground(key,
                keyStateProvider.isKeyPressed(key));
        if (null != background) {
            background.setBounds(0, 0, key.getWidth(), key.getHeight());
            background.draw(canvas);
        }
    }

    private void drawKeyBackgroundScaled(Canvas canvas, Key key, float scale) {
        // The scale goes to the theme, but the bounds stay at the full unscaled key size.
        Drawable background = ThemeManager.getInstance().getTheme(getContext()).getBackground(key,
                keyStateProvider.isKeyPressed(key), scale);
        if (null != background) {
            background.setBounds(0, 0, key.getWidth(), key.getHeight());
            background.draw(canvas);
        }
    }

    /**
     * Follows the same steps as drawKeyLabel with every text size multiplied by scale. Unlike
     * drawKeyLabel, it has no special-action marker step.
     */
    private void drawKeyLabelScaled(Canvas canvas, Key key, Paint paint, float scale) {
        ThemeTextStyle textAttribute = ThemeManager.getInstance().getTheme(getContext())
                .getFontAttribute();
        boolean pressed = keyStateProvider.isKeyPressed(key);
        paint.setColor(pressed ? textAttribute.getPressedTextColor() : textAttribute.getTextColor());
        // Symbol, number and phone layouts use the default typeface. The non-short-circuit |
        // evaluates all three layout checks.
        paint.setTypeface(
                layout.isSymbolLayout() | layout.isNumberLayout() | layout.isPhoneLayout() ? Typeface.DEFAULT : textAttribute.getTypeface());
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        String label = key.getHint().toString();
        if (key.getAction() == 8) {
            // language display
            label = LanguageManager.getInstance().getCurrentLanguage().getShortName().split("-")[0].toUpperCase();
        }
        if (keyStateProvider.getShiftState() != 0 && key.getKeyType() != 2) {
            label = label.toUpperCase();
        }
        if (label.length() == 1) {
            paint.setTextSize(textAttribute.getTextSize() * scale);
        } else {
            paint.setTextSize(textAttribute.getCompactTextSize() * scale);
        }
        // Centers the label in the key. Subtracting half of descent plus ascent moves the baseline
        // so the glyph box is centered vertically.
        canvas.drawText(label, key.getWidth() / 2
                + textAttribute.getFontOffsetX(), key.getHeight() / 2 + textAttribute.getFontOffsetY()
                - (paint.descent() + paint.ascent()) / 2, paint);

        // The secondary label is drawn only for keys that have a long-press label and are
        // repeatable, the comma key, or when the subtitle setting is on.
        if (key.getLongPressLabel() != null && (key.isRepeatable() || key.isCommaKey() || UserSettings.getInstance().isKeySubTitle())) {
            CharSequence slabel = key.getLongPressLabel();
            label = slabel.toString();
            Typeface commonTF = paint.getTypeface();
            paint.setTypeface(iconTypeface);

            if (key.getAction() == 5) {
                if (FancyKeyboardService.getInstance() != null && !FancyKeyboardService.getInstance().isVoiceInstalled()) {
                    return;
                }
                // Voice icon, drawn at half text size times scale in the upper right area of the
                // key.
                paint.setTextSize(textAttribute.getHalfTextSize() * scale);
                String vricon = "";
                switch (key.getAction()) {
                    case 5:
                        vricon = "\ue901";
                        break;
                    default:
                        break;
                }
                if (key.getAction() == 5) {
                    canvas.drawText(vricon, key.getWidth() * 7f / 8 + textAttribute.getFontOffsetX() / 2, key.getHeight() * 1f / 4 + (paint.getTextSize() - paint.descent() + textAttribute.getFontOffsetY()) / 2, paint);
                } else {
                    canvas.drawText(vricon, key.getWidth() * 3f / 4 + textAttribute.getFontOffsetX() / 2, key.getHeight() * 1f / 4 + (paint.getTextSize() - paint.descent() + textAttribute.getFontOffsetY()) / 2, paint);
                }

                paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            }
            // The comma-key glyph depends on the auto-correction setting and is skipped for
            // Korean.
            if (key.isCommaKey() && !LanguageManager.getInstance().getCurrentLanguage().isKorean()) {
                paint.setTextSize(textAttribute.getHalfTextSize() * scale);
                String vricon = UserSettings.getInstance().isAutoCorrection() ? "\ue989" : "\ue9b8";
                canvas.drawText(vricon, key.getWidth() * 3f / 4 + textAttribute.getFontOffsetX() / 2, key.getHeight() * 1f / 4 + textAttribute.getFontOffsetY() / 2 - (paint.descent() + paint.ascent()) / 2, paint);
                paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            }
            paint.setTypeface(Typeface.DEFAULT);
            if (label.length() > 0) {
                // The long-press label is drawn at half text size times scale, centered at three
                // quarters of the width and one quarter of the height.
                paint.setTextSize(textAttribute.getHalfTextSize() * scale);
                paint.setColor(pressed ? textAttribute.getPressedTextShadowColor()
                        : textAttribute.getTextShadowColor());
                float xPosition = key.getWidth() * 0.75f + textAttribute.getFontOffsetX() / 2;
                float yPosition = key.getHeight() * 0.25f;

                canvas.drawText(label, xPosition, yPosition + textAttribute.getFontOffsetY()
                        / 2 - (paint.descent() + paint.ascent()) / 2, paint);
            }

            paint.setTypeface(commonTF);
        }
    }

    /**
     * Draws the main label centered in the key and, for some keys, small icon glyphs and the
     * long-press label in the upper right area. Every setting it needs is written to the shared
     * paint at the start, so nothing left over from the previous key affects this one.
     */
    private void drawKeyLabel(Canvas canvas, Key key, Paint paint) {
        ThemeTextStyle textAttribute = ThemeManager.getInstance().getTheme(getContext())
                .getFontAttribute();
        boolean pressed = keyStateProvider.isKeyPressed(key);
        paint.setColor(pressed ? textAttribute.getPressedTextColor() : textAttribute.getTextColor());
        paint.setTypeface(
                layout.isSymbolLayout() | layout.isNumberLayout() | layout.isPhoneLayout() ? Typeface.DEFAULT : textAttribute.getTypeface());
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        String label = key.getHint().toString();
        // For example, a short name of "en-US" is split at "-" and upper-cased to "EN".
        if (key.getAction() == 8) {
            // language display
            label = LanguageManager.getInstance().getCurrentLanguage().getShortName().split("-")[0].toUpperCase();
        }
        // Any non-zero shift state upper-cases the label, except for keys of type 2.
        if (keyStateProvider.getShiftState() != 0 && key.getKeyType() != 2) {
            label = label.toUpperCase();
        }
        // A one-character label such as "a" uses the full text size; longer labels such as "EN"
        // use the compact size.
        if (label.length() == 1) {
            paint.setTextSize(textAttribute.getTextSize());
        } else {
            paint.setTextSize(textAttribute.getCompactTextSize());
        }
        // Glyphs are centered horizontally by the CENTER alignment. For example, with ascent -30
        // and descent 8, the baseline sits 11px below the key's middle, which centers the glyph
        // box.
        canvas.drawText(label, key.getWidth() / 2
                + textAttribute.getFontOffsetX(), key.getHeight() / 2 + textAttribute.getFontOffsetY()
                - (paint.descent() + paint.ascent()) / 2, paint);

        // Runs only for keys with a long-press label that are repeatable, the comma key, or when
        // the subtitle setting is on. The current typeface is saved here so it can be restored
        // after the icon-font glyphs.
        if (key.getLongPressLabel() != null && (key.isRepeatable() || key.isCommaKey() || UserSettings.getInstance().isKeySubTitle())) {
            CharSequence slabel = key.getLongPressLabel();
            label = slabel.toString();
            Typeface commonTF = paint.getTypeface();
            paint.setTypeface(iconTypeface);

            if (key.getAction() == 5) {
                // When the service is running and reports no voice input installed, the method
                // returns at once and the rest of this key's secondary drawing is skipped. The
                // paint typeface is set again at the start of the next label call.
                if (FancyKeyboardService.getInstance() != null && !FancyKeyboardService.getInstance().isVoiceInstalled()) {
                    return;
                }
                paint.setTextSize(textAttribute.getHalfTextSize());
                String vricon = "";
                switch (key.getAction()) {
                    case 5:
                        vricon = "\ue901";
                        break;
                    default:
                        break;
                }
                // Places the voice glyph at seven eighths of the key width. For a key 80px wide
                // with no offsets, x is 70 and the baseline is at 25 plus half of text size minus
                // descent.
                if (key.getAction() == 5) {
                    canvas.drawText(vricon, key.getWidth() * 7f / 8 + textAttribute.getFontOffsetX() / 2, key.getHeight() * 1f / 4 + (paint.getTextSize() - paint.descent() + textAttribute.getFontOffsetY()) / 2, paint);
                } else {
                    canvas.drawText(vricon, key.getWidth() * 3f / 4 + textAttribute.getFontOffsetX() / 2, key.getHeight() * 1f / 4 + (paint.getTextSize() - paint.descent() + textAttribute.getFontOffsetY()) / 2, paint);
                }

                // Clears any shadow layer on the shared paint so it does not carry over to later
                // text.
                paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            }
            // For languages other than Korean, the comma key shows one of two glyphs depending on
            // the auto-correction setting, centered at three quarters of the width and one quarter
            // of the height.
            if (key.isCommaKey() && !LanguageManager.getInstance().getCurrentLanguage().isKorean()) {
                paint.setTextSize(textAttribute.getHalfTextSize());
                String vricon = UserSettings.getInstance().isAutoCorrection() ? "\ue989" : "\ue9b8";
                canvas.drawText(vricon, key.getWidth() * 3f / 4 + textAttribute.getFontOffsetX() / 2, key.getHeight() * 1f / 4 + textAttribute.getFontOffsetY() / 2 - (paint.descent() + paint.ascent()) / 2, paint);
                paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            }
            // The special-action marker is shown only while the service reports its keyboard panel
            // open. It uses three quarters of the half text size and is placed at 0.82 of the
            // width and 0.2 of the height.
            if (key.isSpecialAction() && FancyKeyboardService.getInstance() != null && FancyKeyboardService.getInstance().isKeyboardPanelShowing()) {
                paint.setTextSize(textAttribute.getHalfTextSize() * 3 / 4);
                String vricon = "\ue9bb";
                canvas.drawText(vricon, key.getWidth() * 1.64f / 2 + textAttribute.getFontOffsetX() / 2, key.getHeight() * 0.4f / 2 + textAttribute.getFontOffsetY() / 2 - (paint.descent() + paint.ascent()) / 2, paint);
                paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            }
            // The long-press text itself uses the default typeface and the theme's text-shadow
            // colors. For a key of 80x100 with no offsets it is centered at (60, 25).
            paint.setTypeface(Typeface.DEFAULT);
            if (label.length() > 0) {
                paint.setTextSize(textAttribute.getHalfTextSize());
                paint.setColor(pressed ? textAttribute.getPressedTextShadowColor()
                        : textAttribute.getTextShadowColor());
                float xPosition = key.getWidth() * 0.75f + textAttribute.getFontOffsetX() / 2;
                float yPosition = key.getHeight() * 0.25f;

                canvas.drawText(label, xPosition, yPosition + textAttribute.getFontOffsetY()
                        / 2 - (paint.descent() + paint.ascent()) / 2, paint);
            }

            // Restores the typeface saved before the icon-font glyphs were drawn.
            paint.setTypeface(commonTF);
        }
    }

    /**
     * Picks a theme icon by key action, using the pressed variant where one exists, and centers it
     * in the key. Actions without a case get no icon.
     */
    private void drawKeyIcon(Canvas canvas, Key key) {
        Drawable icon = null;
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        switch (key.getAction()) {
            case 1:
                // Shift states 0, 1 and 2 map to three capslock images. Any other state leaves
                // icon null, so nothing is drawn.
                switch (keyStateProvider.getShiftState()) {
                    case 0:
                        icon = theme.getIcon("kb_btnimage_capslock");
                        break;
                    case 1:
                        icon = theme.getIcon("kb_btnimage_capslock_pressed");
                        break;
                    case 2:
                        icon = theme.getIcon("kb_btnimage_capslocktap");
                        break;
                }
                break;
            case 2:
                if (keyStateProvider.isKeyPressed(key)) {
                    icon = theme.getIcon("kb_btnimage_delete_pressed");
                } else {
                    icon = theme.getIcon("kb_btnimage_delete");
                }
                break;
            case 4:
                // When the view lives in an Activity, the enter key always shows the enter image.
                // Otherwise the service's current IME action chooses go, search or enter.
                if (getContext() instanceof Activity) {
                    if (keyStateProvider.isKeyPressed(key)) {
                        icon = theme.getIcon("kb_btnimage_enter_pressed");
                    } else {
                        icon = theme.getIcon("kb_btnimage_enter");
                    }
                } else {
                    switch (FancyKeyboardService.getInstance().getImeAction()) {
                        case EditorInfo.IME_ACTION_GO:
                        case EditorInfo.IME_ACTION_NEXT:
                            if (keyStateProvider.isKeyPressed(key)) {
                                icon = theme.getIcon("kb_btnimage_goto_pressed");
                            } else {
                                icon = theme.getIcon("kb_btnimage_goto");
                            }
                            break;
                        case EditorInfo.IME_ACTION_SEARCH:
                            if (keyStateProvider.isKeyPressed(key)) {
                                icon = theme.getIcon("kb_btnimage_search_pressed");
                            } else {
                                icon = theme.getIcon("kb_btnimage_search");
                            }
                            break;
                        default:
                            if (keyStateProvider.isKeyPressed(key)) {
                                icon = theme.getIcon("kb_btnimage_enter_pressed");
                            } else {
                                icon = theme.getIcon("kb_btnimage_enter");
                            }
                    }
                }
                break;
            case 5:
                if (keyStateProvider.isKeyPressed(key)) {
                    icon = theme.getIcon("kb_btnimage_space_pressed");
                } else {
                    icon = theme.getIcon("kb_btnimage_space");
                }
                break;
            case 9:
                icon = theme.getIcon("kb_btnimage_capslock");
                break;
            default:
                icon = null;
        }

        if (null != icon) {
            // The icon box is the function-icon dimension, doubled for capslock or delete keys
            // whose theme marks their background transparent, then limited to the key size and
            // centered. For example, 24px on an 80x100 key gives a 24x24 box at (28, 38).
            int decrease = (int) getContext().getResources().getDimension(R.dimen.function_icon_size);
            if (isCapslockTransparent(key, theme) || isDeleteTransparent(key, theme)) {
                decrease = decrease * 2;
            }
            int height = Math.min(decrease, key.getHeight());
            int width = Math.min(decrease, key.getWidth());
            int x = (key.getWidth() - width) / 2;
            int y = (key.getHeight() - height) / 2;
            // Capslock and delete icons with a transparent background ignore the computed box and
            // cover the whole key.
            if (isCapslockTransparent(key, theme) || isDeleteTransparent(key, theme)) {
                icon.setBounds(0, 0, key.getWidth(), key.getHeight());
            } else {
                icon.setBounds(x, y, x + width, y + height);
            }
            icon.draw(canvas);
        }
    }

    /**
     * Chooses the same icon as drawKeyIcon, but sizes it with scale.
     */
    private void drawKeyIconScaled(Canvas canvas, Key key, float scale) {
        Drawable icon = null;
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        switch (key.getAction()) {
            case 1:
                switch (keyStateProvider.getShiftState()) {
                    case 0:
                        icon = theme.getIcon("kb_btnimage_capslock");
                        break;
                    case 1:
                        icon = theme.getIcon("kb_btnimage_capslock_pressed");
                        break;
                    case 2:
                        icon = theme.getIcon("kb_btnimage_capslocktap");
                        break;
                }
                break;
            case 2:
                if (keyStateProvider.isKeyPressed(key)) {
                    icon = theme.getIcon("kb_btnimage_delete_pressed");
                } else {
                    icon = theme.getIcon("kb_btnimage_delete");
                }
                break;
            case 4:
                if (getContext() instanceof Activity) {
                    if (keyStateProvider.isKeyPressed(key)) {
                        icon = theme.getIcon("kb_btnimage_enter_pressed");
                    } else {
                        icon = theme.getIcon("kb_btnimage_enter");
                    }
                } else {
                    switch (FancyKeyboardService.getInstance().getImeAction()) {
                        case EditorInfo.IME_ACTION_GO:
                        case EditorInfo.IME_ACTION_NEXT:
                            if (keyStateProvider.isKeyPressed(key)) {
                                icon = theme.getIcon("kb_btnimage_goto_pressed");
                            } else {
                                icon = theme.getIcon("kb_btnimage_goto");
                            }
                            break;
                        case EditorInfo.IME_ACTION_SEARCH:
                            if (keyStateProvider.isKeyPressed(key)) {
                                icon = theme.getIcon("kb_btnimage_search_pressed");
                            } else {
                                icon = theme.getIcon("kb_btnimage_search");
                            }
                            break;
                        default:
                            if (keyStateProvider.isKeyPressed(key)) {
                                icon = theme.getIcon("kb_btnimage_enter_pressed");
                            } else {
                                icon = theme.getIcon("kb_btnimage_enter");
                            }
                    }
                }
                break;
            case 5:
                if (keyStateProvider.isKeyPressed(key)) {
                    icon = theme.getIcon("kb_btnimage_space_pressed");
                } else {
                    icon = theme.getIcon("kb_btnimage_space");
                }
                break;
            case 9:
                icon = theme.getIcon("kb_btnimage_capslock");
                break;
            default:
                icon = null;
        }

        if (null != icon) {
            int decrease = (int) getContext().getResources().getDimension(R.dimen.function_icon_size);
            if (isCapslockTransparent(key, theme) || isDeleteTransparent(key, theme)) {
                decrease = decrease * 2;
            }
            int height = Math.min(decrease, key.getHeight());
            // The size is limited to the key before it is scaled, while centering still uses the
            // unscaled key size. For example, 24px at scale 0.5 on an 80x100 key gives a 12x12 box
            // at (34, 44).
            int width = (int) (Math.min(decrease, key.getWidth()) * scale);
            height = (int) (height * scale);
            int x = (key.getWidth() - width) / 2;
            int y = (key.getHeight() - height) / 2;
            if (isCapslockTransparent(key, theme) || isDeleteTransparent(key, theme)) {
                icon.setBounds(0, 0, key.getWidth(), key.getHeight());
            } else {
                icon.setBounds(x, y, x + width, y + height);
            }
            icon.draw(canvas);
        }
    }

    private boolean isDeleteTransparent(Key key, Theme theme) {
        // True only for the delete action when the theme enables the transparent delete background
        // option.
        return theme.getOption("kb_btn_delete_background_transparent") && key.getAction() == 2;
    }

    private boolean isCapslockTransparent(Key key, Theme theme) {
        // True only for the capslock action when the theme enables the transparent capslock
        // background option.
        return theme.getOption("kb_btn_capslock_background_transparent") && key.getAction() == 1;
    }

    /**
     * Returns true only when a new bitmap was created. A zero width or height creates nothing, and
     * an existing bitmap of the same size is kept, so callers can call it before every repaint.
     */
    private boolean ensureBuffer() {
        final int width = getWidth();
        final int height = getHeight();
        boolean needsInvalidate = false;
        if (width != 0 && height != 0 && (null == cacheBitmap || cacheBitmap.getWidth() != width
                || cacheBitmap.getHeight() != height)) {
            // The old bitmap is recycled before the new one is allocated, so both are never held
            // at once.
            releaseBitmap();
            try {
                cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                needsInvalidate = true;
            } catch (OutOfMemoryError e) {
                // Before rethrowing the OutOfMemoryError, it logs context kinds and heap figures
                // in MB as one string. For example, a service context with 100 MB used of 256
                // gives "0:1:100:256:156".
                boolean isActivity = getContext() instanceof Activity;
                boolean isService = getContext() instanceof FancyKeyboardService;
                Runtime rt = Runtime.getRuntime();
                long usedMemory = rt.totalMemory() - rt.freeMemory();
                long usedMemInMB = usedMemory / (1024 * 1024);
                long maxHeapSizeInMB = rt.maxMemory() / (1024 * 1024);
                long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;
                String info = String.format("%d:%d:%d:%d:%d",
                        (isActivity ? 1 : 0), (isService ? 1 : 0), usedMemInMB, maxHeapSizeInMB, availHeapSizeInMB);
                Crashlytics.logException(new RuntimeException(info));
                throw e;
            }
        }
        return needsInvalidate;
    }

    public void invalidateAll() {
        // Queued keys are dropped because the full repaint covers them.
        dirtyKeys.clear();
        dirty = true;
        invalidate();
    }

    public void invalidateKey(Key key) {
        // Skipped while a full repaint is pending, since that already covers the key, and for null
        // keys or keys not in the current layout.
        if (dirty || key == null || !layout.containsKey(key)) {
            return;
        }
        dirtyKeys.add(key);
        int keyLeft = key.getX();
        int keyTop = key.getY();
        // Only the key's rectangle is invalidated, so the next onDraw does a partial repaint of
        // the queued keys.
        invalidate(keyLeft, keyTop, keyLeft + key.getWidth(), keyTop + key.getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops theme callbacks and frees the bitmap. If the view is attached again, the next draw
        // creates a new bitmap and does a full repaint.
        ThemeManager.getInstance().removeListener(this);
        releaseBitmap();
    }

    private void releaseBitmap() {
        // The canvas is unbound from the bitmap and its matrix reset before the bitmap is
        // recycled, so the canvas keeps no reference to the recycled pixels.
        bufferCanvas.setBitmap(null);
        bufferCanvas.setMatrix(null);
        if (null != cacheBitmap) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }
}
