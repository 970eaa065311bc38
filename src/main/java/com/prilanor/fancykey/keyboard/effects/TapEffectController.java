/*
 * Draws libGDX particle effects at tapped keys, loaded from the ".p" files in the current theme's
 * tap effect folder. create builds the sprite batch, the shape renderer and the camera, and then
 * loads the effects. spawnEffect takes an instance from the next pool in rotation, places it by
 * the direction setting, tints it and records its start time. render draws each active effect,
 * calls allowCompletion on it once more than 200 ms have passed since it started, and frees it
 * once it is complete. When the last active effect is freed after a drawn frame, render calls the
 * finish listener. loadEffects and dispose both release the old effects through clearEffects.
 */
package com.prilanor.fancykey.keyboard.effects;

import android.content.Context;
import android.text.TextUtils;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.common.FloatPoint;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ColorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class TapEffectController implements ApplicationListener {

    /**
     * TOP spawns at the top-left corner, (0, height), BOTTOM at the origin, and FLOAT at the tap
     * point.
     */
    enum EffectDirection {
        FLOAT, TOP, BOTTOM;
    }

    private Context context;
    /**
     * Set whenever render visits an active effect and cleared after the listener fires, so the
     * listener fires once for each burst rather than on every empty frame.
     */
    private boolean drewEffects;

    /**
     * effects and templates grow together, one entry each per loaded ".p" file. Each template is
     * kept so that its textures can be disposed.
     */
    private List<ParticleEffectPool> effects = new ArrayList<>();
    private List<ParticleEffect> templates = new ArrayList<>();

    public TapEffectController(Context context) {
        this.context = context;
    }

    public void setFinishListener(EffectFinishedListener finishListener) {
        this.finishListener = finishListener;
    }

    private EffectFinishedListener finishListener;

    private Array<PooledEffect> activeEffects = new Array<PooledEffect>();
    /**
     * An entry is removed as soon as allowCompletion is called, so each effect is told to finish
     * only once.
     */
    private ConcurrentHashMap<PooledEffect, Long> startTimes = new ConcurrentHashMap<>();
    private ShapeRenderer shapeRenderer;
    private SpriteBatch effectBatch;
    
    /**
     * spawnEffect increments this before using it. With three pools the order is 1, 2, 0, 1, and
     * so on; with one pool it is always 0.
     */
    private int nextIndex = 0;
    /**
     * Despite its name this field holds the camera, whose combined matrix becomes the batch
     * projection.
     */
    private OrthographicCamera batch;


    /**
     * A single setting for every pool, taken from the last ".p" file seen in the folder listing.
     */
    private EffectDirection direction = EffectDirection.FLOAT;

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();
        effectBatch = new SpriteBatch();
        batch = new OrthographicCamera();
        // false gives a y-up camera that covers the whole surface, which is why spawnEffect flips
        // the tap's y.
        batch.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        loadEffects();
    }

    @Override
    public void render() {
        // Rendering is skipped once the host has cleared the Gdx statics.
        if (Gdx.app == null || Gdx.graphics == null)
            return;
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
        batch.update();
        effectBatch.setProjectionMatrix(batch.combined);
        float deltaTime = Gdx.graphics.getDeltaTime();

        // update particle effect and render
        effectBatch.begin();

        // The loop runs backwards, so removeIndex(i) shifts only entries that were already
        // visited.
        for (int i = activeEffects.size - 1; i >= 0; --i) {
            try {
                drewEffects = true;
                PooledEffect effect = activeEffects.get(i);
                effect.draw(effectBatch, deltaTime);
                Long start = startTimes.get(effect);
                // For example, an effect started at t gets allowCompletion on the first frame
                // after t+200 ms. Its continuous emitters stop restarting, and it completes once
                // its last particles die.
                if (start != null && System.currentTimeMillis() - start > 200) {
                    effect.allowCompletion();
                    startTimes.remove(effect);
                }
                if (effect.isComplete()) {
                    // free resets the instance and returns it to its pool for a later obtain.
                    effect.free();
                    activeEffects.removeIndex(i);
                }

            } catch (Exception e) {
                // errors of a single effect are ignored
            }
        }

        effectBatch.end();

        // enable blending
        Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
        Gdx.gl.glBlendFunc(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);

        // drewEffects keeps this from firing when nothing was shown since the last call.
        if (activeEffects.size == 0 && drewEffects && finishListener != null) {
            finishListener.onFinished();
            drewEffects = false;
        }
    }


    /**
     * Returns false when the theme has no tap effect folder or the folder is missing, and true
     * after the whole listing has loaded. It returns false on any exception, while keeping the
     * pools loaded before the failure. clearEffects runs first, so a reload releases the previous
     * effects.
     */
    public boolean loadEffects() { 
        boolean hasLoad = false;
        clearEffects();
        File targetDir = ThemeManager.getInstance().getTheme(context).getTapEffectDir();
        if (targetDir == null || !targetDir.exists()) return false;
        try {
            File dir = new File(targetDir.getAbsolutePath());
            // If listFiles returns null, the loop throws inside the try and the method returns
            // false.
            for (File file: dir.listFiles()) {
                if (file.getName().endsWith(".p")) {
                    ParticleEffect bill = new ParticleEffect();
                    // Each effect's images are looked up in the same theme folder as its ".p"
                    // file.
                    bill.load(Gdx.files.absolute(file.getAbsolutePath()), Gdx.files.absolute(targetDir.getAbsolutePath()));
                    // Each pool starts with room for 4 instances and keeps at most 6 free ones.
                    ParticleEffectPool billEffect = new ParticleEffectPool(bill, 4, 6);
                    effects.add(billEffect);
                    templates.add(bill);
                    if (TextUtils.equals("snow.p", file.getName())) {
                        direction = EffectDirection.TOP;
                    } else if (TextUtils.equals("bubble.p", file.getName())) {
                        direction = EffectDirection.BOTTOM;
                    } else {
                        direction = EffectDirection.FLOAT;
                    }
                }
            }
            hasLoad = true;
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
            Crashlytics.logException(e);
        }
        return hasLoad;
    }

    public void spawnEffect(FloatPoint floatPoint) {
        // Nothing is spawned while four or more effects are active, or when no effect is loaded.
        if (activeEffects.size > 3 || effects.size() == 0) return;
        try {
            nextIndex = (nextIndex + 1) % (effects.size());
            PooledEffect effect = effects.get(nextIndex).obtain();
            switch (direction) {
                case TOP:
                    effect.setPosition(0, Gdx.graphics.getHeight());
                    break;
                case BOTTOM:
                    effect.setPosition(0, 0);
                    break;
                case FLOAT:
                    // Tap y is counted from the top, but the camera is y-up. For example, a height
                    // of 600 and a tap at y 100 gives 500.
                    effect.setPosition(floatPoint.getX(), Gdx.graphics.getHeight() - floatPoint.getY());
                    break;
                default:
                    effect.setPosition(floatPoint.getX(), Gdx.graphics.getHeight() - floatPoint.getY());
            }
            
            // The effect is added to the active list before it is tinted and started, and its
            // start time is recorded last.
            activeEffects.add(effect);
            tintEffect(effect);
            effect.start();
            startTimes.put(effect, System.currentTimeMillis());
        } catch (Exception e) {
            // errors while spawning are ignored
        }
    }

    /**
     * When the effect has more than one emitter, one is picked at random. Only that emitter is
     * kept, and only when the theme's tap color is nonzero. A zero color returns early and leaves
     * every emitter untouched.
     */
    private void tintEffect(PooledEffect effect) {
        if (effect == null || effect.getEmitters() == null || effect.getEmitters().size <= 0) return;
        int index = 0;
        if (effect.getEmitters().size > 1) {
            Random random = new Random();
            index = random.nextInt(effect.getEmitters().size);
        }
        ParticleEmitter tail = effect.getEmitters().get(index);
        if (tail == null) return;
        int color = ThemeManager.getInstance().getTheme(context).getTapEffectColor();
        if (color == 0) {
            return;
        }
        String hex = ColorUtils.toHexString(color);

        if (hex.length() > 2) {
            // The leading two hex characters are moved to the end before parsing. For example,
            // "80FF0000" becomes "FF000080", which Color.valueOf reads as RGB followed by alpha.
            Color tint = Color.valueOf(hex.substring(2) + hex.substring(0, 2));
            // A single RGB triple gives the emitter one constant tint. The parsed alpha is not
            // used.
            tail.getTint().setColors(new float[]{tint.r, tint.g, tint.b});
        }
        effect.getEmitters().clear();
        effect.getEmitters().add(tail);
    }

    @Override
    public void resize(int width, int height) {
        // Resets the camera to the current surface size, so spawn positions and the projection
        // follow the new size.
        if (batch != null && Gdx.graphics != null)
            batch.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // Errors while releasing resources are swallowed, so dispose never throws.
        try {
            clearEffects();
            if (effectBatch != null) {
                effectBatch.dispose();
            }
            if (shapeRenderer != null) {
                shapeRenderer.dispose();
            }
        } catch (Exception e) {
            // errors while disposing are ignored
        }
    }

    /**
     * Calls dispose() on every running effect, on one obtained instance per pool and on each loaded
     * template that owns the textures. It then drops them
     * all and restarts the rotation at index 0.
     */
    private void clearEffects() {
        for (PooledEffect effect : activeEffects) {
            effect.dispose();
        }
        for (ParticleEffectPool effect : effects) {
            effect.obtain().dispose();
        }
        for (ParticleEffect template : templates) {
            template.dispose();
        }
        templates.clear();
        nextIndex = 0;
        effects.clear();
        activeEffects.clear();
        startTimes.clear();
    }

}
