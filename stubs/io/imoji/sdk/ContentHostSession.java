// Stand-in for the Imoji Android SDK (io.imoji.sdk, not served by the registry; its sticker service is gone):
// a session that reads plain JSON files from the app's content host instead of the Imoji API.
//   <base>imoji/categories.json       {"trending": [CATEGORY...], "generic": [...], ...}
//                                     (key = classification name in lower case; missing key = none)
//   <base>imoji/search/<term>.json    {"imojis": [IMOJI...], "related": [CATEGORY...]}
//   <base>imoji/featured.json         same shape as a search file
//   CATEGORY = {"identifier": "happy", "title": "Happy", "previews": [IMOJI...]}
//   IMOJI    = {"identifier": "happy-1", "images": {"Sticker/Png/Resolution320": "imoji/images/happy-1.png", ...}}
// Image keys are "BorderStyle/ImageFormat/Size" (RenderingOptions enum names); image URLs may be
// relative to the base URL. offset and numberOfResults are applied here to the file's "imojis".
package io.imoji.sdk;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.CategoryFetchOptions;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.objects.RenderingOptions;
import io.imoji.sdk.response.CategoriesResponse;
import io.imoji.sdk.response.ImojisResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

class ContentHostSession implements Session {
    private static final int TIMEOUT_MS = 15000;

    private final String baseUrl;

    ContentHostSession(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public ApiTask<CategoriesResponse> getImojiCategories(final CategoryFetchOptions fetchOptions) {
        return new ApiTask<>(new Callable<CategoriesResponse>() {
            @Override
            public CategoriesResponse call() throws Exception {
                JsonObject all = fetch("imoji/categories.json");
                String key = fetchOptions.getClassification().name().toLowerCase(Locale.US);
                return new CategoriesResponse(all.has(key) ? categories(all.getAsJsonArray(key)) : new ArrayList<Category>());
            }
        });
    }

    @Override
    public ApiTask<ImojisResponse> searchImojis(final String term, final Integer offset, final Integer numberOfResults) {
        return new ApiTask<>(new Callable<ImojisResponse>() {
            @Override
            public ImojisResponse call() throws Exception {
                return imojis(fetch("imoji/search/" + Uri.encode(term) + ".json"), offset, numberOfResults);
            }
        });
    }

    @Override
    public ApiTask<ImojisResponse> getFeaturedImojis(final Integer numberOfResults) {
        return new ApiTask<>(new Callable<ImojisResponse>() {
            @Override
            public ImojisResponse call() throws Exception {
                return imojis(fetch("imoji/featured.json"), null, numberOfResults);
            }
        });
    }

    private JsonObject fetch(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + connection.getURL());
            }
            InputStream in = connection.getInputStream();
            try (Reader reader = new InputStreamReader(in, "UTF-8")) {
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } finally {
            connection.disconnect();
        }
    }

    private ImojisResponse imojis(JsonObject json, Integer offset, Integer numberOfResults) throws IOException {
        List<Imoji> all = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("imojis")) {
            all.add(imoji(e.getAsJsonObject()));
        }
        int from = Math.min(offset == null ? 0 : Math.max(0, offset), all.size());
        int to = numberOfResults == null ? all.size() : Math.min(all.size(), from + Math.max(0, numberOfResults));
        List<Category> related = json.has("related") ? categories(json.getAsJsonArray("related")) : new ArrayList<Category>();
        return new ImojisResponse(new ArrayList<>(all.subList(from, to)), related);
    }

    private List<Category> categories(JsonArray array) throws IOException {
        List<Category> categories = new ArrayList<>();
        for (JsonElement e : array) {
            JsonObject c = e.getAsJsonObject();
            List<Imoji> previews = new ArrayList<>();
            for (JsonElement p : c.getAsJsonArray("previews")) {
                previews.add(imoji(p.getAsJsonObject()));
            }
            categories.add(new Category(c.get("identifier").getAsString(), c.get("title").getAsString(), previews));
        }
        return categories;
    }

    private Imoji imoji(JsonObject json) throws IOException {
        Map<RenderingOptions, Uri> images = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("images").entrySet()) {
            String[] parts = entry.getKey().split("/");
            if (parts.length != 3) {
                throw new IOException("bad image key " + entry.getKey());
            }
            RenderingOptions options = new RenderingOptions(RenderingOptions.BorderStyle.valueOf(parts[0]),
                    RenderingOptions.ImageFormat.valueOf(parts[1]), RenderingOptions.Size.valueOf(parts[2]));
            images.put(options, Uri.parse(new URL(new URL(baseUrl), entry.getValue().getAsString()).toString()));
        }
        return new Imoji(json.get("identifier").getAsString(), images);
    }
}
