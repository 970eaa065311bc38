package com.prilanor.fancykey.keyboard.panels;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Test support: a device whose font draws every emoji. Robolectric's legacy graphics have no font
 * at all (Paint.hasGlyph always answers false), and the emoji panel lists only what the device
 * can draw (GlyphChecker.canRender).
 */
@Implements(Paint.class)
public class ShadowEmojiFontPaint extends ShadowPaint {
    @Implementation
    protected boolean hasGlyph(String text) {
        return !text.isEmpty();
    }
}
