/*
 * Holds a sticker's URI string and identifier, and derives its validity and a simple file type
 * from the URI.
 */
package com.prilanor.fancykey.keyboard.sticker;

import android.text.TextUtils;

import java.io.Serializable;

class StickerData implements Serializable {

  public StickerData() {
  }

  public StickerData(String uriString, String id) {
    this.uriString = uriString;
    this.identifier = id;
  }

  String uriString;
  String identifier;

  public String mimeType() {
    // Any occurrence of "gif" in the URI counts, not just the extension. Empty or null URIs give
    // "png".
    if (!TextUtils.isEmpty(uriString) && uriString.contains("gif")) {
      return "gif";
    }
    return "png";
  }

  public boolean isValid() {
    // Only the URI is checked; an empty identifier still counts as valid.
    return !TextUtils.isEmpty(uriString);
  }
}
