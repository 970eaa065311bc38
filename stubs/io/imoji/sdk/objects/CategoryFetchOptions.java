// Stand-in for the Imoji Android SDK (io.imoji.sdk, not served by the registry; its sticker service is gone):
// which classification of categories to fetch.
package io.imoji.sdk.objects;

public class CategoryFetchOptions {
    private final Category.Classification classification;

    public CategoryFetchOptions(Category.Classification classification) {
        this.classification = classification;
    }

    public Category.Classification getClassification() {
        return classification;
    }
}
