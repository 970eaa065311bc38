/*
 * Holds the LanguageMeta shown by one InstalledLanguageAdapter row.
 */
package com.prilanor.fancykey.fragments.language;

import com.prilanor.fancykey.language.LanguageMeta;

public class InstalledLanguageItem {
  LanguageMeta meta;
  public InstalledLanguageItem(LanguageMeta meta) {
    this.meta = meta;
  }
}
