/*
 * Renders a keyboard button's look into an offscreen ARGB bitmap by drawing layers one after
 * another: fill, texture, inner shadow, drop shadow, outer glow, highlight, stroke, gradient, and
 * a darkening when pressed. Each layer is drawn on its own scratch bitmap of the same size and
 * then blended onto the result canvas. The constructor allocates the bitmaps and canvases, then
 * initPaints turns the ButtonBean's style values into paints and calls updatePaths, which derives
 * the button and stroke rectangles and their rounded paths from the current insets and corner
 * radius. setInsetPercent and setCornerLevel change that geometry and rebuild the paths. render
 * redraws every layer from scratch, returns the shared result bitmap and also builds a brightened
 * copy, which getBitmap hands back later without redrawing.
 */
package com.prilanor.fancykey.customization;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.util.ColorUtils;
import com.prilanor.fancykey.util.SystemUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Button drawer
 * <p/>
 */
public class ButtonDrawer {

    /**
     * Corner radii looked up by setCornerLevel: level 0 gives square corners, levels 1 to 3 give
     * 5, 10 and 16 dp.
     */
    private int[] cornerRadii = {0, SystemUtils.dpToPx(5), SystemUtils.dpToPx(10), SystemUtils.dpToPx(16)};
    private int width;
    private int height;
    /**
     * Base insets are the default gap between the bitmap edge and buttonRect (3.5 dp and 6 dp).
     * insetX and insetY hold the current gap, which setInsetPercent recomputes. The gap leaves
     * room for drop shadow and glow drawn outside the button.
     */
    private int baseInsetX;
    private int baseInsetY;
    private int insetX;
    private int insetY;
    private int cornerRadius;

    /**
     * offsetRect is scratch space written by the inner shadow and highlight passes and read again
     * by the gradient pass, so its value depends on which passes ran earlier in the same render.
     */
    private RectF buttonRect = new RectF();
    private RectF offsetRect = new RectF();
    private RectF strokeRect = new RectF();
    private Path buttonPath = new Path();
    private Path strokePath = new Path();

    /**
     * resultBitmap is the same object on every render and is overwritten each time, so any caller
     * still holding it sees it change. highlightedBitmap is a new copy after each render.
     */
    private Bitmap resultBitmap;
    private Bitmap highlightedBitmap;
    /**
     * layerBitmap is shared by the fill, inner shadow, stroke, gradient and pressed passes. The
     * fill, stroke and pressed passes clear it first; the inner shadow and gradient passes draw
     * over whatever it already holds.
     */
    private Bitmap layerBitmap;
    private Bitmap innerShadowBitmap;
    private Bitmap dropShadowBitmap;
    private Bitmap highlightBitmap;
    private Bitmap gradientBitmap;
    private Bitmap outerGlowBitmap;

    private Canvas resultCanvas;
    private Canvas layerCanvas;
    private Canvas innerShadowCanvas;
    private Canvas dropShadowCanvas;
    private Canvas highlightCanvas;
    private Canvas gradientCanvas;
    private Canvas outerGlowCanvas;

    /**
     * Decoded once at construction from the texture1 asset. It stays null if the asset can't be
     * opened or decoded, and render then skips the texture pass.
     */
    private Bitmap textureBitmap;

    private ButtonBean button;
    private int fillColor;
    private int fillAlpha;
    private int strokeColor;
    private int strokeWidth;
    private int strokeAlpha;
    private int innerShadowColor;
    private int innerShadowOffset;
    private int innerShadowAlpha;
    private int innerShadowBlurRadius;
    private int dropShadowColor;
    private int dropShadowOffset;
    private int dropShadowAlpha;
    private int dropShadowBlurRadius;
    private int innerGlowColor;
    private int innerGlowOffset;
    private int innerGlowAlpha;
    private int innerGlowBlurRadius;
    private int outerGlowColor;
    private int outerGlowOffset;
    private int outerGlowAlpha;
    private int outerGlowBlurRadius;
    private int gradientColor;
    private int gradientAlpha;
    private int highlightColor;
    private int highlightOffset;
    private int highlightAlpha;
    private int highlightBlurRadius;
    private String texture1;
    private int texture1Alpha;
    private String texture2;
    private int texture2Alpha;

