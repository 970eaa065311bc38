/*
 * Holds the LanguageMeta shown by one AvailableLanguageAdapter row.
 */
package com.prilanor.fancykey.fragments.language;

import com.prilanor.fancykey.language.LanguageMeta;

public class AvailableLanguageItem {
  LanguageMeta meta;
  public AvailableLanguageItem(LanguageMeta meta) {
    this.meta = meta;
  }
}
