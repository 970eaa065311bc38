package com.prilanor.fancykey.particle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.MathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keyboard background of a theme with a background effect: the theme's background picture,
 * stretched to the bounds, with particles moving over it. The particles come from the theme's
 * particle-editor file (the ".p" format the tap effects use) and its images; they are simulated
 * and drawn on the Canvas, so no GL surface is needed. The effect runs while started (the
 * background controller starts and stops it) and while the effect is enabled in the settings.
 * <p>
 * Coordinates in the file have y pointing up; the emitters sit at the centre of the bounds.
 */
public class ParticleDrawable extends Drawable implements Animatable {

    private static final long FRAME_MS = 33L;

    private final Bitmap background;
    private final Paint backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Emitter> emitters = new ArrayList<>();
    private boolean effectEnabled;
    private boolean running;
    private long lastFrameTime;
    private int alpha = 255;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    /**
     * @param background    the theme's background picture, may be null
     * @param effectFile    path of the particle-editor file
     * @param imagesDir     folder of the particle images named in the file (ends with a separator)
     * @param effectEnabled whether particles are shown from the start
     * @param customTheme   whether the theme is user-made; both kinds are drawn the same way
     */
    public ParticleDrawable(Resources res, Bitmap background, String effectFile, String imagesDir,
                            boolean effectEnabled, Context context, boolean customTheme) {
        this.background = background;
        this.effectEnabled = effectEnabled;
        loadEmitters(effectFile, imagesDir);
    }

    private void loadEmitters(String effectFile, String imagesDir) {
        File file = new File(effectFile);
        if (!file.exists()) {
            return;
        }
        try {
            ParticleEffect effect = new ParticleEffect();
            effect.loadEmitters(new FileHandle(file));
            for (ParticleEmitter settings : effect.getEmitters()) {
                Bitmap image = null;
                if (settings.getImagePaths().size > 0) {
                    // The editor stores the path where the image was on the designer's machine;
                    // only its file name is looked up in the theme folder.
                    String name = new File(settings.getImagePaths().first().replace('\\', '/')).getName();
                    image = BitmapFactory.decodeFile(imagesDir + name);
                }
                if (image != null) {
                    emitters.add(new Emitter(settings, image));
                }
            }
        } catch (Exception e) {
            // A broken file leaves the plain background.
            com.orhanobut.logger.Logger.e("particle effect not loaded: " + e);
            emitters.clear();
        }
    }