    private Paint clearPaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint gradientPaint;
    private Paint dropShadowPaint;
    private Paint innerShadowBlurPaint;
    private Paint innerShadowPaint;
    private Paint outerGlowPaint;
    private Paint innerGlowPaint;
    private Paint innerGlowBlurPaint;
    private Paint multiplyPaint;
    private Paint lightenPaint;
    private Paint overlayPaint;
    private Paint highlightPaint;
    private Paint highlightBlurPaint;
    private Paint texturePaint;
    private Paint pressedOverlayPaint;
    private Paint highlightOverlayPaint;

    /**
     * The bean is assigned first because allocateBitmaps reads it. initPaints runs last because
     * updatePaths needs width, height, the insets and the corner radius already set.
     * Bitmap.createBitmap throws if w or h is not positive.
     */
    public ButtonDrawer(ButtonBean button, int w, int h) {
        this.button = button;
        allocateBitmaps(w, h);
        createCanvases();
        this.width = w;
        this.height = h;
        this.baseInsetX = SystemUtils.dpToPx(3.5f);
        this.baseInsetY = SystemUtils.dpToPx(6);
        this.insetX = baseInsetX;
        this.insetY = baseInsetY;
        // The default corner level is 1.
        this.cornerRadius = cornerRadii[1];
        initPaints();
    }

