/*
 * Wraps one search hit that is either a single imoji or a category. It provides a thumbnail URI
 * and an optional title for it. Which constructor was used decides every getter's branch.
 */
package com.prilanor.fancykey.keyboard.sticker;

import android.net.Uri;

import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.Imoji;

import java.io.Serializable;

public class SearchResult implements Serializable {

  private Imoji imoji;
  private Category category;

  public SearchResult(Imoji imoji) {
    this.imoji = imoji;
  }

  public SearchResult(Category category) {
    this.category = category;
  }

  public Imoji getImoji() {
    return imoji;
  }

  public Category getCategory() {
    return category;
  }

  /**
   * For a category, the category's preview imoji supplies the image. Animated imojis use their
   * standard thumbnail with animation on; others use the URL for the config's rendering options.
   */
  public Uri getThumbnailUri(StickerRenderConfig config) {
    Imoji image = null;
    if (this.isCategory()) {
      image = this.category.getPreviewImoji();
    } else {
      image = this.imoji;
    }
    Uri thumbnailUri;
    if (image.hasAnimationCapability()) {
      thumbnailUri = image.getStandardThumbnailUri(true);
    } else {
      thumbnailUri =
          image.urlForRenderingOption(config.getRenderingOptions());
    }
    return thumbnailUri;
  }

  public String getTitle() {
    // Only categories have a title; an imoji result returns null.
    return this.isCategory() ? this.category.getTitle() : null;
  }

  public boolean isCategory() {
    // Requires a category and no imoji. Each constructor sets just one field, so a result built
    // from a null category counts as an imoji result.
    return this.category != null && this.imoji == null;
  }
}
