package com.prilanor.fancykey.keyboard.gif;

import java.util.List;

/**
 * GifRepository results, delivered on the main thread.
 */
interface GifLoadListener {
    void onGifsLoaded(List<GifData> items);

    void onLoadStarted();

    void onLoadFailed(String category, Throwable error);
}
