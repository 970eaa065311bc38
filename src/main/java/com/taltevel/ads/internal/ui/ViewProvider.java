package com.taltevel.ads.internal.ui;

/**
 * A view provider for the SDK's ad formats, as registered with ViewRegistry.
 */
public interface ViewProvider {
}
