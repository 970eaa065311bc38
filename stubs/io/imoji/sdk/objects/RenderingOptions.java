// Stand-in for the Imoji Android SDK (io.imoji.sdk, not served by the registry; its sticker service is gone):
// border, format and size of a sticker image; the key of an Imoji's image URLs.
package io.imoji.sdk.objects;

public class RenderingOptions {

    public enum Size {
        Thumbnail,
        FullResolution,
        Resolution320,
        Resolution512
    }

    public enum BorderStyle {
        Sticker,
        None
    }

    public enum ImageFormat {
        Png,
        WebP,
        AnimatedGif,
        AnimatedWebp
    }

    private final BorderStyle borderStyle;
    private final ImageFormat imageFormat;
    private final Size size;

    public RenderingOptions(BorderStyle borderStyle, ImageFormat imageFormat, Size size) {
        this.borderStyle = borderStyle;
        this.imageFormat = imageFormat;
        this.size = size;
    }

    public static RenderingOptions borderedPngThumbnail() {
        return new RenderingOptions(BorderStyle.Sticker, ImageFormat.Png, Size.Thumbnail);
    }

    public static RenderingOptions borderedWebThumbnail() {
        return new RenderingOptions(BorderStyle.Sticker, ImageFormat.WebP, Size.Thumbnail);
    }

    public static RenderingOptions animatedGifThumbnail() {
        return new RenderingOptions(BorderStyle.None, ImageFormat.AnimatedGif, Size.Thumbnail);
    }

    /** "BorderStyle/ImageFormat/Size" with the enum names, e.g. "Sticker/Png/Resolution320". */
    public String key() {
        return borderStyle.name() + "/" + imageFormat.name() + "/" + size.name();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RenderingOptions)) {
            return false;
        }
        RenderingOptions that = (RenderingOptions) o;
        return borderStyle == that.borderStyle && imageFormat == that.imageFormat && size == that.size;
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
