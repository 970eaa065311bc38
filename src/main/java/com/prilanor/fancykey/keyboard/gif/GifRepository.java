package com.prilanor.fancykey.keyboard.gif;

import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.keyboard.emoji.CategoryItem;
import com.prilanor.fancykey.util.AppUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * GIF categories, catalogue pages and the recently sent GIFs for the GIF panel.
 *
 * The category tabs come from the bundled asset gif_category.json (CategoryItem array; the
 * "History" and "Trending" names are the history and trending pages). Every other page is loaded
 * from the app's content host, at the base URL in the system property "imoji.content.base_url"
 * (default http://127.0.0.1:8000/, the host that also serves the stickers):
 *   &lt;base&gt;gif/trending.json            the trending page
 *   &lt;base&gt;gif/&lt;category&gt;.json          any other category, its name in lower case, URL-encoded
 * Each file is a JSON array of {"url": ..., "preview": ..., "width": ..., "height": ...}; url is the
 * GIF file, preview an optional smaller file for the grid, both absolute or relative to the base URL.
 * Only one page load runs at a time: starting another cancels it.
 */
public class GifRepository {
    public static final String BASE_URL_PROPERTY = "imoji.content.base_url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8000/";
    private static final int TIMEOUT_MS = 15000;

    private CategoryItem[] categories = new CategoryItem[0];
    private List<GifData> history = new ArrayList<>();
    private GifLoadListener listener;
    private Gson gson = new Gson();
    private Disposable request;
    private String currentCategory;
    private boolean loading = false;
    private boolean pendingRefresh = false;

    /**
     * Reads the bundled categories and the stored history, so it is meant to run off the main
     * thread. A history that cannot be parsed starts empty.
     */
    @WorkerThread
    public void initialize() {
        categories = gson.fromJson(AppUtils.readAssetText("gif_category.json"), CategoryItem[].class);
        try {
            String cachedHistory = UsageDataStore.getInstance().getGifCache();
            if (!TextUtils.isEmpty(cachedHistory)) {
                history = gson.fromJson(cachedHistory, new TypeToken<List<GifData>>() {}.getType());
            } else {
                history = new ArrayList<>();
            }
        } catch (Exception e) {
            history = new ArrayList<>();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    void setListener(GifLoadListener listener) {
        this.listener = listener;
    }

    public CategoryItem[] getCategories() {
        return categories;
    }

    public String getHistoryTitle() {
        return "History";
    }

    public String getTrendingTitle() {
        return "Trending";
    }

    /**
     * A copy with the newest first, because addToHistory appends at the end.
     */
    public List<GifData> getHistory() {
        List<GifData> reversed = new ArrayList<>();
        for (int i = history.size() - 1; i >= 0; --i) {
            reversed.add(history.get(i));
        }
        return reversed;
    }

    /**
     * Moves a GIF sent again to the newest end, keeps at most 50 and stores the list at once.
     */
    void addToHistory(GifData gif) {
        history.remove(gif);
        if (history.size() >= 50) {
            history.remove(0);
        }
        history.add(gif);
        UsageDataStore.getInstance().setGifCache(gson.toJson(history));
    }

    /**
     * History is served from memory, without a request.
     */
    public void showHistory() {
        if (listener != null) {
            cancelRequests();
            listener.onGifsLoaded(getHistory());
        }
    }

    public void loadTrending() {
        load(getTrendingTitle());
    }

    public void loadSearchResults(String category) {
        load(category);
    }

    /**
     * Nothing loads without a listener. Results and failures are delivered on the main thread,
     * failures with the category name so the page can offer a retry.
     */
    private void load(final String category) {
        if (listener == null || category == null) {
            return;
        }
        cancelRequests();
        listener.onLoadStarted();
        request = Single.fromCallable(new Callable<List<GifData>>() {
            @Override
            public List<GifData> call() throws Exception {
                return fetch(category);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GifData>>() {
                    @Override
                    public void accept(List<GifData> gifs) {
                        if (listener != null) {
                            listener.onGifsLoaded(gifs);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
                        if (listener != null) {
                            listener.onLoadFailed(category, e);
                        }
                    }
                });
    }

    @WorkerThread
    private List<GifData> fetch(String category) throws IOException {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        URL baseUrl = new URL(base.endsWith("/") ? base : base + "/");
        URL pageUrl = new URL(baseUrl, "gif/" + Uri.encode(category.toLowerCase(Locale.US)) + ".json");
        HttpURLConnection connection = (HttpURLConnection) pageUrl.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + pageUrl);
            }
            InputStream in = connection.getInputStream();
            String json;
            try {
                json = IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
            List<GifData> gifs = gson.fromJson(json, new TypeToken<List<GifData>>() {}.getType());
            if (gifs == null) {
                gifs = new ArrayList<>();
            }
            // File locations may be given relative to the base URL.
            for (GifData gif : gifs) {
                gif.url = gif.url == null ? null : new URL(baseUrl, gif.url).toString();
                gif.preview = gif.preview == null ? null : new URL(baseUrl, gif.preview).toString();
            }
            return gifs;
        } finally {
            connection.disconnect();
        }
    }

    public void cancelRequests() {
        if (request != null) {
            request.dispose();
        }
    }

    /**
     * The editor's package, to which a tapped GIF is shared.
     */
    public String getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(String currentCategory) {
        this.currentCategory = currentCategory;
    }
}