    public void setEffectEnabled(boolean enabled) {
        if (effectEnabled == enabled) {
            return;
        }
        effectEnabled = enabled;
        if (!enabled) {
            for (Emitter emitter : emitters) {
                emitter.particles.clear();
            }
        }
        lastFrameTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    public boolean isEffectEnabled() {
        return effectEnabled;
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        lastFrameTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, null, bounds, backgroundPaint);
        }
        if (!effectEnabled || emitters.isEmpty() || bounds.isEmpty()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (running) {
            // Long pauses (e.g. the keyboard was hidden) are not caught up in one step.
            float delta = Math.min(now - lastFrameTime, 100L) / 1000f;
            for (Emitter emitter : emitters) {
                emitter.update(delta);
            }
        }
        lastFrameTime = now;
        float originX = bounds.exactCenterX();
        float originY = bounds.exactCenterY();
        canvas.save();
        canvas.clipRect(bounds);
        for (Emitter emitter : emitters) {
            emitter.draw(canvas, originX, originY, alpha);
        }
        canvas.restore();
        if (running) {
            scheduleSelf(frame, now + FRAME_MS);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        backgroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return background == null ? -1 : background.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return background == null ? -1 : background.getHeight();
    }

    /**
     * One emitter of the file: its settings, its image and its live particles. Values follow the
     * particle editor: times in ms, speeds in px/s, angles in degrees, scale as size in px, and
     * the scaled values vary over the particle's life (or over the emitter's duration cycle).
     */
    private static class Emitter {
        final ParticleEmitter settings;
        final Bitmap image;
        final List<Particle> particles = new ArrayList<>();
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        final RectF dst = new RectF();
        final float duration;
        float durationTimer;
        float emissionDelta;
        float emissionLow;
        float emissionDiff;

        Emitter(ParticleEmitter settings, Bitmap image) {
            this.settings = settings;
            this.image = image;
            float d = settings.getDuration().newLowValue();
            this.duration = d > 0 ? d : 1000f;
            if (settings.isAdditive()) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            }
            startCycle();
        }

        private void startCycle() {
            durationTimer = 0;
            ParticleEmitter.ScaledNumericValue emission = settings.getEmission();
            emissionLow = emission.newLowValue();
            emissionDiff = emission.newHighValue();
            if (!emission.isRelative()) {
                emissionDiff -= emissionLow;
            }
        }

        void update(float delta) {
            float deltaMs = delta * 1000f;
            durationTimer += deltaMs;
            // A background never ends: every emitter starts a new cycle when its duration is up.
            if (durationTimer >= duration) {
                startCycle();
            }
            float durationPercent = durationTimer / duration;
            int max = settings.getMaxParticleCount();

            emissionDelta += deltaMs;
            float perSecond = emissionLow + emissionDiff * settings.getEmission().getScale(durationPercent);
            if (perSecond > 0) {
                float interval = 1000f / perSecond;
                if (emissionDelta >= interval) {
                    int count = Math.min((int) (emissionDelta / interval), max - particles.size());
                    emissionDelta %= interval;
                    for (int i = 0; i < count; i++) {
                        particles.add(new Particle(this, durationPercent));
                    }
                }
            }
            while (particles.size() < Math.min(settings.getMinParticleCount(), max)) {
                particles.add(new Particle(this, durationPercent));
            }

            Iterator<Particle> it = particles.iterator();
            while (it.hasNext()) {
                Particle particle = it.next();
                particle.age += deltaMs;
                if (particle.age >= particle.life) {
                    it.remove();
                } else {
                    particle.move(this, delta);
                }
            }
        }

        void draw(Canvas canvas, float originX, float originY, int drawableAlpha) {
            float aspect = image.getHeight() / (float) image.getWidth();
            for (Particle particle : particles) {
                float percent = particle.age / particle.life;
                float size = particle.size(this, percent);
                if (size <= 0) {
                    continue;
                }
                float[] rgb = settings.getTint().getColor(percent);
                int tint = Color.rgb((int) (rgb[0] * 255), (int) (rgb[1] * 255), (int) (rgb[2] * 255));
                if (tint != particle.lastTint) {
                    particle.lastTint = tint;
                    particle.filter = new LightingColorFilter(tint, 0);
                }
                paint.setColorFilter(particle.filter);
                float alpha = particle.transparency(this, percent);
                paint.setAlpha((int) (Math.max(0f, Math.min(1f, alpha)) * drawableAlpha));
                // y is flipped: the file's y axis points up.
                float x = originX + particle.x;
                float y = originY - particle.y;
                float halfW = size / 2f;
                float halfH = size * aspect / 2f;
                dst.set(x - halfW, y - halfH, x + halfW, y + halfH);
                canvas.save();
                canvas.rotate(-particle.rotation(this, percent), x, y);
                canvas.drawBitmap(image, null, dst, paint);
                canvas.restore();
            }
        }
    }

    /**
     * One live particle; x and y are relative to the emitter position, with y up.
     */
    private static class Particle {
        float x;
        float y;
        float age;
        final float life;
        final float velocity;
        final float velocityDiff;
        final float angle;
        final float angleDiff;
        final float scale;
        final float scaleDiff;
        final float rotation;
        final float rotationDiff;
        final float transparency;
        final float transparencyDiff;
        final float wind;
        final float windDiff;
        final float gravity;
        final float gravityDiff;
        int lastTint = Color.WHITE;
        ColorFilter filter;

