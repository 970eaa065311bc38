/*
 * Receives the sticker a user tapped; StickerCategoryPage registers one on its grid.
 */
package com.prilanor.fancykey.keyboard.sticker;

interface StickerTapListener {
    void onStickerTapped(StickerData item);
}
