// Stand-in for the Imoji Android SDK (io.imoji.sdk, not served by the registry; its sticker service is gone):
// the categories of one classification.
package io.imoji.sdk.response;

import io.imoji.sdk.objects.Category;

import java.util.List;

public class CategoriesResponse implements ApiResponse {
    private final List<Category> categories;

    public CategoriesResponse(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
