/*
 * Holds three empty annotation types. With SOURCE retention they are dropped at compile time and
 * cannot be read at runtime.
 */
package com.prilanor.fancykey.keyboard.emoji;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * for emoji style annotation
 */

public final class EmojiStyle {
    @Retention(RetentionPolicy.SOURCE)
    public @interface EmojiUrl {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EmojiDirName {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EmojiDownloadTag {
    }
}
