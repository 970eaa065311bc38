package com.taltevel.ads.internal.ui;

/**
 * Makes the view provider for the SDK's ad formats.
 */
public interface ViewFactory {
    ViewProvider create();
}