    /**
     * allocate memory
     */
    private void allocateBitmaps(int w, int h) {
        // All layers match the view size, so each one can be composited at (0,0) and stay aligned
        // with the others.
        this.resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.layerBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.innerShadowBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.dropShadowBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.highlightBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.gradientBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.outerGlowBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The texture is loaded from app assets as the texture name plus ".png". Any failure is
        // printed and swallowed, which leaves textureBitmap null.
        if (button.hasTexture1()) {
            InputStream inputStream = null;
            try {
                inputStream = FancyKeyApplication.getAppContext().getAssets().open(button.getTexture1() + ".png");
                textureBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, so it is released whether or not decoding
                // succeeded.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Each canvas draws into its matching bitmap, so this has to run after allocateBitmaps.
     */
    private void createCanvases() {
        this.resultCanvas = new Canvas(this.resultBitmap);
        this.layerCanvas = new Canvas(this.layerBitmap);
        this.innerShadowCanvas = new Canvas(this.innerShadowBitmap);
        this.dropShadowCanvas = new Canvas(this.dropShadowBitmap);
        this.highlightCanvas = new Canvas(this.highlightBitmap);
        this.gradientCanvas = new Canvas(this.gradientBitmap);
        this.outerGlowCanvas = new Canvas(this.outerGlowBitmap);
    }

    /**
     * Public, so it can be called again to reread the bean: it rebuilds every paint and path.
     * Fractional alphas are scaled to 0..255 and truncated, so 0.5 gives 127. Sizes come from the
     * portrait value through Number, so both integer and floating stored values are accepted.
     */
    public void initPaints() {
        float density = FancyKeyApplication.getAppContext().getResources().getDisplayMetrics().density;
        this.fillColor = ColorUtils.parseColor(button.getBaseFillColor());
        this.fillAlpha = (int) (255 * button.getBaseHueForFillColor());
        this.strokeWidth = ((Number) button.getStrokeWidth().getPortrait()).intValue();
        this.strokeColor = ColorUtils.parseColor(button.getBaseStrokeColor());
        this.strokeAlpha = (int) (255 * button.getBaseHueForStrokeColor());
        this.innerShadowColor = ColorUtils.parseColor(button.getInnerShadowColor());
        this.innerShadowAlpha = (int) (255 * button.getInnerShadowAlpha());
        this.innerShadowOffset = ((Number) button.getInnerShadowOffset().getPortrait()).intValue();
        this.innerShadowBlurRadius = ((Number) button.getInnerShadowBlurRadius().getPortrait()).intValue();
        this.dropShadowColor = ColorUtils.parseColor(button.getDropShadowColor());
        this.dropShadowAlpha = (int) (255 * button.getDropShadowAlpha());
        this.dropShadowOffset = ((Number) button.getDropShadowOffset().getPortrait()).intValue();
        this.dropShadowBlurRadius = ((Number) button.getDropShadowBlurRadius().getPortrait()).intValue();
        this.innerGlowColor = ColorUtils.parseColor(button.getInnerGlowColor());
        this.innerGlowOffset = ((Number) button.getInnerGlowOffset().getPortrait()).intValue();
        this.innerGlowAlpha = (int) (255 * button.getInnerGlowAlpha());
        this.innerGlowBlurRadius = ((Number) button.getInnerGlowBlurRadius().getPortrait()).intValue();
        this.outerGlowColor = ColorUtils.parseColor(button.getOutterGlowColor());
        this.outerGlowOffset = ((Number) button.getOutterGlowOffset().getPortrait()).intValue();
        this.outerGlowAlpha = (int) (255 * button.getOutterGlowAlpha());
        this.outerGlowBlurRadius = ((Number) button.getOutterGlowBlurRadius().getPortrait()).intValue();
        this.gradientColor = ColorUtils.parseColor(button.getGradientColor());
        this.gradientAlpha = (int) (255 * button.getGradientAlpha());
        this.highlightColor = ColorUtils.parseColor(button.getHighlightColor());
        this.highlightOffset = ((Number) button.getHighlightOffset().getPortrait()).intValue();
        this.highlightAlpha = (int) (255 * button.getHighlightAlpha());
        this.highlightBlurRadius = ((Number) button.getHighlightBlurRadius().getPortrait()).intValue();
        this.texture1 = button.getTexture1();
        this.texture1Alpha = (int) (255 * button.getTexture1Alpha());
        this.texture2 = button.getTexture2();
        this.texture2Alpha = (int) (255 * button.getTexture2Alpha());
        // On the first call gradientPaint is still null, so updatePaths skips the shader. The
        // shader is set further down, after the paint is created.
        updatePaths();

        this.clearPaint = new Paint();
        this.clearPaint.setAntiAlias(true);
        // With drawPaint, the CLEAR mode wipes a whole bitmap to transparent. Every pass uses it
        // to start from an empty bitmap.
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(this.fillColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // The alpha is set after the color because setColor also replaces the alpha with the
        // color's own. In the other order fillAlpha would be lost.
        this.fillPaint.setAlpha(this.fillAlpha);

        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setColor(this.strokeColor);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setAlpha(this.strokeAlpha);

        this.innerShadowPaint = new Paint();
        this.innerShadowPaint.setColor(this.innerShadowColor);
        this.innerShadowPaint.setStyle(Paint.Style.FILL);
        this.innerShadowPaint.setAlpha(this.innerShadowAlpha);
        this.innerShadowPaint.setAntiAlias(true);
        // Drawing the same rect again with DST_OUT and a blur mask erases the middle of the solid
        // shape, leaving only a soft rim at its edges. The blur radius is in dp and scaled by
        // density, so 4 at density 2.0 becomes 8 px.
        this.innerShadowBlurPaint = new Paint();
        this.innerShadowBlurPaint.setStyle(Paint.Style.FILL);
        this.innerShadowBlurPaint.setAntiAlias(true);
        this.innerShadowBlurPaint.setColor(this.innerShadowColor);
        this.innerShadowBlurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.innerShadowBlurPaint.setMaskFilter(new BlurMaskFilter(this.innerShadowBlurRadius * density, BlurMaskFilter.Blur.NORMAL));

        this.dropShadowPaint = new Paint();
        this.dropShadowPaint.setAntiAlias(true);
        this.dropShadowPaint.setStyle(Paint.Style.FILL);
        // The shadow layer takes the blur radius and vertical offset as given, with no density
        // scaling. The shape itself is later clipped away in render, so only the shadow shows.
        this.dropShadowPaint.setShadowLayer(this.dropShadowBlurRadius, 0.0f, this.dropShadowOffset, this.dropShadowColor);
        this.dropShadowPaint.setAlpha(this.dropShadowAlpha);

        // Used to multiply the inner shadow rim onto the layer, which darkens the layer's existing
        // content where the rim lies.
        this.multiplyPaint = new Paint();
        this.multiplyPaint.setAntiAlias(true);
        this.multiplyPaint.setColor(this.dropShadowColor);
        this.multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        this.lightenPaint = new Paint();
        // -16777216 is opaque black (0xFF000000). For bitmap drawing only its full alpha matters,
        // so the source bitmap is blended at full strength.
        this.lightenPaint.setColor(-16777216);
        this.lightenPaint.setAntiAlias(true);
        this.lightenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

        this.overlayPaint = new Paint();
        this.overlayPaint.setColor(-16777216);
        this.overlayPaint.setAntiAlias(true);
        this.overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

        this.gradientPaint = new Paint();
        this.gradientPaint.setStyle(Paint.Style.FILL);
        this.gradientPaint.setAntiAlias(true);
        this.gradientPaint.setAlpha(this.gradientAlpha);
        // Runs from fully transparent (color 0) at the top of buttonRect to gradientColor at its
        // bottom. The shader is built from buttonRect as it stands here, and updatePaths rebuilds
        // it when the rect changes.
        LinearGradient linearGradient = new LinearGradient(0.0f, buttonRect.top, 0.0f, buttonRect.bottom, 0, this.gradientColor,
                Shader.TileMode.CLAMP);
        this.gradientPaint.setShader(linearGradient);

        // Built the same way as the drop shadow paint, with the outer glow's own color, offset,
        // blur and alpha.
        this.outerGlowPaint = new Paint();
        this.outerGlowPaint.setStyle(Paint.Style.FILL);
        this.outerGlowPaint.setAntiAlias(true);
        this.outerGlowPaint.setShadowLayer(this.outerGlowBlurRadius, 0.0f, this.outerGlowOffset, this.outerGlowColor);
        this.outerGlowPaint.setAlpha(this.outerGlowAlpha);

        this.innerGlowPaint = new Paint();
        this.innerGlowPaint.setAntiAlias(true);
        this.innerGlowPaint.setColor(this.innerGlowColor);
        this.innerGlowPaint.setStyle(Paint.Style.FILL);
        this.innerGlowPaint.setAlpha(this.innerGlowAlpha);

        this.innerGlowBlurPaint = new Paint();
        this.innerGlowBlurPaint.setAntiAlias(true);
        this.innerGlowBlurPaint.setStyle(Paint.Style.FILL);
        this.innerGlowBlurPaint.setColor(this.innerGlowColor);
        this.innerGlowBlurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.innerGlowBlurPaint.setMaskFilter(new BlurMaskFilter(this.innerGlowBlurRadius * density, BlurMaskFilter.Blur.NORMAL));

        this.highlightPaint = new Paint();
        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setColor(this.highlightColor);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setAlpha(this.highlightAlpha);

        this.highlightBlurPaint = new Paint();
        this.highlightBlurPaint.setStyle(Paint.Style.FILL);
        this.highlightBlurPaint.setAntiAlias(true);
        this.highlightBlurPaint.setColor(this.highlightColor);
        this.highlightBlurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.highlightBlurPaint.setMaskFilter(new BlurMaskFilter(this.highlightBlurRadius * density, BlurMaskFilter.Blur.NORMAL));

        // Only texture1Alpha is applied to the texture.
        this.texturePaint = new Paint();
        this.texturePaint.setAntiAlias(true);
        this.texturePaint.setStyle(Paint.Style.FILL);
        this.texturePaint.setAlpha(this.texture1Alpha);

        // Starts as a copy of fillPaint, then becomes black at alpha 30 (about 12%). It dims the
        // button face while the key is pressed.
        this.pressedOverlayPaint = new Paint(fillPaint);
        this.pressedOverlayPaint.setColor(-16777216);
        this.pressedOverlayPaint.setAntiAlias(true);
        this.pressedOverlayPaint.setStyle(Paint.Style.FILL);
        this.pressedOverlayPaint.setAlpha(30);

        // White at alpha 100, about 39% opacity, laid over the copy that createHighlightedBitmap
        // makes.
        this.highlightOverlayPaint = new Paint(fillPaint);
        this.highlightOverlayPaint.setColor(-1);
        this.highlightOverlayPaint.setAntiAlias(true);
        this.highlightOverlayPaint.setStyle(Paint.Style.FILL);
        this.highlightOverlayPaint.setAlpha(100);
    }

    /**
     * Example: width 200, height 100, insets 7 and 12 give buttonRect (7,12,193,88). With
     * strokeWidth 6, strokeRect grows by 2 on every side to (5,10,195,90). The stroke is centred
     * on that outline, so it covers 3 px on each side of it.
     */
    public void updatePaths() {
        this.buttonRect.set((float) this.insetX, (float) this.insetY, (float) (this.width - this.insetX), (float) (this
                .height -
                this.insetY));
        this.buttonPath.reset();
        this.buttonPath.addRoundRect(this.buttonRect, (float) this.cornerRadius, (float) this.cornerRadius, Path.Direction.CCW);
        this.strokeRect.set(this.buttonRect.left - ((float) this.strokeWidth) / 3.0f, this.buttonRect.top - ((float) this.strokeWidth) / 3.0f, this.buttonRect.right +
                ((float) this.strokeWidth) / 3.0f, this.buttonRect.bottom + ((float) this.strokeWidth) / 3.0f);
        this.strokePath.reset();
        this.strokePath.addRoundRect(this.strokeRect, (float) this.cornerRadius, (float) this.cornerRadius, Path.Direction.CCW);
        // Null on the first call from initPaints. Later calls rebuild the gradient so it stays
        // aligned with the new top and bottom of buttonRect.
        if (this.gradientPaint != null) {
            this.gradientPaint.setShader(new LinearGradient(0.0f, buttonRect.top, 0.0f, buttonRect.bottom, 0, this.gradientColor,
                    Shader.TileMode.CLAMP));
        }
    }

    /**
     * percent is scaled by 0.9, so the inset runs from twice the base (percent 0) down to 0.2
     * times the base (percent 100). Example with baseInsetX 7 and percent 50: p2 is 0.45, and 0.55
     * × 2 × 7 = 7.7, truncated to 7.
     */
    public void setInsetPercent(int percent) {
        float p2 = ((((float) percent) * 0.9f) / 100.0f);
        this.insetX = (int) ((1.0f - p2) * 2.0f * ((float) this.baseInsetX));
        this.insetY = (int) ((1.0f - p2) * 2.0f * ((float) this.baseInsetY));
        updatePaths();
    }

    /**
     * A level at or beyond the table length is ignored and the current radius is kept, but the
     * paths are rebuilt either way. A negative level throws ArrayIndexOutOfBoundsException.
     */
    public void setCornerLevel(int cornerLevel) {
        if (cornerLevel < this.cornerRadii.length) {
            this.cornerRadius = this.cornerRadii[cornerLevel];
        }
        updatePaths();
    }

    /**
     * Each pass runs only when the bean enables it, in a fixed order, and later passes draw on top
     * of earlier ones. The result is cleared first, so no content survives from the previous
     * render.
     */
    public Bitmap render(boolean isCurPressed) {
        this.resultCanvas.drawPaint(this.clearPaint);

        if (this.button.hasFillColor()) {
            this.layerCanvas.drawPaint(this.clearPaint);
            this.layerCanvas.drawRoundRect(this.buttonRect, (float) this.cornerRadius, (float) this.cornerRadius, this.fillPaint);
            // A null paint draws with ordinary source-over blending at full opacity.
            this.resultCanvas.drawBitmap(this.layerBitmap, 0.0f, 0.0f, null);
        }

        if (this.button.hasTexture1() && this.textureBitmap != null) {
            this.resultCanvas.save();
            // The clip gives the stretched texture the same rounded corners as the button. A null
            // source rect stretches the whole texture onto buttonRect.
            this.resultCanvas.clipPath(this.buttonPath, Region.Op.INTERSECT);
            this.resultCanvas.drawBitmap(this.textureBitmap, null, this.buttonRect, this.texturePaint);
            this.resultCanvas.restore();
        }

        if (this.button.hasPropertyInnerShadow()) {
            this.innerShadowCanvas.drawPaint(this.clearPaint);
            // offsetRect shrinks by the offset at top and bottom, and the rim is then drawn
            // shifted down by the same offset. Example: offset 3 and buttonRect top 12, bottom 88
            // give a rect from 15 to 85, drawn at 18 to 88.
            this.offsetRect.set(this.buttonRect.left, this.buttonRect.top + ((float) this.innerShadowOffset), this.buttonRect.right, this.buttonRect.bottom - ((float) this
                    .innerShadowOffset));
            this.innerShadowCanvas.drawRoundRect(this.offsetRect, (float) this.cornerRadius, (float) this.cornerRadius, this.innerShadowPaint);
            this.innerShadowCanvas.drawRoundRect(this.offsetRect, (float) this.cornerRadius, (float) this.cornerRadius, this.innerShadowBlurPaint);
            this.layerCanvas.save();
            this.layerCanvas.clipPath(this.strokePath, Region.Op.INTERSECT);
            // A drawing failure is printed and the pass goes on, so the restore below still runs.
            try {
                this.layerCanvas.drawBitmap(this.innerShadowBitmap, 0.0f, (float) this.innerShadowOffset, this.multiplyPaint);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.layerCanvas.restore();
            // The layer is not cleared here. What it held, usually the fill just drawn, now
            // darkened by the rim, is drawn over the result again.
            this.resultCanvas.drawBitmap(this.layerBitmap, 0.0f, 0.0f, null);
        }

        if (this.button.hasPropertyDropShadow()) {
            this.dropShadowCanvas.drawPaint(this.clearPaint);
            this.dropShadowCanvas.save();
            // The DIFFERENCE clip keeps only what lies outside the button, so the shadow never
            // darkens the button face.
            this.dropShadowCanvas.clipPath(this.buttonPath, Region.Op.DIFFERENCE);
            this.dropShadowCanvas.drawRoundRect(this.buttonRect, (float) this.cornerRadius, (float) this.cornerRadius, this.dropShadowPaint);
            this.dropShadowCanvas.restore();
            this.resultCanvas.drawBitmap(this.dropShadowBitmap, 0.0f, 0.0f, null);
        }

        if (this.button.hasPropertyOutterGlow()) {
            this.outerGlowCanvas.drawPaint(this.clearPaint);
            this.outerGlowCanvas.save();
            // Clipping outside strokePath keeps the glow off both the face and the stroke. LIGHTEN
            // means the glow can only brighten result pixels, never darken them.
            this.outerGlowCanvas.clipPath(this.strokePath, Region.Op.DIFFERENCE);
            this.outerGlowCanvas.drawRoundRect(this.buttonRect, (float) this.cornerRadius, (float) this.cornerRadius, this.outerGlowPaint);
            this.outerGlowCanvas.restore();
            this.resultCanvas.drawBitmap(this.outerGlowBitmap, 0.0f, 0.0f, this.lightenPaint);
        }

        if (this.button.hasPropertyHighlight()) {
            this.highlightCanvas.drawPaint(this.clearPaint);
            // Here offsetRect grows by highlightOffset at top and bottom. The rim is then drawn
            // shifted down by the offset, clipped to the stroke outline, and blended with LIGHTEN.
            this.offsetRect.set(this.buttonRect.left, this.buttonRect.top - ((float) this.highlightOffset), this.buttonRect.right, this.buttonRect.bottom + ((float) this
                    .highlightOffset));
            this.highlightCanvas.drawRoundRect(this.offsetRect, (float) this.cornerRadius, (float) this.cornerRadius, this.highlightPaint);
            this.highlightCanvas.drawRoundRect(this.offsetRect, (float) this.cornerRadius, (float) this.cornerRadius, this.highlightBlurPaint);
            this.resultCanvas.save();
            this.resultCanvas.clipPath(this.strokePath, Region.Op.INTERSECT);
            this.resultCanvas.drawBitmap(this.highlightBitmap, 0.0f, (float) this.highlightOffset, this.lightenPaint);
            this.resultCanvas.restore();
        }

        if (this.button.hasPropertyStroke()) {
            // Clearing first means the layer holds only the outline when it is drawn over the
            // result.
            this.layerCanvas.drawPaint(this.clearPaint);
            this.layerCanvas.drawRoundRect(this.strokeRect, (float) this.cornerRadius, (float) this.cornerRadius, this.strokePaint);
            this.resultCanvas.drawBitmap(this.layerBitmap, 0.0f, 0.0f, null);
        }

        if (this.button.hasPropertyGradient()) {
            // The gradient is overlaid onto layerBitmap without clearing it, so it blends with
            // whatever an earlier pass left there, often the stroke. The layer is then drawn over
            // the result.
            this.gradientCanvas.drawPaint(this.clearPaint);
            // Draws into offsetRect exactly as the inner shadow or highlight pass last left it, or
            // into buttonRect when neither pass runs. Reordering those passes changes the gradient's area.
            RectF gradientRect = (this.button.hasPropertyInnerShadow() || this.button.hasPropertyHighlight()) ? this.offsetRect : this.buttonRect;
            this.gradientCanvas.drawRoundRect(gradientRect, (float) this.cornerRadius, (float) this.cornerRadius, this.gradientPaint);
            this.layerCanvas.save();
            this.layerCanvas.clipPath(this.buttonPath, Region.Op.INTERSECT);
            this.layerCanvas.drawBitmap(this.gradientBitmap, 0.0f, 0.0f, this.overlayPaint);
            this.layerCanvas.restore();
            this.resultCanvas.drawBitmap(this.layerBitmap, 0.0f, 0.0f, null);
        }

        // The darkening is drawn only when the key is pressed and the bean enables it.
        if (isCurPressed && this.button.isFunctionOverlayBlack()) {
            this.layerCanvas.drawPaint(this.clearPaint);
            this.layerCanvas.drawRoundRect(this.buttonRect, (float) this.cornerRadius, (float) this.cornerRadius, this.pressedOverlayPaint);
            this.resultCanvas.drawBitmap(this.layerBitmap, 0.0f, 0.0f, null);
        }
        // The highlighted copy is rebuilt on every render, so getBitmap(true) returns null until
        // render has run once.
        this.highlightedBitmap = createHighlightedBitmap();
        return this.resultBitmap;
    }

    /**
     * Returns the cached bitmaps without drawing anything, so the result reflects the last render
     * call.
     */
    public Bitmap getBitmap(boolean isHighlighted) {
        if (isHighlighted) {
            return this.highlightedBitmap;
        }
        return this.resultBitmap;
    }

    /**
     * Copies the rendered button and lays a translucent white overlay over the copy.
     */
    private Bitmap createHighlightedBitmap() {
        // Returns null when there is nothing to copy.
        if (this.resultBitmap == null) {
            return null;
        }
        // The copy is mutable so it can be drawn on. resultCanvas is pointed at it for one draw
        // and then pointed back, because otherwise the next render would draw into the copy
        // instead of resultBitmap.
        Bitmap copy = this.resultBitmap.copy(this.resultBitmap.getConfig(), true);
        this.resultCanvas.setBitmap(copy);
        this.resultCanvas.drawRoundRect(this.buttonRect, (float) this.cornerRadius, (float) this.cornerRadius, this.highlightOverlayPaint);
        this.resultCanvas.setBitmap(this.resultBitmap);
        return copy;
    }
}
