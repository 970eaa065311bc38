// Stand-in for the Imoji Android SDK (io.imoji.sdk, not served by the registry; its sticker service is gone):
// one sticker with its image URLs per rendering option.
package io.imoji.sdk.objects;

import android.net.Uri;

import java.util.Map;

public class Imoji {
    private final String identifier;
    private final Map<RenderingOptions, Uri> images;

    public Imoji(String identifier, Map<RenderingOptions, Uri> images) {
        this.identifier = identifier;
        this.images = images;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The image for exactly these options, or null when the sticker has none. */
    public Uri urlForRenderingOption(RenderingOptions renderingOptions) {
        return images.get(renderingOptions);
    }

    /** True when the sticker has an animated GIF thumbnail. */
    public boolean hasAnimationCapability() {
        return images.get(RenderingOptions.animatedGifThumbnail()) != null;
    }

    /** The animated GIF thumbnail when asked for and present, otherwise the bordered PNG one. */
    public Uri getStandardThumbnailUri(boolean supportAnimation) {
        if (supportAnimation && hasAnimationCapability()) {
            return urlForRenderingOption(RenderingOptions.animatedGifThumbnail());
        }
        return urlForRenderingOption(RenderingOptions.borderedPngThumbnail());
    }
}
