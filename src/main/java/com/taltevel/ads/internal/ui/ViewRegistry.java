package com.taltevel.ads.internal.ui;

import android.content.Context;

/**
 * Holds the factory of the view provider for the SDK's ad formats.
 */
public final class ViewRegistry {
    private static ViewRegistry instance;
    private ViewFactory factory;

    private ViewRegistry() {
    }

    public static synchronized ViewRegistry get(Context context) {
        if (instance == null) {
            instance = new ViewRegistry();
        }
        return instance;
    }

    /** A later factory replaces the earlier one. */
    public void register(ViewFactory factory) {
        this.factory = factory;
    }
}
