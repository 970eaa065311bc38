/*
 * Callbacks through which StickerRepository reports sticker lists, loading, new categories and
 * failures; StickerPager implements them.
 */
package com.prilanor.fancykey.keyboard.sticker;

import com.prilanor.fancykey.keyboard.emoji.CategoryItem;

import java.util.List;

interface StickerLoadCallback {
    void onStickersLoaded(List<StickerData> stickers, int dataSize, boolean fromCache);
    void showLoading();
    void onCategoriesLoaded(CategoryItem[] items);
    void onError(String category, Throwable e);

}
