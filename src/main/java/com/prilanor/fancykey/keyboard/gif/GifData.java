package com.prilanor.fancykey.keyboard.gif;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One GIF of the catalogue, as listed in the content host's gif/&lt;category&gt;.json: the GIF file,
 * a smaller preview shown in the grid and the size in pixels. Two entries with the same url are
 * the same GIF, so the history keeps each GIF once.
 */
public class GifData implements Serializable {
    String url;
    String preview;
    int width;
    int height;

    public String getUrl() {
        return url;
    }

    /**
     * The preview, or the GIF itself when the catalogue lists no preview.
     */
    public String getPreviewUrl() {
        return TextUtils.isEmpty(preview) ? url : preview;
    }

    /**
     * Width over height, 1 when the size is unknown.
     */
    public float getAspectRatio() {
        return width > 0 && height > 0 ? (float) width / height : 1f;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GifData && TextUtils.equals(url, ((GifData) o).url);
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
