// Stand-in for the Imoji Android SDK (io.imoji.sdk, not served by the registry; its sticker service is gone):
// a named group of stickers; its identifier is the term to search for its stickers.
package io.imoji.sdk.objects;

import java.util.Collections;
import java.util.List;

public class Category {

    public enum Classification {
        Trending,
        Generic,
        Artist,
        None
    }

    private final String identifier;
    private final String title;
    private final List<Imoji> previewImojis;

    public Category(String identifier, String title, List<Imoji> previewImojis) {
        this.identifier = identifier;
        this.title = title;
        this.previewImojis = Collections.unmodifiableList(previewImojis);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    /** The first preview sticker; a category always has at least one. */
    public Imoji getPreviewImoji() {
        return previewImojis.get(0);
    }
}
