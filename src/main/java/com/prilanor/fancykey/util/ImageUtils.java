/*
 * Wraps the Fresco image pipeline: loads a resized image into a SimpleDraweeView, reports whether
 * an image sits in the memory or disk caches, and returns the cached file. It also cuts a string
 * at its first punctuation mark.
 */
package com.prilanor.fancykey.util;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtils {
    public static void loadImage(SimpleDraweeView simpleDraweeView, String imageURL, int width, int height) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imageURL))
                .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(width, height))
                .build();
        // Passing the view's current controller lets Fresco reuse it instead of building a new one
        // each load; animated images start playing on their own.
        simpleDraweeView.setController(((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)).setAutoPlayAnimations(true)).setOldController(simpleDraweeView.getController())).setAutoPlayAnimations(true)).build());
    }

    public static boolean isInPipeline(String imageURL) {
        Uri uri = Uri.parse(imageURL);
        // Checks decoded bitmaps in memory only, so an image held only on disk gives false.
        return com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().isInBitmapMemoryCache(uri);
    }

    public static String stripTrailingPunctuation(String src) {
        if (src == null) {
            return "";
        }

        // The lazy prefix stops at the first listed character; since the dot does not cross a line
        // break, only punctuation on the first line is found.
        Pattern pat = Pattern.compile("^.*?[.,;:!?\\(\\)*@_=|\\-\"]");
        Matcher matcher = pat.matcher(src);
        if (matcher.find()) {
            // end() points just past the punctuation, so end() - 1 drops it and all that follows;
            // e.g. "Hello, world!" matches "Hello," with end 6 and becomes "Hello".
            src = src.substring(0, matcher.end() - 1);
        }
        // Without punctuation the whole string is kept, only trimmed.
        return src.trim();
    }

    public static boolean isCached(Uri loadUri) {
        if (loadUri == null) {
            return false;
        }

        com.facebook.cache.common.CacheKey cacheKey = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(loadUri), null);
        // The main disk cache is checked first, then the one for small images.
        return com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey) ||
                com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey);
    }


    public static File getCachedFile(Uri loadUri) {
        if (loadUri == null) {
            return null;
        }

        com.facebook.cache.common.CacheKey cacheKey = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(loadUri), null);
        File file = null;
        if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
            // The resource is cast to FileBinaryResource to reach the file on disk; null is
            // returned when neither cache holds the key.
            file = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
        } else if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
            file = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey)).getFile();
        }
        return file;
    }
}
