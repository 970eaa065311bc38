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
                .a(Uri.parse(imageURL))
                .a(new com.facebook.imagepipeline.common.d(width, height))
                .o();
        simpleDraweeView.setController(((com.facebook.drawee.backends.pipeline.d) ((com.facebook.drawee.backends.pipeline.d) ((com.facebook.drawee.backends.pipeline.d) ((com.facebook.drawee.backends.pipeline.d) com.facebook.drawee.backends.pipeline.b.a()
                .b(imageRequest)).b(true)).a(simpleDraweeView.getController())).b(true)).k());
    }

    public static boolean isInPipeline(String imageURL) {
        Uri uri = Uri.parse(imageURL);
        return com.facebook.drawee.backends.pipeline.b.c().a(uri);
    }

    /**
     * Cuts at the first listed punctuation character, not the last, and trims. For example,
     * "Hello, world!" becomes "Hello", and null gives "".
     */
    public static String stripTrailingPunctuation(String src) {
        if (src == null) {
            return "";
        }

        // Since . does not match line breaks, a line break before the first such character leaves
        // the string uncut.
        Pattern pat = Pattern.compile("^.*?[.,;:!?\\(\\)*@_=|\\-\"]");
        Matcher matcher = pat.matcher(src);
        if (matcher.find()) {
            src = src.substring(0, matcher.end() - 1);
        }
        return src.trim();
    }

    /**
     * A null Uri is reported as not cached.
     */
    public static boolean isCached(Uri loadUri) {
        if (loadUri == null) {
            return false;
        }

        com.facebook.cache.common.b cacheKey = com.facebook.imagepipeline.b.j.a().c(ImageRequest.a(loadUri), null);
        return com.facebook.imagepipeline.c.j.a().g().d(cacheKey) ||
                com.facebook.imagepipeline.c.j.a().k().d(cacheKey);
    }


    /**
     * Null for a null Uri or when neither store holds the key. The first store is checked before
     * the second.
     */
    public static File getCachedFile(Uri loadUri) {
        if (loadUri == null) {
            return null;
        }

        com.facebook.cache.common.b cacheKey = com.facebook.imagepipeline.b.j.a().c(ImageRequest.a(loadUri), null);
        File file = null;
        if (com.facebook.imagepipeline.c.j.a().g().d(cacheKey)) {
            file = ((com.facebook.binaryresource.b) com.facebook.imagepipeline.c.j.a().g().a(cacheKey)).c();
        } else if (com.facebook.imagepipeline.c.j.a().k().d(cacheKey)) {
            file = ((com.facebook.binaryresource.b) com.facebook.imagepipeline.c.j.a().k().a(cacheKey)).c();
        }
        return file;
    }
}
