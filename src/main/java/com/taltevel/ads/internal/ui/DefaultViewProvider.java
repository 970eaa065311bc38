package com.taltevel.ads.internal.ui;

/**
 * The view provider used when the app registers none of its own.
 */
public class DefaultViewProvider implements ViewProvider {
}
