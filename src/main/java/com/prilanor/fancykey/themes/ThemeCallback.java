/*
 * Declares a single no-argument completion callback that returns no result.
 */
package com.prilanor.fancykey.themes;

public interface ThemeCallback {

    void onComplete();
}
