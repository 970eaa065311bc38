// Stand-in for the Imoji Android SDK (io.imoji.sdk, not served by the registry; its sticker service is gone):
// marker for every response.
package io.imoji.sdk.response;

public interface ApiResponse {
}
