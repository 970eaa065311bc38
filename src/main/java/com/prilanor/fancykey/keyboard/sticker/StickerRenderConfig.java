/*
 * Holds the imoji rendering options used to turn stickers and category thumbnails into image URLs;
 * the no-argument constructor uses a bordered web thumbnail, and setAutoRefresh returns the same
 * object for chaining.
 */
package com.prilanor.fancykey.keyboard.sticker;

import android.support.annotation.NonNull;

import io.imoji.sdk.objects.RenderingOptions;

public class StickerRenderConfig {
    private boolean autoRefresh = false;
    @NonNull
    private RenderingOptions renderingOptions;

    public StickerRenderConfig(@NonNull RenderingOptions renderingOptions) {
        this.renderingOptions = renderingOptions;
    }

    public StickerRenderConfig() {
        this(RenderingOptions.borderedWebThumbnail());
    }


    public StickerRenderConfig setAutoRefresh(boolean shouldRefresh) {
        autoRefresh = shouldRefresh;
        return this;
    }

    @NonNull
    public RenderingOptions getRenderingOptions() {
        return renderingOptions;
    }
}