        Particle(Emitter emitter, float durationPercent) {
            ParticleEmitter s = emitter.settings;
            ParticleEmitter.ScaledNumericValue lifeValue = s.getLife();
            float lifeLow = lifeValue.newLowValue();
            float lifeHigh = lifeValue.newHighValue();
            if (!lifeValue.isRelative()) {
                lifeHigh -= lifeLow;
            }
            life = Math.max(1f, lifeLow + lifeHigh * lifeValue.getScale(durationPercent));

            float[] v = start(s.getVelocity());
            velocity = v[0];
            velocityDiff = v[1];
            float[] a = start(s.getAngle());
            angle = a[0];
            angleDiff = a[1];
            float[] sc = start(s.getXScale());
            scale = sc[0];
            scaleDiff = sc[1];
            float[] r = start(s.getRotation());
            rotation = r[0];
            rotationDiff = r[1];
            float[] t = start(s.getTransparency());
            transparency = t[0];
            transparencyDiff = t[1];
            float[] w = start(s.getWind());
            wind = w[0];
            windDiff = w[1];
            float[] g = start(s.getGravity());
            gravity = g[0];
            gravityDiff = g[1];

            x = s.getXOffsetValue().isActive() ? s.getXOffsetValue().newLowValue() : 0f;
            y = s.getYOffsetValue().isActive() ? s.getYOffsetValue().newLowValue() : 0f;
            spawn(s, durationPercent);
        }

        /**
         * Start value and change over the life, as the particle editor defines them. Inactive
         * values give zero.
         */
        private static float[] start(ParticleEmitter.ScaledNumericValue value) {
            if (!value.isActive()) {
                return new float[]{0f, 0f};
            }
            float low = value.newLowValue();
            float high = value.newHighValue();
            if (!value.isRelative()) {
                high -= low;
            }
            return new float[]{low, high};
        }

        private void spawn(ParticleEmitter s, float durationPercent) {
            float[] sw = start(s.getSpawnWidth());
            float[] sh = start(s.getSpawnHeight());
            float width = sw[0] + sw[1] * s.getSpawnWidth().getScale(durationPercent);
            float height = sh[0] + sh[1] * s.getSpawnHeight().getScale(durationPercent);
            switch (s.getSpawnShape().getShape()) {
                case square:
                    x += MathUtils.random(width) - width / 2f;
                    y += MathUtils.random(height) - height / 2f;
                    break;
                case line:
                    if (width != 0) {
                        float lineX = width * MathUtils.random();
                        x += lineX;
                        y += lineX * (height / width);
                    } else {
                        y += height * MathUtils.random();
                    }
                    break;
                case ellipse:
                    // A random point inside the ellipse around the emitter.
                    float radiusX = width / 2f;
                    float radiusY = height / 2f;
                    double theta = MathUtils.random(MathUtils.PI2);
                    float distance = (float) Math.sqrt(MathUtils.random());
                    x += (float) Math.cos(theta) * radiusX * distance;
                    y += (float) Math.sin(theta) * radiusY * distance;
                    break;
                default:
                    break;
            }
        }

        void move(Emitter emitter, float delta) {
            ParticleEmitter s = emitter.settings;
            float percent = age / life;
            float speed = velocity + velocityDiff * s.getVelocity().getScale(percent);
            float direction = angle + angleDiff * s.getAngle().getScale(percent);
            float dx = speed * MathUtils.cosDeg(direction) * delta;
            float dy = speed * MathUtils.sinDeg(direction) * delta;
            dx += (wind + windDiff * s.getWind().getScale(percent)) * delta;
            dy += (gravity + gravityDiff * s.getGravity().getScale(percent)) * delta;
            x += dx;
            y += dy;
        }

        float size(Emitter emitter, float percent) {
            return scale + scaleDiff * emitter.settings.getXScale().getScale(percent);
        }

        float rotation(Emitter emitter, float percent) {
            return rotation + rotationDiff * emitter.settings.getRotation().getScale(percent);
        }

        float transparency(Emitter emitter, float percent) {
            if (!emitter.settings.getTransparency().isActive()) {
                return 1f;
            }
            return transparency + transparencyDiff * emitter.settings.getTransparency().getScale(percent);
        }
    }
}
