// Stand-in for the Imoji Android SDK (io.imoji.sdk, not served by the registry; its sticker service is gone):
// entry point. Sessions read categories, searches and sticker images from the app's content host
// at the base URL in the system property "imoji.content.base_url" (default http://127.0.0.1:8000/).
package io.imoji.sdk;

import android.content.Context;

import java.util.UUID;

public class ImojiSDK {
    public static final String BASE_URL_PROPERTY = "imoji.content.base_url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8000/";

    private static final ImojiSDK INSTANCE = new ImojiSDK();

    private UUID clientId;
    private String apiToken;

    public static ImojiSDK getInstance() {
        return INSTANCE;
    }

    /** Stored only: the content host needs no credentials. */
    public ImojiSDK setCredentials(UUID clientId, String apiToken) {
        this.clientId = clientId;
        this.apiToken = apiToken;
        return this;
    }

    public Session createSession(Context context) {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return new ContentHostSession(base.endsWith("/") ? base : base + "/");
    }
}
