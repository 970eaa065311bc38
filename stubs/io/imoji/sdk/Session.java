// Stand-in for the Imoji Android SDK (io.imoji.sdk, not served by the registry; its sticker service is gone):
// the requests the app makes.
package io.imoji.sdk;

import io.imoji.sdk.objects.CategoryFetchOptions;
import io.imoji.sdk.response.CategoriesResponse;
import io.imoji.sdk.response.ImojisResponse;

public interface Session {
    ApiTask<CategoriesResponse> getImojiCategories(CategoryFetchOptions fetchOptions);

    ApiTask<ImojisResponse> searchImojis(String term, Integer offset, Integer numberOfResults);

    ApiTask<ImojisResponse> getFeaturedImojis(Integer numberOfResults);
}
