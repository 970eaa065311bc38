/*
 * Keeps sticker categories, fetched sticker lists and the user's sticker history, and loads
 * stickers from the imoji service. initialize must run first, off the main thread: it reads
 * downloaded categories, the bundled defaults and saved history, and sets the rendering options.
 * StickerPager registers as the single listener. Sticker and trending loads cancel the previous
 * request, serve a cached page when there is one, and otherwise start an async request that ends
 * in a result, a retry or an error call. History and downloaded categories are stored as JSON in
 * UsageDataStore.
 */
package com.prilanor.fancykey.keyboard.sticker;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.util.AppUtils;
import com.prilanor.fancykey.keyboard.emoji.CategoryItem;

import io.imoji.sdk.ApiTask;
import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.objects.RenderingOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StickerRepository {
    /**
     * Categories bundled with the app, always listed before the downloaded ones.
     */
    private CategoryItem[] defaultCategories = new CategoryItem[0];
    /**
     * Categories downloaded from the service, replaced by each successful loadCategories.
     */
    private CategoryItem[] categories = new CategoryItem[0];
    /**
     * Shared stickers, oldest first; getHistory returns them newest first.
     */
    private List<StickerData> history;
    /**
     * Fetched sticker lists keyed by search category or "key_trend", held in memory only.
     */
    private Map<String, List<StickerData>> cachedPages;
    private StickerLoadCallback listener;
    private Gson gson;
    private String currentCategory;
    /**
     * Current sticker or trending request, cancelled before each new one starts.
     */
    private ApiTask.WrappedAsyncTask<? extends io.imoji.sdk.response.ApiResponse> loadTask;
    private ApiTask.WrappedAsyncTask<? extends io.imoji.sdk.response.ApiResponse> categoryLoadTask;
    private StickerRenderConfig renderOptions;
    /**
     * Failures counted across sticker and trending requests; reset on any success or after the
     * third failure.
     */
    private int retryCount = 0;
    private boolean ready = false;
    private boolean active = false;

    @WorkerThread
    public void initialize() {
        io.imoji.sdk.ImojiSDK.getInstance().setCredentials(UUID.fromString("00000000-0000-0000-0000-000000000000"), "U2FgeYZtM38sh6Efylpac6ZuH38VowC+2ESWbbTDVopJXMKqmPiFLIzcMSP+ZYwI");

        gson = new Gson();
        String downloadedCategories = UsageDataStore.getInstance().getSticker();
        String defaultCategories = AppUtils.readAssetText("sticker_category.json");
        // An empty stored value means nothing has been downloaded yet, which gives zero downloaded
        // categories.
        if (TextUtils.isEmpty(downloadedCategories)) {
            this.categories = new CategoryItem[0];
        } else {
            this.categories = gson.fromJson(downloadedCategories, new TypeToken<CategoryItem[]>() {}.getType());
        }
        this.defaultCategories = gson.fromJson(defaultCategories, new TypeToken<CategoryItem[]>() {}.getType());
        cachedPages = new HashMap<>();

        // Saved history that cannot be parsed falls back to an empty list instead of failing
        // initialization.
        try {
            String cachedHistory = UsageDataStore.getInstance().getStickerCache();
            if (!TextUtils.isEmpty(cachedHistory)) {
                history = gson.fromJson(cachedHistory, new TypeToken<List<StickerData>>() {}.getType());
            } else {
                history = new ArrayList<>();
            }
        }catch (Exception e) {
            history = new ArrayList<>();
        }


        //Setup rendering options
        renderOptions = new StickerRenderConfig(new RenderingOptions
                (RenderingOptions.BorderStyle.Sticker,
                        RenderingOptions.ImageFormat.Png,
                        RenderingOptions.Size.Resolution320));
        // The sticker border, PNG format and 320 resolution apply to every sticker and category
        // thumbnail URL built from renderOptions.
        renderOptions.setAutoRefresh(true);
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Copies the defaults and then the downloaded categories into a new array; for example, 2
     * defaults and 3 downloaded give 5 items, with the defaults at 0 and 1. A null downloaded
     * array counts as empty.
     */
    public CategoryItem[] getAllCategories() {
        int length = defaultCategories.length;
        CategoryItem[] items = new CategoryItem[length + (categories == null? 0: categories.length)];

        int i = 0;
        for (int j = 0; j < defaultCategories.length; i++, j++) {
            items[i] = defaultCategories[j];
        }

        for (int j = 0; categories != null && j < categories.length; i++, j++) {
            items[i] = categories[j];
        }

        return items;
    }

    void setListener(StickerLoadCallback listener) {
        this.listener = listener;
    }

    void loadStickers(final Context context, final String category) {
        if (listener != null) {
            // Only one sticker request is tracked at a time.
            cancelPendingLoad();
            List<StickerData> cache = getCachedPage(category);
            // An empty cached page counts as missing, so empty results are fetched again each
            // time.
            if (cache == null || cache.isEmpty()) {
                listener.showLoading();
                ApiTask.WrappedAsyncTask<io.imoji.sdk.response.ImojisResponse> task = new ApiTask.WrappedAsyncTask<io.imoji.sdk.response.ImojisResponse>() {
                    @Override
                    protected void onError(@NonNull Throwable throwable) {
                        super.onError(throwable);
                        // Three failures in a row end the attempts: counts 1 and 2 restart the
                        // load, and count 3 reports the error and resets. A retry re-enters this
                        // method, so it cancels the failed task and checks the cache again.
                        ++retryCount;
                        if (retryCount < 3) {
                            loadStickers(context, category);
                        } else {
                            if (listener != null) {
                                listener.onError(category, throwable);
                            }
                            StickerRepository.this.resetRetryCount();
                        }
                    }

                    @Override
                    protected void onPostExecute(io.imoji.sdk.response.ImojisResponse result) {
                        StickerRepository.this.resetRetryCount();
                        if (listener != null) {
                            List<Imoji> imojis = result.getImojis();
                            List<StickerData> stickers = new ArrayList<>(imojis.size());
                            Uri url;
                            for (Imoji item : imojis) {
                                // Animated stickers use their standard animated thumbnail and
                                // others use a URL built from the configured rendering options; a
                                // missing URL is stored as a null string.
                                if (item.hasAnimationCapability()) {
                                    url = item.getStandardThumbnailUri(true);
                                } else {
                                    url = item.urlForRenderingOption(renderOptions.getRenderingOptions());
                                }
                                stickers.add(new StickerData(url == null ? null : url.toString(), item.getIdentifier()));
                            }
                            // dataSize is the number of items when result.getRelatedCategories() is non-empty and -1
                            // otherwise. Cached deliveries always pass -1.
                            listener.onStickersLoaded(stickers, !result.getRelatedCategories().isEmpty() ? imojis.size() : -1, false);
                            // Stored after the listener has been told, and only when the list is
                            // non-empty.
                            cachePage(category, stickers);
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                    }
                };
                loadTask = task;
                // Uses the category name as a search term and asks for the first 50 results at
                // most.
                io.imoji.sdk.ImojiSDK.getInstance()
                        .createSession(context.getApplicationContext())
                        .searchImojis(category, 0, 50)
                        .executeAsyncTask(task);
            } else {
                // A cached list is delivered with size -1 and fromCache false.
                listener.onStickersLoaded(cache, -1, false);
            }
        }
    }

    void loadCategories(final Context context) {
        if (listener != null) {
            // Category fetches are tracked separately from sticker loads and are not retried;
            // errors are only logged.
            ApiTask.WrappedAsyncTask<io.imoji.sdk.response.CategoriesResponse> task = new ApiTask.WrappedAsyncTask<io.imoji.sdk.response.CategoriesResponse>() {
                @Override
                protected void onError(@NonNull Throwable throwable) {
                    super.onError(throwable);
                    com.orhanobut.logger.Logger.e("onError: ", throwable);
                }

                @Override
                protected void onPostExecute(io.imoji.sdk.response.CategoriesResponse result) {
                    StickerRepository.this.resetRetryCount();
                    if (listener != null) {
                        List<SearchResult> results = new ArrayList<>();
                        for (Category category : result.getCategories()) {
                            results.add(new SearchResult(category));
                        }
                        CategoryItem[] categories = new CategoryItem[results.size()];
                        for (int i = 0; i < results.size(); ++i) {
                            SearchResult item = results.get(i);
                            // Each category becomes an item named by its identifier, with a
                            // thumbnail rendered by the same options.
                            Uri thumbnail = item.getThumbnailUri(renderOptions);
                            String category = item.getCategory().getIdentifier();
                            categories[i] = new CategoryItem(category, thumbnail.toString());
                        }
                        // Replaces the downloaded categories, stores them, and tells the listener,
                        // which adds pages for them.
                        StickerRepository.this.categories = categories;
                        saveCategories(categories);
                        listener.onCategoriesLoaded(categories);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                }
            };
            categoryLoadTask = task;

            io.imoji.sdk.ImojiSDK.getInstance()
                    .createSession(context.getApplicationContext())
                    .getImojiCategories(new io.imoji.sdk.objects.CategoryFetchOptions(Category.Classification.Trending))
                    .executeAsyncTask(task);
        }
    }

    void loadTrending(final Context context) {
        if (listener != null) {
            cancelPendingLoad();
            // Trending results are cached under their own key, separate from any category title.
            List<StickerData> cache = getCachedPage("key_trend");
            if (cache == null || cache.isEmpty()) {
                listener.showLoading();
                ApiTask.WrappedAsyncTask<io.imoji.sdk.response.ImojisResponse> task = new ApiTask.WrappedAsyncTask<io.imoji.sdk.response.ImojisResponse>() {
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                    }

                    @Override
                    protected void onError(@NonNull Throwable throwable) {
                        super.onError(throwable);
                        ++retryCount;
                        if (retryCount < 3) {
                            loadTrending(context);
                        } else {
                            if (listener != null) {
                                // Reported under the lowercase name, which loadCategory sends back
                                // to loadTrending on retry.
                                listener.onError("trending", throwable);
                            }
                            StickerRepository.this.resetRetryCount();
                        }
                    }

                    @Override
                    protected void onPostExecute(io.imoji.sdk.response.ImojisResponse result) {
                        StickerRepository.this.resetRetryCount();
                        if (listener != null) {
                            List<Imoji> imojis = result.getImojis();

                            List<StickerData> stickers = new ArrayList<>(imojis.size());
                            Uri url;
                            for (Imoji item : imojis) {
                                if (item.hasAnimationCapability()) {
                                    url = item.getStandardThumbnailUri(true);
                                } else {
                                    url = item.urlForRenderingOption(renderOptions.getRenderingOptions());
                                }
                                stickers.add(new StickerData(url == null? null: url.toString(), item.getIdentifier()));
                            }

                            listener.onStickersLoaded(stickers, !result.getRelatedCategories().isEmpty() ? imojis.size() : -1, false);
                            cachePage("key_trend", stickers);
                        }
                    }
                };
                loadTask = task;
                // Requests at most 50 featured stickers.
                io.imoji.sdk.ImojiSDK.getInstance()
                        .createSession(context.getApplicationContext())
                        .getFeaturedImojis(50)
                        .executeAsyncTask(task);
            } else {
                listener.onStickersLoaded(cache, -1, false);
            }
        }
    }

    void loadHistory(Context context) {
        if (listener != null) {
            cancelPendingLoad();
            // History is served from memory with fromCache true, newest first.
            listener.onStickersLoaded(getHistory(), -1, true);
        }
    }

    public void loadCategory(Context context, String category) {
        if (TextUtils.equals(category, "trending")) {
            loadTrending(context);
        } else if (category != null) {
            loadStickers(context, category);
        }
    }

    /**
     * Returns a new list in reverse insertion order; for example, sharing A, then B, then C gives
     * C, B, A.
     */
    public List<StickerData> getHistory() {
        List<StickerData> reversed = new ArrayList<>();
        for (int x = history.size() - 1; x >= 0; --x) {
            reversed.add(history.get(x));
        }

        return reversed;
    }

    void addToHistory(StickerData item) {
        if (history != null) {
            // Sharing a sticker again moves it to the newest position instead of adding a
            // duplicate.
            if (history.contains(item)) {
                history.remove(item);
            }

            // Once more than 50 entries are held, the oldest is dropped before the append, so the
            // list holds at most 51.
            if (history.size() > 50) {
                history.remove(0); //drop the oldest entry
            }

            history.add(item);
            // Each change rewrites the whole history as JSON.
            UsageDataStore.getInstance().setStickerCache(gson.toJson(history));
        }
    }

    public int getHistorySize() {
        return history != null ? history.size(): 0;
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    public String getHistoryTitle() {
        return "History";
    }

    public String getTrendingTitle() {
        return "Trending";
    }

    private List<StickerData> getCachedPage(String category) {
        // Returns an empty list when the map is missing, the category is empty, or no page was
        // cached for it; otherwise returns the stored list itself.
        return cachedPages != null && !TextUtils.isEmpty(category) ? cachedPages != null && !cachedPages.containsKey(category) ? Collections.<StickerData>emptyList(): cachedPages.get(category): Collections.<StickerData>emptyList();
    }

    private void cachePage(String category, List<StickerData> items) {
        if (cachedPages != null && !TextUtils.isEmpty(category) && items != null && !items.isEmpty()) {
            cachedPages.put(category, items);
        }
    }

    private void saveCategories(CategoryItem[] items) {
        UsageDataStore.getInstance().setSticker(gson.toJson(items));
    }

    /**
     * Leaves categoryLoadTask running; only cancelAllLoads stops it.
     */
    private void cancelPendingLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    public void cancelAllLoads() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (categoryLoadTask != null) {
            categoryLoadTask.cancel(true);
        }
    }

    /**
     * StickerCategoryPage passes this value to ShareUtils.shareImageToPackage when a sticker is
     * tapped; only setCurrentCategory sets it.
     */
    public String getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(String currentCategory) {
        this.currentCategory = currentCategory;
    }
}
