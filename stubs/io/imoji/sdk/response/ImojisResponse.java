// Stand-in for the Imoji Android SDK (io.imoji.sdk, not served by the registry; its sticker service is gone):
// stickers found by a search or the featured list, with the categories related to them.
package io.imoji.sdk.response;

import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.Imoji;

import java.util.List;

public class ImojisResponse implements ApiResponse {
    private final List<Imoji> imojis;
    private final List<Category> relatedCategories;

    public ImojisResponse(List<Imoji> imojis, List<Category> relatedCategories) {
        this.imojis = imojis;
        this.relatedCategories = relatedCategories;
    }

    public List<Imoji> getImojis() {
        return imojis;
    }

    public List<Category> getRelatedCategories() {
        return relatedCategories;
    }
}
